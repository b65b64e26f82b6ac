/*
 * Pull-to-refresh container: a vertical layout holding a WeatherHeaderView above a horizontal
 * content row, where dragging down at the top grows the header and releasing past
 * mHeaderViewHeight starts a refresh. dispatchTouchEvent drives the drag, updateHeaderHeight
 * resizes the header, and resetHeaderHeight hands the return animation to mScroller, whose frames
 * computeScroll copies into the header height. The refreshing flag, set on release and cleared by
 * stopRefresh, decides whether the header settles at full height or collapses. Each finger lift
 * also starts a 500 ms poll of the scroll offset that calls stop() once it holds still.
 */
package com.zenbefen.android.main.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.weather.WeatherHeaderView;
import com.zenbefen.android.main.xlistview.IXListViewListener;

public class WebScrollerView extends LinearLayout {
	/**
	 * Raw screen Y of the previous touch event, so each move measures its delta from the event
	 * before it; reset to -1 when a gesture ends.
	 */
	public float mLastY = -1; // save event y
	public Scroller mScroller; // used for scroll back
	public AbsListView.OnScrollListener mScrollListener; // user's scroll
															// listener

	// the interface to trigger refresh and load more.
	public IXListViewListener mListViewListener;

	// -- header view
	public WeatherHeaderView mHeaderView;
	public int mHeaderViewHeight; // header view's height to calculate the scroll
	public boolean mEnablePullRefresh = true;
	public boolean mPullRefreshing = false; // is refreshing.
	// save the scroll back state: header or footer
	public int mScrollBack;
	public final static int SCROLLBACK_HEADER = 0;
	public final static int SCROLLBACK_FOOTER = 1;

	public final static int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Drag damping: the header grows by the finger distance divided by this, so a 36 px move adds
	 * 20 px.
	 */
	public final static float OFFSET_RADIO = 1.8f; // damping of the pull distance

	public int mTotalItemCount;
	public LinearLayout dataView;
	public String refresh_time;

	public WebScrollerView(Context context) {
		super(context);
		initWithContext(context);
	}

	public WebScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context, attrs);
	}

	public WebScrollerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context, attrs);
	}

	private void initWithContext(Context context) {
		initWithContext(context, null);
	}

	public void initWithContext(Context context, AttributeSet attrs) {
		mScroller = new Scroller(context, new DecelerateInterpolator());

		// 用指定的 drawable 作为 loadingview
		mHeaderView = new WeatherHeaderView(context, R.drawable.loading_9);
		// Threshold and resting height for the header: pulling beyond it arms a refresh, and a
		// refreshing header settles back to it.
		mHeaderViewHeight = Util.toDip(60);
		this.setOrientation(LinearLayout.VERTICAL);
		addView(mHeaderView);
		// 创建容器视图
		dataView = new LinearLayout(context);
		dataView.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		dataView.setLayoutParams(lp);
		addView(dataView);

		setFadingEdgeLength(0);
		// The header starts collapsed and only appears as a drag enlarges it.
		mHeaderView.setVisiableHeight(0);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!mEnablePullRefresh) { // disable, hide the content
			mHeaderView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Clearing the flag first makes resetHeaderHeight collapse the header to 0 over 500 ms instead
	 * of stopping at full height; calls while not refreshing do nothing.
	 */
	public void stopRefresh() {
		if (mPullRefreshing == true) {
			mPullRefreshing = false;
			resetHeaderHeight(500);
			mHeaderView.setState(0);
		}
	}

	/**
	 * Only a listener that implements OnXScrollListener hears about header animation frames; a
	 * plain OnScrollListener gets no callback here.
	 */
	public void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) mScrollListener;
			l.onXScrolling(this);
		}
	}

	/**
	 * Adds delta, which may be negative, to the visible height; while pull refresh is enabled and
	 * idle, state 1 shows above the threshold and 0 at or below it. scrollTo(0, 0) keeps the
	 * content pinned to the top while the header resizes.
	 */
	public void updateHeaderHeight(float delta) {
		mHeaderView.setVisiableHeight((int) delta
				+ mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头

			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(1);
			} else {
				mHeaderView.setState(0);
			}
		}
		scrollTo(0, 0);
	}

	/**
	 * 重置箭头高度 如果箭头高度足够，恢复到默认高度，如果正在刷新，则恢复到刷新时的正常高度
	 */
	public void resetHeaderHeight(int dur) {
		int height = mHeaderView.getVisiableHeight();
		// Refreshing with the header at or below full height: leave it where it is rather than
		// collapsing it mid-refresh.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		// Animates from the current height by finalHeight - height; for example, refreshing at 150
		// with a threshold of 90 runs from 150 by -60 to 90, and computeScroll applies each step.
		mScroller.startScroll(0, height, 0, finalHeight - height, dur);
		// trigger computeScroll
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			check();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Resize when pulling down with the content at the top, or whenever the header is
			// already showing, so an upward move can shrink it again.
			if ((getScrollY() == 0 && deltaY > 0)
					|| mHeaderView.getVisiableHeight() > 0) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		// Up, cancel and other actions end the gesture: a release past the threshold switches to
		// state 2 and calls onRefresh only if no refresh is already running, then
		// resetHeaderHeight settles the header.
		default:
			mLastY = -1; // reset
			if (mEnablePullRefresh
					&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(2);
				if (mListViewListener != null && !mPullRefreshing) {
					mListViewListener.onRefresh();
				}
				mPullRefreshing = true;
			}
			resetHeaderHeight(0);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private int y;

	// polls the scroll position every 500ms until it stops changing
	private void check() {
		// Compares the offset with the value saved on the previous pass; y starts at 0, so a lift
		// with the content already at offset 0 calls stop() at once.
		if (y == getScrollY()) {
			stop();
		} else {
			y = getScrollY();
			checkHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler checkHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			check();
		}
	};

	/**
	 * Called once the scroll offset stops changing; empty here, for subclasses to override.
	 */
	protected void stop() {
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each frame copies its current Y into the header height and
		// requests another redraw, which calls this method again until the animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			}
			postInvalidate();
			invokeOnScrolling();
		}

		super.computeScroll();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScrolling when header/footer scroll back.
	 */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		public void onXScrolling(View view);
	}

}
