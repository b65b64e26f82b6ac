/*
 * Shows a two-tab flight list, one tab for departures and one for arrivals, through an
 * AirportDataList that calls back into onLoadMore for every refresh or page. onStart builds the
 * tabs through loadTab after a short delay until a network response has been handled, and a tap on
 * the failure layout rebuilds them. onLoadMore picks the departure or arrival query from the tab
 * title and adds page size and offset. On a refresh of an empty list it first shows the cached
 * first page, then requests the network page, parses its items into ItemBean rows and updates the
 * adapter, the total and the pull-to-load flag.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.obdelin.pager.TabData;
import com.zenbefen.android.main.viewstyle.AirportDataList;
import com.zenbefen.android.main.viewstyle.BaseDataList;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.util.BeanUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class AirportQuickDetailActivity extends BaseSimpleActivity implements DataLoadListener {
	/**
	 * List wrapper that owns the tab bar; created in onCreate and released in onDestroy.
	 */
	private BaseDataList dataView;
	/**
	 * URL of the latest onLoadMore call, also used as the key under which refreshed results are
	 * saved and cached pages are looked up.
	 */
	String url = "";
	private String title;
	/**
	 * Total item count from the latest response that carried one; stays 0 until then and is
	 * compared with the adapter count to decide whether more pages may load.
	 */
	private int total;
	/**
	 * Set in the response's finally block, so later onStart calls stop rebuilding the tabs once
	 * any response has been handled.
	 */
	private boolean dataIsInView = false;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		RelativeLayout mContentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground","#ffffff"));
		
		initBaseViews(mContentView);
		dataView = new AirportDataList(AirportQuickDetailActivity.this, true, "airquick");
		title = bundle.getString("title");
		dataView.setDataLoadListener(this);
		dataView.enableTabBar(true);
		// 修改TAB的样式
		ImageView cursor_underline = (ImageView) dataView.getTagLayout().getCursorView().findViewById(R.id.cursor_underline);
		cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(null));
        cursor_underline.setImageDrawable(null);
		mContentView.addView(dataView.getView(), 0);
		setContentView(mContentView, false);
		// Falls back to a fixed title when the bundle has no title or an empty one.
		actionBar.setTitle(TextUtils.isEmpty(title) ? "航班查询" : title);
		setListener();
	}
	
	protected void setListener(){
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// loadTab hides both the request and failure layouts, so the request layout is
				// shown again after it returns.
				loadTab();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Until a response has been handled, the tabs are built 500 ms later through a Handler on
		// the current thread; reinit runs on every start either way.
		if(!dataIsInView) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadTab();
				}
			}, 500);
		}
		if (dataView != null) {
			dataView.reinit();
		}
	}
	
	@Override
	public void left2Right() {
	}

	@Override
	public void onLoadMore(DataListView mListView, boolean isRefresh) {
		// Nothing happens when the list has no adapter yet.
		DataListAdapter adapter = (DataListAdapter) mListView
				.getAdapter();
		if (adapter != null) {
			int offset = 0;
			// A refresh restarts at offset 0, while loading more continues after the rows held,
			// e.g. 20 rows gives offset=20.
			if (!isRefresh) {
				offset = adapter.getCount();
			}
			TabData tab = mListView.getTab();
			// Only a tab whose title equals the first title set in loadTab uses the departure
			// query; every other tab uses the arrival query, 20 items per page.
			if(tab.getTitle().equals("国内出发")) {
				url = ConfigureUtils.getUrl(api_data, "airport_depart_query")+"&count="+20;
			}else {
				url = ConfigureUtils.getUrl(api_data, "airport_arrive_query")+"&count="+20;
			}
			url += "&offset=" + offset;
			// When refreshing an empty list, the page last saved under this exact URL (offset 0)
			// is shown at once while the network request runs; a parse error leaves the list
			// unchanged.
			if (isRefresh && mListView.getAdapter().isEmpty()) {
				DBListBean dbCache = (DBListBean) Util
						.find(fdb,
								DBListBean.class, url);
				if (dbCache != null) {
					try {
						ArrayList<ItemBean> beanList = new ArrayList<ItemBean>();
						JSONArray dataArray = new JSONArray(dbCache.getData());
						JSONObject jsonObject;
						// Items sit under the data key of the first element of the top-level
						// array; the network branch below reads the same shape.
						jsonObject = dataArray.getJSONObject(0);
						JSONArray jsonItemArray = jsonObject.getJSONArray("data");
						ItemBean itemBean;
						for (int i = 0, len = jsonItemArray.length(); i < len; i++) {
							itemBean = new ItemBean();
							BeanUtils.parseBeanFromJson(itemBean,
									jsonItemArray.getJSONObject(i));
							beanList.add(itemBean);
							itemBean = null;
						}
						adapter.clearData();
						mListView.showRefreshProgress((int) (60 * Variable.DESITY));
						mListView.setRefreshTime(dbCache
								.getSave_time());
						adapter.appendData(beanList);
						mListView.showData(false);
					} catch (JSONException e) {
					}
				}
			}
			
			// Local lists never send a request.
			if (!mListView.isLocal()) {
				mDataRequestUtil.request(url,
						new DataRequestUtil.SuccessResponseListener() {
							@Override
							public void successResponse(String Result) {
								try {
									if(ValidateHelper.isValidData(mActivity,Result)){
										JSONObject jsonobject = new JSONArray(Result).getJSONObject(0);
										if(jsonobject == null) {
											return;
										}
										// total changes only when the response has a non-empty
										// total; otherwise the previous value stays.
										if(!Util.isEmpty(JsonUtil.parseJsonBykey(jsonobject, "total"))) {
											total = Integer.parseInt(JsonUtil.parseJsonBykey(jsonobject, "total"));
										}
										
										if (isRefresh) {
											// Only refreshes are saved, so the cache for a URL
											// holds its first page.
											Util.save(fdb, DBListBean.class, Result, url);
										}
									
										ArrayList<ItemBean> beanList = new ArrayList<ItemBean>();

										JSONArray dataArray = new JSONArray(Result);
										JSONObject jsonObject;
										jsonObject = dataArray.getJSONObject(0);
										JSONArray jsonItemArray = jsonObject.getJSONArray("data");
										
										ItemBean itemBean;
										for (int i = 0, len = jsonItemArray.length(); i < len; i++) {
											itemBean = new ItemBean();
											BeanUtils.parseBeanFromJson(itemBean,
													jsonItemArray.getJSONObject(i));
											beanList.add(itemBean);
											itemBean = null;
										}
										// An empty page on load-more shows a toast; an empty page
										// on refresh keeps the old rows.
										if (beanList.size() == 0) {
											if(!isRefresh){
												CustomToast.showToast(mContext, "没有更多数据", 0);
											}
										}else {
											if (isRefresh) {
												adapter.clearData();
												mListView.updateRefreshTime();
											}
											adapter.appendData(beanList);
										}
										// Pull-to-load is turned off once the adapter holds at
										// least total rows, e.g. 40 rows with total 40.
										mListView.setPullLoadEnable(adapter
												.getCount() >= total ? false : true);
									}
								} catch (Exception e) {
								}finally {
									// Runs whether parsing succeeded or threw, so the list always
									// leaves its loading state.
									dataIsInView = true;
									mListView.showData(true);
								}
							}
						}, new DataRequestUtil.ErrorResponseListener() {

							@Override
							public void errorResponse(String error) {
								mListView.showFailure();
								ValidateHelper.showFailureError(mActivity,error);
							}
						});
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataView != null) {
			dataView.destory();
		}
	}
	
	/**
	 * Sets the two tabs in a fixed order; the first title must match the string checked in
	 * onLoadMore.
	 */
	public void loadTab(){
		List<TabData> tabs = new ArrayList<TabData>();
		tabs.add(new TabData("国内出发", "0"));
		tabs.add(new TabData("国内到达", "0"));
		dataView.setTabs(tabs);
		dataView.show(false);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Row model filled from each item of the data array through BeanUtils.parseBeanFromJson.
	 */
	public class ItemBean {
		public String DepartAirportCode;
		public String ArriveAirportCode;
		public String FlightNo;
		public String PlanDepartTime;
		public String PlanArriveTime;
		public String EstimateArriveTime;
		public String ActualArriveTime;
		public String StatusRemark;
		public String StatusRemarkColor;
		public String passedFontColor;
	}
}
