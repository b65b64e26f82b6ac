package com.zenbefen.android.main.xlistview;

import android.view.View;

import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.obdelin.pager.TabData;

/**
 * A list page (ListViewLayout or WaterFallViewLayout) that loads its rows through a
 * DataLoadListener and shows loading, failure and empty states.
 */
public interface DataListView {

	int getIndex();

	boolean isLocal();

	void setLocal(boolean local);

	DataListAdapter getAdapter();

	void setAdapter(DataListAdapter adapter);

	void setColumnCount(int num);

	void showFailure();

	View getView();

	void showData(boolean isRefresh);

	TabData getTab();

	void setTabData(TabData tabData);

	View getListView();

	View getHeaderView();

	void setHeaderView(View headerView);

	void setListLoadCall(DataLoadListener listLoadCall);

	void setEmptyText(String text);

	void setPullLoadEnable(boolean state);

	void setRefreshTime(String time);

	void updateRefreshTime();

	void showRefreshProgress(int count);

	void firstLoad();
}
