/*
 * A MyViewPager under this package's name; each constructor only forwards its arguments to the
 * matching superclass one.
 */
package com.zenbefen.android.main.pub_module;

import android.content.Context;
import android.util.AttributeSet;

import com.obdelin.pager.MyViewPager;

/**
 * Pager of zoomable photos (see MyViewPager).
 */
public class PhotoViewPager extends MyViewPager {

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
