/*
 * Stretches the target view's layout height while the scroll view is at its top and the finger
 * drags down, by half the drag distance. On release or cancel, the first measured height is
 * restored. The base height is read once, at the first pull after setTargetView, and reused for
 * later pulls.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView whose target view (a header at its top) grows as the list is pulled down past its
 * top, and goes back to its size when released.
 */
public class TopZoomScrollView extends ScrollView {
	private static final float PULL_RATIO = 0.5f;
	private View mTargetView;
	private int mTargetHeight = -1;
	/**
	 * -1 means no pull has started in the current gesture.
	 */
	private float mStartY = -1;

	public TopZoomScrollView(Context context) {
		super(context);
	}

	public TopZoomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTargetView(View targetView) {
		mTargetView = targetView;
		mTargetHeight = -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTargetView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (getScrollY() == 0) {
					// The start point is taken at the first move at the top, not at the down
					// event, so a pull that begins after scrolling back up counts from that point.
					if (mStartY < 0) {
						mStartY = ev.getY();
						if (mTargetHeight < 0) {
							mTargetHeight = mTargetView.getHeight();
						}
					}
					// Half of the finger's travel: dragging 120 px down adds 60 px, and the event
					// is consumed so the list does not scroll meanwhile.
					int pull = (int) ((ev.getY() - mStartY) * PULL_RATIO);
					if (pull > 0) {
						setTargetHeight(mTargetHeight + pull);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				if (mTargetHeight >= 0) {
					setTargetHeight(mTargetHeight);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setTargetHeight(int height) {
		ViewGroup.LayoutParams lp = mTargetView.getLayoutParams();
		// Skips the layout pass when the height is already right, and does nothing for a view
		// without layout params.
		if (lp != null && lp.height != height) {
			lp.height = height;
			mTargetView.setLayoutParams(lp);
		}
	}
}
