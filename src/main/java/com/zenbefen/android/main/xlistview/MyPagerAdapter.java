package com.zenbefen.android.main.xlistview;

import android.view.View;

import java.util.List;

/**
 * The same pager adapter as com.zenbefen.android.main.adapter.MyPagerAdapter, under the name
 * the live screens import.
 */
public class MyPagerAdapter extends com.zenbefen.android.main.adapter.MyPagerAdapter {

	public MyPagerAdapter(List<View> views) {
		super(views);
	}
}
