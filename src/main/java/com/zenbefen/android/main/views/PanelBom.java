package com.zenbefen.android.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Panel at the bottom of the screen that is dragged up to show all of it and down to leave only
 * its top strip. It starts down, with a bottom margin of minus the travel (setMaxHeight); on
 * release it goes to the nearer end and tells the listener up() or down().
 */
public class PanelBom extends LinearLayout {

	public interface OnPullListener {
		void up();

		void down();
	}

	private int mMaxHeight;
	private OnPullListener mListener;
	private float mLastY;
	private boolean mDragging;

	public PanelBom(Context context) {
		super(context);
	}

	public PanelBom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
	}

	public void setOnPullListener(OnPullListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getRawY() - mLastY) > 10) {
			mDragging = true;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (mLastY - ev.getRawY());
			mLastY = ev.getRawY();
			lp.bottomMargin = Math.max(-mMaxHeight, Math.min(0, lp.bottomMargin + dy));
			setLayoutParams(lp);
			mDragging = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = lp.bottomMargin > -mMaxHeight / 2;
			if (!mDragging) {
				// a tap toggles the panel
				up = lp.bottomMargin <= -mMaxHeight / 2;
			}
			lp.bottomMargin = up ? 0 : -mMaxHeight;
			setLayoutParams(lp);
			mDragging = false;
			if (mListener != null) {
				if (up) {
					mListener.up();
				} else {
					mListener.down();
				}
			}
			break;
		}
		return true;
	}
}
