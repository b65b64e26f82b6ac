/*
 * Passes every size change of this LinearLayout to at most one listener; a later
 * setOnResizeListener call replaces the earlier listener, and null turns reporting off.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size changes, such as the soft keyboard opening or closing.
 */
public class ResizeLayout extends LinearLayout {

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener mListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, the change still goes through the base class but is not reported.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
