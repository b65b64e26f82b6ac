// Stand-in for the pull-to-refresh library's base view: wraps a refreshable view and reports pulls past its start or end to a listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the refreshable view full size. Dragging the view past its start (isReadyForPullStart)
 * by more than the threshold calls onPullDownToRefresh, past its end onPullUpToRefresh; the
 * view is marked refreshing until onRefreshComplete. Subclasses say which direction is pulled.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private float mDownX, mDownY;
	private int mPullDirection; // -1 start, 1 end, 0 none
	private final int mTouchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its first item, so a pull from the start refreshes. */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its last item, so a pull from the end loads more. */
	protected abstract boolean isReadyForPullEnd();

	/** True when pulls run along x (a pager), false along y. */
	protected abstract boolean isHorizontal();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mRefreshableView.setTranslationX(0);
		mRefreshableView.setTranslationY(0);
	}

	private float delta(MotionEvent ev) {
		return isHorizontal() ? ev.getX() - mDownX : ev.getY() - mDownY;
	}

	private float cross(MotionEvent ev) {
		return isHorizontal() ? ev.getY() - mDownY : ev.getX() - mDownX;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing || mListener == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float d = delta(ev);
			if (Math.abs(d) > mTouchSlop && Math.abs(d) > Math.abs(cross(ev))) {
				if (d > 0 && isReadyForPullStart()) {
					mPullDirection = -1;
					return true;
				}
				if (d < 0 && isReadyForPullEnd()) {
					mPullDirection = 1;
					return true;
				}
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPullDirection == 0) {
			return super.onTouchEvent(ev);
		}
		float d = delta(ev);
		float shown = (mPullDirection < 0 ? Math.max(0, d) : Math.min(0, d)) / 2;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (isHorizontal()) {
				mRefreshableView.setTranslationX(shown);
			} else {
				mRefreshableView.setTranslationY(shown);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int direction = mPullDirection;
			mPullDirection = 0;
			mRefreshableView.animate().translationX(0).translationY(0).setDuration(200).start();
			float threshold = 64 * getResources().getDisplayMetrics().density;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(shown) >= threshold) {
				mRefreshing = true;
				if (direction < 0) {
					mListener.onPullDownToRefresh(this);
				} else {
					mListener.onPullUpToRefresh(this);
				}
			}
			return true;
		}
		return true;
	}
}
