/*
 * Builds a horizontally scrolling strip of tabs with an underline cursor, which can be kept in
 * step with a TabPagerView. When a RelativeLayout child is added, the hierarchy listener takes its
 * view with id cursor and inserts a LinearLayout at index 1 to hold the tab views, so that child
 * must exist before setTags runs. setTags stores the list and rebuilds every tab through
 * initTagCallback, sizing each tab by weight or by wrap content. Tab clicks switch the pager and
 * notify pageSelectListener. The pager calls back into move while scrolling and into
 * updatePosition on selection, which tracks the selected index in postion and recentres the strip.
 */
package com.obdelin.pager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签容器
 */
public class TabLayout extends HorizontalScrollView implements
		ViewGroup.OnHierarchyChangeListener {

	private List<View> tagViews = new ArrayList<View>();

	public static final int SHOW_BY_WEIGHT = 1;
	public static final int SHOW_BY_SCOLL = 2;

	/**
	 * Starts in scroll mode; initTags can overwrite it with SHOW_BY_WEIGHT, and that choice stays
	 * for later setTags calls until setShowType is called again.
	 */
	private int SHOW_TYPE = SHOW_BY_SCOLL;

	private int DEFAULT_COUNT = 5;

	/**
	 * Used only in weight mode: once there are more tags than this, each tag gets the screen width
	 * divided by maxCount, so the strip scrolls.
	 */
	private int maxCount = DEFAULT_COUNT;

	private ColorStateList tabStateList;

	/** 滚动内容容器 */
	private LinearLayout mTagsContainer;

	private List<TabData> tags;
	private int tagSize = 0;
	private int itemWidth = 0;

	/**
	 * 标签高度
	 */
	private int tagHeight = 35;
	private float textSize = 15;

	/** 游标的容器RL */
	private RelativeLayout mContainer;
	/** 游标View */
	private View mCursorView;

	/**
	 * item的layout
	 */
	private InitTagCallback initTagCallback;

	private DisplayMetrics dm;
	private TabPagerView tagPagerView;

	public void setTagPagerView(TabPagerView tagPagerView) {
		this.tagPagerView = tagPagerView;
	}

	public View getCursorView() {
		return mCursorView;
	}

	public void setTabStateList(ColorStateList tabStateList) {
		this.tabStateList = tabStateList;
	}

	public void setInitTagCallback(InitTagCallback initTagCallback) {
		this.initTagCallback = initTagCallback;
	}

	/**
	 * The layout's root must be a TextView. textSize and tabStateList are read when each tab is
	 * built, so set them before setTags.
	 */
	public void setTagItemLayout(final int testViewId) {
		initTagCallback = new InitTagCallback() {

			@Override
			public View getView(int position, TabData bean) {
				TextView textView = (TextView) LayoutInflater.from(
						getContext()).inflate(testViewId, null);
				textView.setText(bean.getTitle());
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				if (tabStateList != null) {
					textView.setTextColor(tabStateList);
				}
				return textView;
			}
		};
	}

	public void setShowType(int showType) {
		SHOW_TYPE = showType;
	}

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOnHierarchyChangeListener(this);
		dm = getResources().getDisplayMetrics();
	}

	/**
	 * 设置标签列表
	 * 
	 * @param tags
	 */
	public void setTags(List<TabData> tags) {
		// A null or empty list is rejected because initTags divides the screen width by the tag
		// count and selects tab 0.
		if (tags == null || tags.size() == 0) {
			throw new RuntimeException("标签数不能为0");
		}
		this.tags = tags;
		tagSize = tags.size();
		initTags();
	}

	/**
	 * 设置标签列表
	 * 
	 * @param tags
	 * @param titleLayout
	 */
	public void setTags(List<TabData> tags, int titleLayout) {
		if (tags == null || tags.size() == 0) {
			throw new RuntimeException("标签数不能为0");
		}
		this.tags = tags;
		tagSize = tags.size();

		// Adding the inflated RelativeLayout fires onChildViewAdded, which creates mTagsContainer
		// and finds the cursor before initTags uses them; the layout root must be a RelativeLayout
		// for the cast.
		RelativeLayout titleView = (RelativeLayout) LayoutInflater.from(
				getContext()).inflate(titleLayout, null);
		addView(titleView);
		initTags();
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	private void initTags() {

		// Fewer than four tags always use weight mode, so a few tabs fill the screen width.
		if (tags.size() < 4) {
			SHOW_TYPE = SHOW_BY_WEIGHT;
		}

		if (SHOW_TYPE == SHOW_BY_SCOLL) {
			itemWidth = RadioGroup.LayoutParams.WRAP_CONTENT;
		} else if (SHOW_TYPE == SHOW_BY_WEIGHT) {
			if (tags.size() > maxCount) {
				// Example: on a 1080 px wide screen, 8 tags with maxCount 5 give 216 px per tab; 3
				// tags would give 360 px each.
				itemWidth = dm.widthPixels / maxCount;
			} else {
				itemWidth = dm.widthPixels / tags.size();
			}
		}

		mTagsContainer.removeAllViews();
		tagViews.clear();
		// Reset so that updatePosition deselects an index that exists in the rebuilt tagViews.
		postion = 0;

		if (initTagCallback == null) {
			setTagItemLayout(R.layout.default_tag_item_layout);
		}

		for (int i = 0; i < tags.size(); i++) {
			final View tagView = initTagCallback.getView(i, tags.get(i));
			mTagsContainer.addView(tagView, i);
			// Each tab takes this view's own layout height; in scroll mode itemWidth is
			// WRAP_CONTENT, which is negative, so the inflated width is kept.
			tagView.getLayoutParams().height = getLayoutParams().height;
			if (itemWidth > 0) {
				tagView.getLayoutParams().width = itemWidth;
			}
			tagViews.add(tagView);
			// The index stored as the view tag is read back in the click listener to tell which
			// tab was clicked.
			tagView.setTag(i);

			tagView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int tPostion = Integer.parseInt(v.getTag() + "");
					// With a pager, setCurrentItem leads to onPageSelected, which updates the
					// selection; without one, only the listener is told.
					if (tagPagerView != null) {
						tagPagerView.getViewPager()
								.setCurrentItem(tPostion, true);
					}

					if (pageSelectListener != null) {
						pageSelectListener.onPageSelect(tPostion);
					}

				}
			});
		}

		// Cached for move, which changes its width and leftMargin in place.
		lpCursor = (RelativeLayout.LayoutParams) mCursorView.getLayoutParams();

		if (tags != null && tags.size() > 0) {
			// Delayed so the items have been laid out; updatePosition and move read their width and
			// left. With a pager, its onPageSelected selects the first tab (updatePosition) once.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (tagPagerView != null) {
						tagPagerView.onPageSelected(0);
						move(0, 0f);
					} else {
						updatePosition(0, true);
					}
				}
			}, 10);

		}

	}

	RelativeLayout.LayoutParams lpCursor;

	/**
	 * Places the cursor under the tab at currentPosition, blending toward the next tab by
	 * currentPositionOffset (0 to 1). Example: the current tab spans 0–200 and the next spans
	 * 200–400; an offset of 0.25 gives left 50 and right 250, so the cursor is 200 wide at margin
	 * 50. An offset of 0, or the last tab, uses the current tab's bounds alone.
	 */
	public void move(int currentPosition, float currentPositionOffset) {
		View currentTab = mTagsContainer.getChildAt(currentPosition);
		if (currentTab != null) {
			float lineLeft = currentTab.getLeft();
			float lineRight = currentTab.getRight();
			if (currentPositionOffset > 0f
					&& currentPosition < tagSize - 1) {
				View nextTab = mTagsContainer.getChildAt(currentPosition + 1);
				final float nextTabLeft = nextTab.getLeft();
				final float nextTabRight = nextTab.getRight();
				lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset)
						* lineLeft);
				lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset)
						* lineRight);
			}
			lpCursor.width = (int) (lineRight - lineLeft);
			lpCursor.leftMargin = (int) lineLeft;
			mCursorView.setLayoutParams(lpCursor);
			mCursorView.invalidate();
		}
	}

	private int postion = 0;

	public int getPostion() {
		return postion;
	}

	public int getSize() {
		return tagSize;
	}

	/**
	 * Moves the selected state from the previous index to pos, optionally sizes the cursor to the
	 * new tab, then scrolls the strip so that the tab's centre meets the screen centre. pos must
	 * be a valid index into tagViews.
	 */
	public void updatePosition(int pos, boolean widthUnderline) {
		View vNext = tagViews.get(pos);
		View vCur = tagViews.get(postion);

		vCur.setSelected(false);
		vNext.setSelected(true);

		if (widthUnderline) {
			int width = vNext.getWidth();
			int posNext = vNext.getLeft();
			lpCursor = (RelativeLayout.LayoutParams) mCursorView.getLayoutParams();
			lpCursor.width = width;
			lpCursor.leftMargin = posNext;
			mCursorView.setLayoutParams(lpCursor);
			mCursorView.invalidate();
		}
		postion = pos;

		int[] location = new int[2];
		vNext.getLocationOnScreen(location);
		// Example: on a 1080 px screen, a tab at x 900 that is 100 wide has its centre at 950, so
		// the strip scrolls by 900 - 540 + 50 = 410.
		if (location[0] + vNext.getWidth() / 2 != dm.widthPixels / 2) {
			smoothScrollBy(location[0] - dm.widthPixels / 2+vNext.getWidth() / 2, 0);
		}

		// Cleared on each selection and set only when the tab's tag is a TagBean with a non-empty
		// link, which is then opened.
		setOutLink(false);
		if (tags.get(pos).getTag() instanceof TagBean) {
			TagBean bean = (TagBean) tags.get(pos).getTag();

			if (!TextUtils.isEmpty(bean.getLinkUrl())) {
				setOutLink(true);
				ConfigureUtils.gotoDetail(getContext(), "", "", "",
						bean.getLinkUrl());
			}
		}

	}


	public interface InitTagCallback {
		public View getView(int position, TabData bean);
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		// Only a RelativeLayout direct child becomes the cursor container; it must contain a view
		// with id cursor.
		if (child instanceof RelativeLayout) {
			initTagView((RelativeLayout) child);
		}
	}

	private void initTagView(RelativeLayout container) {
		mContainer = (RelativeLayout) container;
		mCursorView = mContainer.findViewById(R.id.cursor);
		mTagsContainer = new LinearLayout(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				mContainer.getLayoutParams().width,
				mContainer.getLayoutParams().height);
		lp.gravity = Gravity.CENTER;
		mTagsContainer.setLayoutParams(lp);
		// Index 1 needs the container to already hold at least one child; the tabs go after it in
		// drawing order.
		mContainer.addView(mTagsContainer, 1);
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {

	}

	private OnPageSelectListener pageSelectListener;

	public void setPageSelectListener(OnPageSelectListener pageSelectListener) {
		this.pageSelectListener = pageSelectListener;
	}

	/**
	 * Acts like a tab click for any index; without a pager, the selected state is not changed
	 * here.
	 */
	public void setCurrentIndex(int index) {
		if (tagPagerView != null) {
			tagPagerView.getViewPager().setCurrentItem(index, true);
		}

		if (pageSelectListener != null) {
			pageSelectListener.onPageSelect(index);
		}
	}

	private boolean isOutLink;

	public boolean isOutLink() {
		return isOutLink;
	}

	public void setOutLink(boolean isOutLink) {
		this.isOutLink = isOutLink;
	}

	public int getTagHeight() {
		return tagHeight;
	}

	public void setTagHeight(int tagHeight) {
		this.tagHeight = tagHeight;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

}
