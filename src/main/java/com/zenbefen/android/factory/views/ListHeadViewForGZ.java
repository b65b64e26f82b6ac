/*
 * A fixed-height header banner for a news channel shows a module's icon, brief and title over a
 * colored background. The constructors inflate the layout and keep its child views. setDate looks
 * up the module bean by sign and fills and colors those views, or hides the banner when there is
 * no module data. A static helper sets the drop-arrow icon on the action bar title.
 */
package com.zenbefen.android.factory.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.lib.actionbar.HogeActionBar;
import com.zenbefen.android.main.bean.ModuleBean;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.common.Variable;

import java.util.Map;

/**
 * 专门为新闻频道的头部视图封装而写的
 * 
 *
 */
 public class ListHeadViewForGZ extends RelativeLayout{
	 /**
	  * Computed once when the class loads, through Util.toDip, and used as the banner height.
	  */
	 public static final int HEADVIEWHIGHT = Util.toDip(120);
	 protected RelativeLayout main_layout;
	 protected ImageView news_headview_iv;
	 protected TextView news_headview_title,news_headview_info;
	 protected View news_headview_line;
	 protected String jsondate;
	 protected Context context;
	 
	public ListHeadViewForGZ(Context context) {
		super(context);
		this.context = context;
		getView();
	}

	public ListHeadViewForGZ(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getView();
	}
	
	public void getView() {
		// Inflated without a root; the banner gets its full width and fixed height from the params
		// passed to addView.
		main_layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.news_headview_layout, null);
		LayoutParams par=new LayoutParams(LayoutParams.MATCH_PARENT, HEADVIEWHIGHT);
		addView(main_layout,par);
		news_headview_iv = (ImageView) main_layout.findViewById(R.id.news_headview_iv);
		news_headview_title =(TextView) main_layout.findViewById(R.id.news_headview_title);
		news_headview_line = main_layout.findViewById(R.id.news_headview_line);
		news_headview_info =(TextView) main_layout.findViewById(R.id.news_headview_info);
	}
	
	/**
	 * 给头部视图填充数据
	 */
	@SuppressLint("NewApi")
	public void setDate(Map<String, String> module_data, String title) {
		// Null or empty module data hides the banner instead of filling it.
		if (module_data!=null && module_data.size()!=0) {
			ModuleBean bean=ConfigureUtils.getModuleBeanBySign(module_data.get("sign"));
			if (bean!=null) {
				ConfigureUtils.loadingImg(bean.getIcon2(), news_headview_iv);
				// Joining with "" passes a String, so a null brief shows as the text null.
				news_headview_info.setText(bean.getBrief()+"");
				String s=title;
				
				// A non-empty title argument wins; otherwise the bean's title is used.
				if (TextUtils.isEmpty(title)) {
					s=bean.getTitle();
				}
				news_headview_title.setText(s);
				
			}
			
			// The colors apply even when no bean matched the sign; one template color serves the
			// title, info and divider line.
			int textcolor = ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff");
			news_headview_title.setTextColor(textcolor);
			news_headview_info.setTextColor(textcolor);
			news_headview_line.setBackgroundColor(textcolor);
			
			int color = ConfigureUtils.getMultiColor(module_data, "attrs/navBarBackground", "#ffffff");
			main_layout.setBackgroundColor(color);
			// The banner takes the shared action bar alpha and the module's nav bar background
			// color, which defaults to white.
			main_layout.setAlpha(Variable.ACTIONBAR_ALPHA);
		} else {
			main_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 隐藏头部
	 */
	public void removeNewsHeadView() {
		main_layout.setVisibility(View.GONE);
	}

	/**
	 * 顶部下拉的图标
	 * 
	 * @param rid
	 * @param tagsize
	 * @param actionBar
	 */
	public static void setDropRightImg(Context mContext, int rid, int tagsize, HogeActionBar actionBar) {
		// With one tab or none the title is left alone; rid 0 clears the icon, 1 shows the down
		// arrow, 2 the up arrow, and any other value changes nothing.
		if (tagsize > 1) {
			TextView titleView = actionBar.getDropTitle();
			Drawable nav_up;
			switch (rid) {
			case 0:
				titleView.setCompoundDrawables(null, null, null, null);
				break;
			case 1:
				nav_up = mContext.getResources().getDrawable(R.drawable.column_select_down);
				// setCompoundDrawables draws using the drawable's own bounds, so they are set to
				// its minimum size first or the icon would have no size.
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				titleView.setCompoundDrawables(null, null, nav_up, null);
				break;
			case 2:
				Drawable nav_down = mContext.getResources().getDrawable(R.drawable.column_select_up);
				nav_down.setBounds(0, 0, nav_down.getMinimumWidth(), nav_down.getMinimumHeight());
				titleView.setCompoundDrawables(null, null, nav_down, null);
				break;
			default:
				break;
			}
		}
	}
}
