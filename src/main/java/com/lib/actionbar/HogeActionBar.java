package com.lib.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The screens' own action bar: an action (back/home) view on the left that reports id -2, a
 * centred title or title view, menu items on the right that report their own ids, a loading
 * spinner and a bottom divider line.
 */
public class HogeActionBar extends RelativeLayout {
	/** The id reported when the left action view is clicked. */
	public static final int ACTION_ID = -2;

	public interface OnMenuClickListener {
		void onMenuClick(int mid, View v);
	}

	private OnMenuClickListener mListener;
	private LinearLayout mActionLayout;
	private LinearLayout mTitleLayout;
	private TextView mTitleView;
	private ProgressBar mLoading;
	private LinearLayout mMenuLayout;
	private View mDivider;

	public HogeActionBar(Context context) {
		super(context);
		int height = dip(45);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		setBackgroundColor(Color.DKGRAY);

		mActionLayout = new LinearLayout(context);
		mActionLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		alp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(mActionLayout, alp);

		mMenuLayout = new LinearLayout(context);
		mMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(mMenuLayout, mlp);

		mTitleLayout = new LinearLayout(context);
		mTitleLayout.setGravity(Gravity.CENTER);
		mTitleView = new TextView(context);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setSingleLine(true);
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		mTitleLayout.addView(mTitleView);
		mLoading = new ProgressBar(context);
		mLoading.setVisibility(View.GONE);
		mTitleLayout.addView(mLoading, new LinearLayout.LayoutParams(dip(20), dip(20)));
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		tlp.leftMargin = dip(60);
		tlp.rightMargin = dip(60);
		addView(mTitleLayout, tlp);

		mDivider = new View(context);
		mDivider.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		dlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(mDivider, dlp);
	}

	public void setOnMenuClickListener(OnMenuClickListener listener) {
		mListener = listener;
	}

	private int dip(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private void bindClick(final int id, final View view) {
		view.setTag(id);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onMenuClick(id, v);
				}
			}
		});
	}

	private ImageView newIcon(int resId) {
		ImageView img = new ImageView(getContext());
		img.setImageResource(resId);
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int padding = dip(7);
		img.setPadding(padding, padding, padding, padding);
		img.setLayoutParams(new LinearLayout.LayoutParams(dip(45), dip(45)));
		return img;
	}

	/** Shows the icon as the left action view (clicks report -2). */
	public View setActionView(int resId) {
		return setActionView(newIcon(resId));
	}

	/** Shows the view as the left action view (clicks report -2). */
	public View setActionView(View view) {
		mActionLayout.removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mActionLayout.addView(view);
		bindClick(ACTION_ID, view);
		return view;
	}

	public TextView setTitle(CharSequence title) {
		showTitleText();
		mTitleView.setText(title);
		return mTitleView;
	}

	/** The title text, where a drop-down arrow shows beside it. */
	public TextView getDropTitle() {
		return mTitleView;
	}

	public void setTitleColor(int color) {
		mTitleView.setTextColor(color);
	}

	/** Puts the view in place of the title text. */
	public void setTitleView(View view) {
		mTitleLayout.removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mTitleLayout.addView(view);
		mTitleLayout.addView(mLoading);
	}

	private void showTitleText() {
		if (mTitleView.getParent() != mTitleLayout) {
			mTitleLayout.removeAllViews();
			mTitleLayout.addView(mTitleView);
			mTitleLayout.addView(mLoading);
		}
	}

	/** Adds an icon menu item; clicks report the id. Returns the icon view. */
	public View addMenu(int id, int resId) {
		return addMenu(id, newIcon(resId));
	}

	/** Adds a view as a menu item; clicks report the id. */
	public View addMenu(int id, View view) {
		removeMenu(id);
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mMenuLayout.addView(view);
		bindClick(id, view);
		return view;
	}

	public View addCustomerMenu(int id, View view) {
		return addMenu(id, view);
	}

	public View addTextMenu(int id, View view) {
		return addMenu(id, view);
	}

	public void removeMenu(int id) {
		for (int i = mMenuLayout.getChildCount() - 1; i >= 0; i--) {
			Object tag = mMenuLayout.getChildAt(i).getTag();
			if (tag instanceof Integer && (Integer) tag == id) {
				mMenuLayout.removeViewAt(i);
			}
		}
	}

	public void setDividerColor(int color) {
		mDivider.setBackgroundColor(color);
	}

	public void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		mLoading.setVisibility(View.GONE);
	}

	/** Lays the bar out again after its views changed. */
	public void update() {
		requestLayout();
		invalidate();
	}
}
