/*
 * Builds its header, footer and empty top row in code at construction, then drives them from
 * onTouchEvent. Vertical drags at the top of the list change the header box height, drags upward
 * past the last row add to mFooterPull, and the release decides whether to call the listener. A
 * Scroller animates the header height back, stepped by computeScroll. mPullRefreshing and
 * mPullLoading stay true from the listener call until stopRefresh or stopLoadMore, and they keep a
 * second refresh or load from starting meanwhile.
 */
package com.zenbefen.android.main.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-down header that refreshes and a footer that loads more rows. Pulling the
 * header past its full height and letting go calls IXListViewListener.onRefresh; pulling up at
 * the end of the list, or tapping the footer, calls onLoadMore. The caller ends either with
 * stopRefresh/stopLoadMore.
 */
public class XListView extends ListView {
	/**
	 * A finger move is divided by this before it changes the header or footer pull; for example, a
	 * 90 px drag opens the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * The footer pull, in already divided pixels, must pass this for the release to load more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final int SCROLL_DURATION = 400;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListViewListener;
	private Scroller mScroller;
	/**
	 * -1 means there is no previous touch point; onTouchEvent then takes the current one, so the
	 * first move has a delta of zero.
	 */
	private float mLastY = -1;

	private View mTopSpace;
	private LinearLayout mHeaderView;
	/** Holds the header content; its height is how far the header is pulled open. */
	private LinearLayout mHeaderBox;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Full height of the header content, 60 dp, which is 120 px at density 2; a header opened past
	 * it can arm the refresh.
	 */
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private TextView mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Upward pull gathered at the list end during one gesture; it is reset on down and on release.
	 */
	private int mFooterPull;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderContentHeight = (int) (60 * density);

		// Two header rows come before the items (callers subtract 2 from a tapped position): the
		// space that init leaves for a bar drawn over the list, then the pull-to-refresh header.
		mTopSpace = new View(context);
		mTopSpace.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mTopSpace, null, false);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mHeaderBox = new LinearLayout(context);
		mHeaderBox.setGravity(Gravity.BOTTOM);
		mHeaderView.addView(mHeaderBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context);
		int progressSize = (int) (24 * density);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(progressSize, progressSize));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setTextColor(Color.GRAY);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextColor(Color.GRAY);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderHint);
		texts.addView(mHeaderTime);
		LinearLayout.LayoutParams textsLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textsLp.leftMargin = (int) (10 * density);
		mHeaderContent.addView(texts, textsLp);
		mHeaderBox.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(Color.GRAY);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density)));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// The footer starts hidden; callers turn it on with setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	/**
	 * Leaves room for bars drawn over the list: the rows start topMargin below the top and end
	 * bottomMargin above the bottom.
	 */
	public void init(int topMargin, int bottomMargin) {
		mTopSpace.getLayoutParams().height = topMargin;
		mTopSpace.requestLayout();
		// The bottom padding plus setClipToPadding(false) lets rows scroll under a bottom bar yet
		// rest above it at the end of the list.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomMargin);
		setClipToPadding(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only hides the content; the header still opens on a pull, but the release no longer
		// calls onRefresh.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears mPullLoading, so a load left open no longer blocks
			// startLoadMore.
			mPullLoading = false;
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.getLayoutParams().height = (int) (48 * getResources().getDisplayMetrics().density);
			setFooterState(STATE_NORMAL);
		} else {
			mFooterView.setVisibility(View.GONE);
			mFooterView.getLayoutParams().height = 1;
		}
		mFooterView.requestLayout();
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			// The flag is cleared before resetHeaderHeight, so the header closes to 0 instead of
			// resting at the content height.
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * Shows the time of the last refresh under the header hint. A time in milliseconds is
	 * written as a date; any other text is shown as given.
	 */
	public void setRefreshTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return;
		}
		String text = time;
		if (TextUtils.isDigitsOnly(time)) {
			// Formats with the default locale and time zone, so "0" becomes the epoch in local
			// time; a digit string too long for a long makes parseLong throw
			// NumberFormatException.
			text = new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long.parseLong(time)));
		}
		mHeaderTime.setText("最后更新: " + text);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the header to the given height in its refreshing state, for a load the caller has
	 * already started.
	 */
	public void showRefreshProgress(int height) {
		// Sets the refreshing state without calling onRefresh; stopRefresh later closes the
		// header.
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderHeight(height);
	}

	/**
	 * Puts the footer in its loading state and asks the listener for more rows, unless a load is
	 * already running.
	 */
	public void startLoadMore() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHint.setText("松开刷新数据");
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText("正在加载...");
		} else {
			mHeaderHint.setText("下拉刷新");
		}
	}

	private void setFooterState(int state) {
		if (state == STATE_READY) {
			mFooterView.setText("松开载入更多");
		} else if (state == STATE_LOADING) {
			mFooterView.setText("正在加载...");
		} else {
			mFooterView.setText("查看更多");
		}
	}

	private int getHeaderHeight() {
		// Reads the layout-params height that setHeaderHeight writes, so the value is current even
		// before the next layout pass.
		return mHeaderBox.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// A negative height from an upward drag clamps to 0, which closes the header.
		if (height < 0) {
			height = 0;
		}
		mHeaderBox.getLayoutParams().height = height;
		mHeaderBox.requestLayout();
	}

	private void updateHeaderHeight(float delta) {
		setHeaderHeight((int) delta + getHeaderHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// While refreshing, the hint stays on loading; otherwise it flips to ready once the
			// height passes mHeaderContentHeight.
			setHeaderState(getHeaderHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list scrolled to its first row so the growing header stays in view.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		if (height == 0) {
			return;
		}
		// A refreshing header at or below content height stays put. Above that height, it scrolls
		// back to content height, for example from 200 to 120 px at density 2. Without a refresh
		// it goes to 0.
		if (mPullRefreshing && height <= mHeaderContentHeight) {
			return;
		}
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderContentHeight) {
			finalHeight = mHeaderContentHeight;
		}
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private boolean atEnd() {
		// getCount includes the two header rows and the footer, so this is true when the footer
		// row is the last one visible.
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A positive deltaY is a downward move; once the header is open, upward moves shrink
			// it too, until it reaches 0.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading && atEnd() && (mFooterPull > 0 || deltaY < 0)) {
				// An upward move has a negative deltaY, so subtracting it grows the pull; for
				// example, a single 92 px move adds 51 and arms loading, while 91 px adds only 50.
				mFooterPull = Math.max(0, mFooterPull - (int) (deltaY / OFFSET_RADIO));
				setFooterState(mFooterPull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		// Up, cancel and every other action end the gesture here.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				// A release past the content height starts a refresh; a shorter pull just closes
				// the header.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderContentHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (mEnablePullLoad && mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			setHeaderHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}
}
