/*
 * Shows a list of page views in the pager inherited from TabPagerView, one page per list entry,
 * through an adapter that setViews builds.
 */
package com.obdelin.pager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * TabPagerView whose pages are a list of views, one per tab.
 */
public class SimplePagerView extends TabPagerView {
	protected List<View> views;
	protected Handler handler = new Handler();
	protected boolean isEnableTabBar = true;

	public SimplePagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimplePagerView(Context context, int tagPagerLayoutId) {
		super(context, tagPagerLayoutId);
	}

	public void enableTabBar(boolean isEnableTabBar) {
		this.isEnableTabBar = isEnableTabBar;
	}

	/**
	 * Shows these views as the pages, replacing the previous ones.
	 */
	public void setViews(List<View> views) {
		// The adapter reads this field on every call instead of holding the list, so the list must
		// keep its size and order while shown, or the pager finds the count changed without
		// notice.
		this.views = views;
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return SimplePagerView.this.views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own view, so matching is by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = SimplePagerView.this.views.get(position);
				// A view can have only one parent, so it is first taken out of the one it is in;
				// addView would otherwise throw.
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
