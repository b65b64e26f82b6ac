// Stand-in for the pull-to-refresh library's ViewPager: a plain support ViewPager that PullToRefreshViewPager wraps.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PTRViewPager extends ViewPager {
	public PTRViewPager(Context context) {
		super(context);
	}

	public PTRViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
