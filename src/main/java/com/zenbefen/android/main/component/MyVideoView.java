package com.zenbefen.android.main.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that takes the size set with setDimensions, for example to fill the screen width
 * or to turn to landscape, instead of the video's own size.
 */
public class MyVideoView extends VideoView {
	private int mForceWidth = 0;
	private int mForceHeight = 0;

	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDimensions(int w, int h) {
		mForceWidth = w;
		mForceHeight = h;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mForceWidth > 0 && mForceHeight > 0) {
			setMeasuredDimension(mForceWidth, mForceHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
