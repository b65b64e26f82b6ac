package com.zenbefen.android.main.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbefen.android.main.component.ChildViewPager;

/**
 * Pager of swipeable pages inside a screen with a sliding menu: it keeps the horizontal drags
 * (see ChildViewPager).
 */
public class SlideViewPager extends ChildViewPager {

	public SlideViewPager(Context context) {
		super(context);
	}

	public SlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
