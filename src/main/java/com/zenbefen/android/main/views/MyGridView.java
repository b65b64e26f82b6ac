package com.zenbefen.android.main.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The full-height grid of com.zenbefen.android.main.component.MyGridView, under the name some
 * layouts use.
 */
public class MyGridView extends com.zenbefen.android.main.component.MyGridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
