// Stand-in for the pull-to-refresh library's pager: a real ViewPager pulled past its first page to refresh or past its last to load more.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

public class PullToRefreshViewPager extends PullToRefreshBase<PTRViewPager> {

	public PullToRefreshViewPager(Context context) {
		super(context);
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected PTRViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return new PTRViewPager(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		PagerAdapter adapter = getRefreshableView().getAdapter();
		return adapter == null || getRefreshableView().getCurrentItem() >= adapter.getCount() - 1;
	}

	@Override
	protected boolean isHorizontal() {
		return true;
	}
}
