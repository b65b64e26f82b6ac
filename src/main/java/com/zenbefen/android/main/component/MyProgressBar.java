package com.zenbefen.android.main.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar showing a download progress of 0 to 100, with the percentage written on it.
 */
public class MyProgressBar extends View {
	private int mProgress = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyProgressBar(Context context) {
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		mPaint.setColor(Color.parseColor("#55000000"));
		canvas.drawRect(0, 0, w, h, mPaint);
		mPaint.setColor(Color.parseColor("#2a9ef0"));
		canvas.drawRect(0, 0, w * mProgress / 100f, h, mPaint);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(Math.max(h * 0.6f, 1));
		canvas.drawText(mProgress + "%", w / 2f, h / 2f - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
	}
}
