package com.zenbefen.android.main.viewstyle;

import com.zenbefen.android.main.xlistview.DataListView;

/**
 * Loads the rows of a list page. isRefresh is true for the first load, a pull-down refresh and a
 * retry, and false when the next rows are wanted.
 */
public interface DataLoadListener {

	void onLoadMore(DataListView listView, boolean isRefresh);
}
