/*
 * Implements pull-to-refresh on a ScrollView. Dragging down at the top stretches a
 * WeatherHeaderView. Releasing past its 60dp threshold switches it to refreshing and calls the
 * listener's onRefresh, and a Scroller then animates the header back through computeScroll. The
 * content is one vertical container holding a 45dp spacer, the header and an empty horizontal
 * dataView. The caller ends a refresh with stopRefresh. Scroll offsets are also passed on to a
 * ScrollerChange and a WeatherScrollListener, and each finger lift starts a 500ms polling loop
 * that calls stop() once the scroll offset stops changing.
 */
package com.zenbefen.android.main.weather;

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
import android.widget.ScrollView;
import android.widget.Scroller;

import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;

public class WeatherScrollerView extends ScrollView{
	public static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Drag distance is divided by this value, so a 90px finger move grows the header by 50px.
	 */
	public static final float OFFSET_RADIO = 1.8f;

	public WeatherHeaderView mHeaderView;

	public int mTotalItemCount;
	private ScrollerChange change;
	public int mHeaderViewHeight;
	public Scroller mScroller;
	/**
	 * Raw Y of the previous touch event; reset to -1 when a gesture ends.
	 */
	public float mLastY = -1;

	public boolean mEnablePullRefresh = true;
	public boolean mPullRefreshing = false;

	public AbsListView.OnScrollListener mScrollListener;
	public IXListViewListener mListViewListener;

	public static final int SCROLLBACK_HEADER = 0;//初始下拉的位置
	public static final int SCROLLBACK_FOOTER = 1;//上提回弹的位置

	public int mScrollBack;
	protected LinearLayout container;
	protected LinearLayout dataView;
	public String refresh_time;

	public WeatherScrollerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context, attrs);
	}

	public WeatherScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context, attrs);
	}

	public WeatherScrollerView(Context context) {
		super(context);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		initWithContext(context,null);
	}

	public void initWithContext(Context context, AttributeSet attrs) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mHeaderView = new WeatherHeaderView(context);
		mHeaderViewHeight = 	Util.toDip(60);

		container = new LinearLayout(context);
		container.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Keeps the content at least Variable.HEIGHT minus 50dp tall, even while dataView is
		// empty.
		container.setMinimumHeight(Variable.HEIGHT-Util.toDip(50));
		container.setOrientation(LinearLayout.VERTICAL);
		
		View view = new View(context);
		view.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Util.toDip(45)));
		container.addView(view); 
		container.addView(mHeaderView);

		dataView = new LinearLayout(context);
		int padding = Util.toDip(6);
		dataView.setPadding(padding,	padding, padding, padding);

		dataView.setOrientation(LinearLayout.HORIZONTAL);
		dataView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		container.addView(dataView);
		addView(container); 
		setFadingEdgeLength(0);
	}

	private WeatherScrollListener scrollViewListener=null;
	/**
	 * Hiding uses INVISIBLE, so the header still occupies its current height in layout.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!mEnablePullRefresh) {
			mHeaderView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Acts only while refreshing. The flag is cleared first, so resetHeaderHeight targets 0 and
	 * collapses the header over 500ms.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight(500);
			mHeaderView.setState(WeatherHeaderView.STATE_NORMAL);
		}
	}
 
	public void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) mScrollListener;
			l.onXScrolling(this);
		}
	}

	/**
	 * Adds delta to the current laid-out height. While not refreshing, a height above 60dp arms
	 * READY and anything else returns to NORMAL; for example, 40 + 30 = 70 gives READY. fullScroll
	 * then keeps the content pinned to the top.
	 */
	public void updateHeaderHeight(float delta) {
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(WeatherHeaderView.STATE_READY);
			} else {
				mHeaderView.setState(WeatherHeaderView.STATE_NORMAL);
			}
		}
		fullScroll(View.FOCUS_UP);
	}

	/**
	 * While refreshing, a header at or below the threshold is left alone and a taller one animates
	 * down to exactly mHeaderViewHeight; otherwise it animates to 0. Example: refreshing at 100
	 * scrolls by -40 to 60, while idle at 100 scrolls by -100 to 0.
	 */
	public void resetHeaderHeight(int duration) {
		int height = mHeaderView.getVisiableHeight();
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0;
		if(mPullRefreshing && height > mHeaderViewHeight){//固定在timeHeight的位置
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, duration);
		invalidate();
	}
  
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A finger lift starts the settle polling before the switch handles the release.
		if(ev.getAction()==ev.ACTION_UP){
			check();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float deltaY = ev.getRawY() - mLastY;
				// The header changes when the content is at the top and the finger moves down, or
				// whenever the header is already showing, so an upward drag can shrink it.
				if ((getScrollY() == 0 && deltaY > 0) || mHeaderView.getVisiableHeight()>0) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				}
				mLastY = ev.getRawY();
				break;
			// Every action other than DOWN and MOVE, such as UP or CANCEL, ends the gesture and
			// releases the header.
			default:
				mLastY = -1;
				if (mEnablePullRefresh) {							
					if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {//达到啦timeHeaderView的高度
						mHeaderView.setState(WeatherHeaderView.STATE_REFRESHING);
						// onRefresh fires once per refresh cycle; pulling past the threshold again
						// while refreshing sets the state but skips the callback.
						if (mListViewListener != null&&!mPullRefreshing) {
							mListViewListener.onRefresh();
						}
						mPullRefreshing = true;
					}
				}
				// A zero duration makes the header snap to its target on the next computeScroll.
				resetHeaderHeight(0);
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private Handler checkHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			check();
		}
	};
	
	/**
	 * Samples the scroll offset every 500ms and calls stop() once two samples match; each change
	 * schedules another check.
	 */
	private void check(){
			if(lastScrollY==getScrollY()){
				stop();
			}else{
				lastScrollY = getScrollY();
				checkHandler.sendEmptyMessageDelayed(0, 500);
			}
	}
	
	private int lastScrollY;
	/**
	 * Empty hook for subclasses, called when the scroll offset has stopped changing after a finger
	 * lift.
	 */
	protected void stop(){};
	
	@Override
	public void computeScroll() {
		// Only SCROLLBACK_HEADER drives the header height; postInvalidate keeps frames coming
		// until the Scroller finishes.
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
	 * you can listen trigger pulling up/down event when your list scrolls.
	 * */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		public void onXScrolling(View view);
	}
	public interface ScrollerChange {
		public void change(float t);
	}

	public void setChange(ScrollerChange c) {
		change = c;
	}
	public void setWeatherScrollListener(WeatherScrollListener scrollViewListener) {
		this.scrollViewListener=scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only vertical offset changes reach change, whereas scrollViewListener receives every
		// call.
		if (change != null && t != oldt) {
			change.change(t);
		}
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

}
