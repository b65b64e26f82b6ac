/*
 * Drives a multi-column XMultiColumnListView with the same load cycle as ListViewLayout, but has
 * only a loading panel, a failure panel and an empty text view. List events, firstLoad and taps on
 * the failure panel go to DataLoadListener.onLoadMore, with true for a fresh load and false for
 * the next page. showData and showFailure switch the panels and stop the spinners 200 ms later.
 * Both read the adapter, so setAdapter must be called before any load finishes.
 */
package com.zenbefen.android.main.xlistview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.obdelin.pager.TabData;

public class WaterFallViewLayout extends LinearLayout implements IXListViewListener,DataListView{
	private View headerView;
	private XMultiColumnListView listView;
	public DataListAdapter adapter;
	
	private TextView emptyView;//空布局

	private Handler mHandler = new Handler();

	private int index;
	private DataLoadListener listLoadCall;

	private View view;
	
	/**
	 * Set by firstLoad unless isLocal, so only local lists load again on later firstLoad calls.
	 */
	private boolean isLoad = false;
	private boolean isLocal;
	
	private LinearLayout mRequestLayout;//请求数据布局
	private LinearLayout mFailureLayout;//请求数据失败布局
	
	private TabData tabData;
	

	public WaterFallViewLayout(Context context, AttributeSet attrs,int topMargin,int bottomMargin) {
		super(context, attrs);
		view = LayoutInflater.from(context).inflate(R.layout.x_multicolumnlist_layout, null);
		listView = (XMultiColumnListView)view.findViewById(R.id.list_view);
		listView.init(topMargin, bottomMargin);
		emptyView=(TextView)view.findViewById(R.id.emptyView);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setVisibility(View.GONE);
		
		mRequestLayout = (LinearLayout)view.findViewById(R.id.request_layout);
		mFailureLayout = (LinearLayout)view.findViewById(R.id.loading_failure_layout);
		
		// A tap on the failure panel shows the loading panel and asks for a fresh load 500 ms
		// later. This relies on setListLoadCall having been called.
		mFailureLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				listView.setVisibility(View.GONE);
				mFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						listLoadCall.onLoadMore(WaterFallViewLayout.this, true);
					}
				}, 500);
				
			}
		});
		
		addView(view);
	}
	
	@Override
	public void setColumnCount(int num){
		// Forwards to the list's column count, while ListViewLayout ignores this call.
		listView.setColumnNum(num);
	}
	
	@Override
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	@Override
	public boolean isLocal() {
		return isLocal;
	}
	@Override
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	public void setEmptyImage(int id){
		emptyView.setBackgroundResource(id);
	}
	public void setEmptyText(String text){
		// Unlike ListViewLayout, setting the text leaves pull-to-load-more as it was.
		emptyView.setText(text);
	}
	
	public View getHeaderView() {
		return headerView;
	}

	/**
	 * Each call adds another header, and only the last one is kept for removeHeaderView.
	 */
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
		getListView().addHeaderView(headerView);
	}
	
	public void removeHeaderView(){
		if(headerView!=null){
			getListView().removeHeaderView(headerView);			
		}
	}
	public void setScrollListener(PauseOnScrollListener onScrollListener){
		
	}
	
	public XMultiColumnListView getListView(){
		return listView;
	}
	public LinearLayout getmRequestLayout() {
		return mRequestLayout;
	}
	public LinearLayout getmFailureLayout() {
		return mFailureLayout;
	}
	public DataListAdapter getAdapter() {
		return adapter;
	}
	public void setAdapter(DataListAdapter adapter){
		this.adapter=adapter;
		listView.setAdapter(adapter);
		adapter.setListView(WaterFallViewLayout.this);
	}
	public void setListLoadCall(DataLoadListener listLoadCall) {
		this.listLoadCall=listLoadCall;
	}
	public void firstLoad(){
		if(this.listLoadCall!=null&&!isLoad){
			// Example: a non-local layout loads on the first call only, while a local one loads on
			// every call.
			if(!isLocal)isLoad=true;
			listLoadCall.onLoadMore(WaterFallViewLayout.this,true);
		}
	}
	@Override
	public void onRefresh() {
		if(listLoadCall!=null){
			listLoadCall.onLoadMore(WaterFallViewLayout.this, true);
		}
	}
	@Override
	public void onLoadMore() {
		if(listLoadCall!=null){
			listLoadCall.onLoadMore(WaterFallViewLayout.this, false);
		}
	}
	public void updateRefreshTime(String time){
		listView.setRefreshTime(time);
	}
	public void updateRefreshTime(){
		listView.setRefreshTime(System.currentTimeMillis()+"");
	}
	
	public void showFailure() {
		// Spinners stop 200 ms later. The failure panel is shown only when the adapter has no
		// rows, so rows already loaded stay visible.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}, 200);
		
		mRequestLayout.setVisibility(View.GONE);
		if (adapter.getCount() == 0)
			mFailureLayout.setVisibility(View.VISIBLE);
	}

	public View getView() {
		return this;
	}

	@Override
	public void showData(final boolean flag) {
		mRequestLayout.setVisibility(View.GONE);
		mFailureLayout.setVisibility(View.GONE);
		
		// Unlike ListViewLayout, a header does not keep an empty list visible; the empty text view
		// is shown instead.
		if(adapter.isEmpty()){
			showEmpty();
		}else{
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
		// flag true means the load was a refresh, so the pull-to-refresh spinner stops as well.
		// The load-more footer stops in every case.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (flag) {
					listView.stopRefresh();
				}
				listView.stopLoadMore();
			}
		}, 200);
		
	}
	public void showEmpty(){
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	public void showRefreshProgress(final int count) {
		listView.showRefreshProgress(count);
	}
	
	public void setRefreshTime(String time) {
		listView.setRefreshTime(time);
	}

	public void setPullLoadEnable(boolean state) {
		listView.setPullLoadEnable(state);
	}
	@Override
	public void setTabData(TabData mTabData) {
		this.tabData=mTabData;
	}
	@Override
	public TabData getTab(){
		return tabData;
	}
}
