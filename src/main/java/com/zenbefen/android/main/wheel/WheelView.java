package com.zenbefen.android.main.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items (such as a slot machine reel) showing visibleItems rows of the
 * adapter's views around the current item. scroll spins it by a number of items over a time;
 * stopScrolling ends a spin where it is.
 */
public class WheelView extends View {
	private Adapter mAdapter;
	private int mCurrentItem = 0;
	private boolean mCyclic = false;
	private int mVisibleItems = 3;
	private int mItemHeight = 0;
	private int mOffset = 0;
	private int mLastScrollY;
	private final Scroller mScroller;
	private final List<View> mItemViews = new ArrayList<View>();
	private final FrameLayout mItemParent;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mItemParent = new FrameLayout(context);
	}

	public void setViewAdapter(Adapter adapter) {
		mAdapter = adapter;
		mItemViews.clear();
		mItemHeight = 0;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		mCurrentItem = normalize(index);
		mOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	/**
	 * Spins the wheel down by itemsToScroll items, slowing to a stop after time ms.
	 */
	public void scroll(int itemsToScroll, int time) {
		mScroller.forceFinished(true);
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, itemsToScroll * Math.max(mItemHeight, 1), time);
		invalidate();
	}

	public void stopScrolling() {
		mScroller.forceFinished(true);
		mOffset = 0;
		invalidate();
	}

	private int normalize(int index) {
		int count = mAdapter.getCount();
		if (mCyclic) {
			return ((index % count) + count) % count;
		}
		return Math.max(0, Math.min(count - 1, index));
	}

	private View getItemView(int index) {
		View old = index < mItemViews.size() ? mItemViews.get(index) : null;
		View view = mAdapter.getView(index, old, mItemParent);
		// an item view is drawn here outside any parent, so it carries its own layout params for
		// the adapter's next setText on it
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		while (mItemViews.size() <= index) {
			mItemViews.add(null);
		}
		mItemViews.set(index, view);
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (mAdapter != null && mAdapter.getCount() > 0) {
			View item = getItemView(mCurrentItem);
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = item.getMeasuredWidth();
			mItemHeight = item.getMeasuredHeight();
		}
		int w = resolveSize(width, widthMeasureSpec);
		int h = resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec);
		setMeasuredDimension(w, h);
		if (mVisibleItems > 0 && h > 0) {
			mItemHeight = h / mVisibleItems;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAdapter == null || mAdapter.getCount() == 0 || mItemHeight == 0) {
			return;
		}
		for (int i = -1; i <= mVisibleItems; i++) {
			int index = mCurrentItem + i - (mVisibleItems - 1) / 2;
			if (!mCyclic && (index < 0 || index >= mAdapter.getCount())) {
				continue;
			}
			View item = getItemView(normalize(index));
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), mItemHeight);
			canvas.save();
			canvas.translate(0, i * mItemHeight + mOffset);
			item.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			mOffset += y - mLastScrollY;
			mLastScrollY = y;
			// each full item passed moves the current item back by one, so the reel runs down
			while (mItemHeight > 0 && mOffset >= mItemHeight) {
				mOffset -= mItemHeight;
				mCurrentItem = normalize(mCurrentItem - 1);
			}
			if (mScroller.isFinished()) {
				mOffset = 0;
			}
			postInvalidate();
		}
	}
}
