package com.zenbefen.android.main.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The circular avatar of RoundImageView, under the name some layouts use.
 */
public class CircleImageView extends RoundImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
