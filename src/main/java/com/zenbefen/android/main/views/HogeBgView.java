/*
 * Draws a plain rectangle in the background color over its whole area, then a stroked rectangle on
 * top, but only when the border width is positive. Each setter stores its value and invalidates,
 * so the next draw uses it.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background block of a styled list item: a filled rectangle with an optional border.
 */
public class HogeBgView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mBgColor = Color.TRANSPARENT;
	private int mBorderColor = Color.TRANSPARENT;
	private int mBorderWidth = 0;

	public HogeBgView(Context context) {
		super(context);
	}

	public HogeBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBgColor(int color) {
		mBgColor = color;
		invalidate();
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
		invalidate();
	}

	public void setBorderWidth(int width) {
		mBorderWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One paint serves both the fill and the border, so its style and color are reset on every
		// draw.
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mBgColor);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		if (mBorderWidth > 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mBorderWidth);
			mPaint.setColor(mBorderColor);
			// A stroke is centred on its path, so insetting by half its width keeps all of it
			// inside the view; a width of 4 draws the rectangle 2 pixels in from each edge.
			float half = mBorderWidth / 2f;
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
		}
	}
}
