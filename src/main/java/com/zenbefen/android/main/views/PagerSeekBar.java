/*
 * Maps a page index to a thumb position and back. thumbX spreads positions 0 to maxSize - 1 evenly
 * over the track between the two thumb radii, and onTouchEvent inverts that to pick the nearest
 * position. setProgress is where the index changes: it clamps the index and calls the listener
 * only for user moves that change it.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Page slider under a card pager: a track with a round thumb that shows the page number.
 * Dragging the thumb to another of the maxSize positions tells the listener.
 */
public class PagerSeekBar extends View {

	public interface SeekChangeListener {
		void change(int progress, int max);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Kept at 1 or more by setMaxSize, so position 0 always exists.
	 */
	private int mMaxSize = 1;
	private int mProgress = 0;
	private String mThumbText = "";
	private SeekChangeListener mListener;

	public PagerSeekBar(Context context) {
		this(context, null);
	}

	public PagerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setChangeListener(SeekChangeListener listener) {
		mListener = listener;
	}

	public void setMaxSize(int maxSize) {
		mMaxSize = Math.max(1, maxSize);
		invalidate();
	}

	public void setThumbText(String text) {
		mThumbText = text;
		invalidate();
	}

	/**
	 * Moves the thumb to the position; fromUser also tells the listener.
	 */
	public void setProgress(int progress, boolean fromUser) {
		// Clamps into 0 to maxSize - 1; with maxSize 1 the thumb stays at 0.
		progress = Math.max(0, Math.min(mMaxSize - 1, progress));
		boolean changed = progress != mProgress;
		mProgress = progress;
		invalidate();
		if (fromUser && changed && mListener != null) {
			mListener.change(mProgress, mMaxSize);
		}
	}

	private float radius() {
		// The thumb is a circle as tall as the view.
		return getHeight() / 2f;
	}

	private float thumbX() {
		float r = radius();
		float span = getWidth() - 2 * r;
		// Example: width 300, height 40, maxSize 5 and progress 2 give r 20, span 260 and x = 20 +
		// 260 * 2 / 4 = 150.
		return r + (mMaxSize > 1 ? span * mProgress / (mMaxSize - 1) : 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = radius();
		float cy = getHeight() / 2f;
		mPaint.setColor(Color.parseColor("#cccccc"));
		mPaint.setStrokeWidth(Math.max(2, r / 4));
		canvas.drawLine(r, cy, getWidth() - r, cy, mPaint);
		float x = thumbX();
		mPaint.setColor(Color.parseColor("#2a9ef0"));
		canvas.drawCircle(x, cy, r, mPaint);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(r);
		canvas.drawText(mThumbText, x, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float r = radius();
			// Held at 1 or more so a view no wider than the thumb never divides by zero or by a
			// negative span.
			float span = Math.max(1, getWidth() - 2 * r);
			// Inverse of thumbX, rounded to the nearest position. With the numbers above, a touch
			// at x 150 gives (130 / 260) * 4 = 2. Results out of range are clamped by setProgress.
			int progress = Math.round((event.getX() - r) / span * (mMaxSize - 1));
			setProgress(progress, true);
			if (getParent() != null) {
				// The parent is asked not to intercept until the finger lifts, so a surrounding
				// pager does not scroll while the thumb is dragged.
				getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
