package com.zenbefen.android.main.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbefen.android.main.component.ChildViewPager;

/**
 * The nested pager of ChildViewPager, under the name some layouts use.
 */
public class MyChildViewPager extends ChildViewPager {

	public MyChildViewPager(Context context) {
		super(context);
	}

	public MyChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
