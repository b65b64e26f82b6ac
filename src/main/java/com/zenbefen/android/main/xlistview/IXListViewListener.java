package com.zenbefen.android.main.xlistview;

/**
 * Called by XListView when the header is pulled down and released (refresh) and when the footer
 * asks for more rows.
 */
public interface IXListViewListener {

	void onRefresh();

	void onLoadMore();
}
