/*
 * Lists bike data for one region, given by the region_id and region_name extras, in a two-tab
 * BikeDataList. onCreate builds the list view without loading anything. While dataIsInView is
 * false, onStart posts loadTab half a second later, and loadTab installs the tabs. onLoadMore, the
 * DataLoadListener callback registered on the list, picks the endpoint and adapter type from the
 * tab's tag, shows a cached first page if the list is empty, then requests a page and appends it.
 * dataIsInView turns true after the first response, so later starts only reinitialise the list.
 */
package com.zenbefen.android.main.bike;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.BikeBean;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.BaseDataList;
import com.zenbefen.android.main.viewstyle.BikeDataList;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class BikeRegionDetailActivity extends BaseSimpleActivity implements DataLoadListener, ModuleBackEvent {

	/**
	 * Set true in onLoadMore's finally after any successful response, valid or not; while false,
	 * each onStart schedules loadTab again.
	 */
	private boolean dataIsInView = false;
	private LinearLayout mBikeListMapLayout;
	private BaseDataList dataView;
	private ArrayList<String> tag_list;
	private ModuleData moduleData;
	private String region_id = "";
	private String region_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		region_id = getIntent().getStringExtra("region_id");
		region_name = getIntent().getStringExtra("region_name");
		// Static module data from BikeFragment; it supplies the list background, tab colours and
		// the sign used in every request URL.
		moduleData = BikeFragment.moduleData;
		initActionBar();
		RelativeLayout mContentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_layout, null);
		setContentView(mContentView, false);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		mBikeListMapLayout = new LinearLayout(mContext);
		mBikeListMapLayout.setOrientation(LinearLayout.VERTICAL);
		mBikeListMapLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mContentView.addView(mBikeListMapLayout, 0);

		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		dataView = new BikeDataList(mContext,true);
		dataView.getTagLayout().setShowType(1);
		dataView.setDataLoadListener(this);
		dataView.enableTabBar(true);
		dataView.getView().setBackgroundColor(moduleData.getListBackground());
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		ImageView cursor_underline = (ImageView) dataView.getTagLayout().getCursorView().findViewById(R.id.cursor_underline);
		cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(moduleData));
		cursor_underline.setImageDrawable(null);
		dataView.getTagLayout().setTabStateList(ConfigureUtils.getTabTextColor(moduleData));
		mBikeListMapLayout.addView(dataView.getView(), 0);
		dataView.getTagLayout().setTabStateList(ConfigureUtils.getTabTextColor(moduleData));
		dataIsInView = false;
		setListener();
	}

	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle(region_name);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			left2Right();
			break;
		default:
			break;
		}
	}

	@Override
	public void back() {
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (!dataIsInView) {
			// Shows the loading layout first, then runs loadTab after 500 ms through a Handler
			// created here in onStart.
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadTab();
				}
			}, 500);
		}
		// reinit runs on every start, including the first.
		if (dataView != null) {
			dataView.reinit();
		}
	}

	protected void setListener() {
		// Retry reloads the tabs and swaps the failure layout for the loading one.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTab();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		final DataListAdapter adapter = xListLayout.getAdapter();
		if (adapter != null) {
			// Refresh restarts at offset 0; loading more uses the count already shown, e.g. 20
			// rows loaded sends offset=20.
			int offset = 0;
			if (!isRefresh) {
				offset = adapter.getCount();
			}
			TabData t = xListLayout.getTab();
			String url = "";
			// The tab tag picks both the endpoint and the adapter type: the first tag lists
			// stations with type 0, the second lists notices with type 2; any other tag leaves url
			// empty.
			if ("离我最近".equals(t.getTag())) {
				url = ConfigureUtils.getModuleDataUrl("moduleapi_" + BikeFragment.moduleData.getSign(),"get_station", "")+"&baidu_latitude="+BikeFragment.BIKE_LAT+"&baidu_longitude="+BikeFragment.BIKE_LNG+"&offset="+offset+"&region_id="+region_id;
				dataView.setListAdapterType(0);
			}else if ("站点公告".equals(t.getTag())) {
				url = ConfigureUtils.getModuleDataUrl("moduleapi_" + BikeFragment.moduleData.getSign(),"get_notice", "")+"&baidu_latitude="+BikeFragment.BIKE_LAT+"&baidu_longitude="+BikeFragment.BIKE_LNG+"&offset="+offset+"&region_id="+region_id;
				dataView.setListAdapterType(2);
			}
			if (isRefresh) {
				// Only an empty list on refresh gets the cached page, looked up by the same URL
				// that onSuccess saves under, so rows appear before the network replies.
				if(adapter.isEmpty()) {
					final DBListBean dbBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
					if (dbBean != null) {
						ArrayList<BikeBean> items = JsonUtil.getBikeList(dbBean.getData());
						adapter.clearData();
						xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
						xListLayout.setRefreshTime(dbBean.getSave_time());
						adapter.appendData(items);
						xListLayout.showData(false);
					}
				}
			}
			fh.get(url,new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t, String url) {
							try {
								 if (ValidateHelper.isValidData(mActivity,t)) {
									if (isRefresh) {
										// Only refresh responses, that is first pages, are cached.
										Util.save(fdb, DBListBean.class, t, url);
									}
									ArrayList<BikeBean> items = JsonUtil.getBikeList(t);
									// An empty page on refresh keeps the rows already shown; on
									// load-more it only shows a toast.
									if(items.size()==0){
										if(!isRefresh){
											CustomToast.showToast(mContext, "没有更多数据");
										}
									}else{
										if(isRefresh){
											adapter.clearData();
											xListLayout.updateRefreshTime();
										}
										adapter.appendData(items);
									}
									// A full page of 20 or more keeps load-more enabled; a page of
									// 13 means the end was reached and disables it.
									xListLayout.setPullLoadEnable(items.size() < 20 ? false : true);
							   }
							} catch (Exception e) {
							} finally {
								// Runs even for invalid data or a parse error, so the list leaves
								// its loading state and onStart stops rescheduling loadTab.
								dataIsInView = true;
								xListLayout.showData(true);
							}
						}
		
						@Override
						public void onFailure(Throwable t, String strMsg, String url) {
							// A failure shows the list's own failure state and leaves dataIsInView
							// unchanged.
							xListLayout.showFailure();
							ValidateHelper.showFailureError(mActivity,strMsg);
						}
					});
		}
	}

	/**
	 * Each TabData uses the tag text for both of its fields, and onLoadMore matches on that tag,
	 * so the strings here and there must agree.
	 */
	public void loadTab() {
		tag_list = new ArrayList<String>();
		tag_list.add("离我最近");
		tag_list.add("站点公告");
		if (tag_list.size() > 0) {
			List<TabData> datas = new ArrayList<TabData>();
			for (int i = 0; i < tag_list.size(); i++) {
				datas.add(new TabData(tag_list.get(i), tag_list.get(i)));
			}
			dataView.setTabs(datas);
		}
		// Once the tabs are set, the activity's loading and failure layouts are hidden; later
		// request failures go through the list's showFailure.
		dataView.show(true);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}
}
