/*
 * Builds one menu cell. It inflates one of two layouts chosen by ConfigureUtils.temp_name and
 * exposes the icon and name views for a caller to fill. It stores a ModuleData and swaps
 * background colour and alpha between normal and pressed while touched.
 */
package com.zenbefen.android.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.util.ConfigureUtils;

public class MetroItemView extends RelativeLayout {

	private ModuleData data;
	private ImageView moduleIcon;
	private TextView moduleName;
	private View root;

	public MetroItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// temp_name must be non-null, since equals is called on it.
		if (ConfigureUtils.temp_name.equals("aihangzhou")) {
			root = LayoutInflater.from(context).inflate(R.layout.main_metro_cell2, null);
		} else {
			root = LayoutInflater.from(context).inflate(R.layout.main_metro_cell, null);
		}

		moduleIcon = (ImageView) root.findViewById(R.id.iv_icon);
		moduleName = (TextView) root.findViewById(R.id.tv_name);

		moduleName.setTextColor(ConfigureUtils.getMenuTextColor());
		moduleName.setTextSize(ConfigureUtils.menuTextSize);
		addView(root);
		setGravity(Gravity.CENTER);

		// The cell starts hidden; nothing in this class shows it.
		setVisibility(View.INVISIBLE);

		setBackgroundColor(ConfigureUtils.menuItemBgNormalColor);
		// Alpha settings are fractions scaled to 0-255; 0.5 gives 127 because the int cast
		// truncates 127.5.
		getBackground().setAlpha((int) (ConfigureUtils.menuItemBgNormalAlpha * 255));
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundColor(ConfigureUtils.menuItemBgPressColor);
			getBackground().setAlpha((int) (ConfigureUtils.menuItemBgPressAlpha * 255));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(ConfigureUtils.menuItemBgNormalColor);
			getBackground().setAlpha((int) (ConfigureUtils.menuItemBgNormalAlpha * 255));
			break;

		default:
			break;
		}
		// The return value comes from the superclass, so click handling is unchanged by the colour
		// swap.
		return super.onTouchEvent(event);
	}

	public ModuleData getData() {
		return data;
	}

	public void setData(ModuleData data) {
		this.data = data;
	}

	public ImageView getModualIcon() {
		return moduleIcon;
	}

	public TextView getModualName() {
		return moduleName;
	}

}
