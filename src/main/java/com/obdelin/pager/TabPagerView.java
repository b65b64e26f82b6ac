/*
 * Couples a MyViewPager with a TabLayout: page scroll offsets move the tab cursor, and page
 * selection moves the selected tab, while TabLayout's clicks call back through getViewPager. The
 * two children are found either by id in an inflated layout or by the hierarchy listener when they
 * are added directly.
 */
package com.obdelin.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbefen.android.jmtv.R;

/**
 * 标签页容器
 */
public class TabPagerView extends FrameLayout implements
		ViewPager.OnPageChangeListener, ViewGroup.OnHierarchyChangeListener {
	
	protected MyViewPager viewPager;

	protected TabLayout tabLayout;

	public TabPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnHierarchyChangeListener(this);
	}

	protected View divider;
	
	/**
	 * This constructor does not register the hierarchy listener, so it wires both views itself;
	 * the layout needs views with ids tab_layout, viewpager and divider.
	 */
	public TabPagerView(Context context,int tagPagerLayoutId){
		super(context, null);
		View v = LayoutInflater.from(getContext()).inflate(tagPagerLayoutId, null);
		addView(v);
		tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
		viewPager = (MyViewPager) v.findViewById(R.id.viewpager);
		divider=v.findViewById(R.id.divider);
		tabLayout.setTagPagerView(this);
		viewPager.setOnPageChangeListener(this);
	}
	
	public void setEnablePager(final boolean isEnable){
		viewPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch when disabled stops swiping, while setCurrentItem still
				// changes pages.
				return !isEnable;
			}
		});
	}
	
	public MyViewPager getViewPager(){
		return viewPager;
	}
	

	public TabLayout getTagLayout() {
		return tabLayout;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int cPos, float weight, int positionOffsetPixels) {
		tabLayout.move(cPos, weight);
	}

	@Override
	public void onPageSelected(int position) {
		// false because move, called from onPageScrolled, already places the cursor.
		tabLayout.updatePosition(position, false);

	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		if (child instanceof ViewPager) {
			// Any ViewPager child is cast to MyViewPager, so it must be one.
			viewPager = (MyViewPager) child;
			viewPager.setOnPageChangeListener(this);
		}

		if (child instanceof TabLayout) {
			tabLayout = (TabLayout) child;
			tabLayout.setTagPagerView(this);
		}

	}

	@Override
	public void onChildViewRemoved(View parent, View child) {

	}

}
