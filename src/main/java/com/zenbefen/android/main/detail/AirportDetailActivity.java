/*
 * A screen listing domestic departures and arrivals in two tabs of an AirportDataList. onCreate
 * builds the layout and styles the tab bar. onStart schedules loadTab after a short delay until
 * data has been shown, and loadTab sets the tabs and hides the request and failure views. The list
 * calls back into onLoadMore for refresh and paging, which first fills an empty list from the
 * database cache. Unless the list is local, it then fetches a page from the module API, caches
 * refresh responses and appends the parsed ItemBeans.
 */
package com.zenbefen.android.main.detail;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.BeanUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.AirportDataList;
import com.zenbefen.android.main.viewstyle.BaseDataList;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirportDetailActivity extends BaseSimpleActivity implements DataLoadListener {
	private BaseDataList dataView;
	/**
	 * Set in onLoadMore's finally block once a network response is handled; until then each
	 * onStart reloads the tabs.
	 */
	private boolean dataIsInView = false;
	private String title;
	/**
	 * Taken from the last response's "total" field; it decides whether pull-to-load stays enabled.
	 */
	private int total;// 总数
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RelativeLayout mContentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);

		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		dataView = new AirportDataList(AirportDetailActivity.this, true, "air");
		title = getIntent().getStringExtra("title");
		
		// Registers this activity so the list calls onLoadMore for refreshes and further pages.
		dataView.setDataLoadListener(this);
		dataView.enableTabBar(true);		
		
		ImageView cursor_underline = (ImageView) dataView.getTagLayout().getCursorView().findViewById(R.id.cursor_underline);
		cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(null));
		cursor_underline.setImageDrawable(null);
		dataView.getTagLayout().setTabStateList(ConfigureUtils.getTabTextColor(null));
		// Inserted at index 0 so the list is drawn beneath the request and failure layouts in the
		// RelativeLayout.
		mContentView.addView(dataView.getView(), 0);

		setContentView(mContentView, false);
		// init reads title, so the intent extra must be fetched first, as it is above.
		init();
		setListener();
	}
	
	protected void setListener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			// Tapping the failure view reloads the tabs; loadTab hides both layouts set here.
			public void onClick(View arg0) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadTab();
			}
		});
	}


	@Override
	public void onStart() {
		super.onStart();

		if (!dataIsInView) {
			mLoadingFailureLayout.setVisibility(View.GONE);

		}

		if (!dataIsInView) {
			// The tabs load 500 ms after start, and only while no data has been shown yet.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadTab();
				}
			} ,500);
		}

		if (dataView != null) {
			// The list is reinitialised on every start, including returns to this screen.
			dataView.reinit();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		if (dataView != null) {
			dataView.destory();
		}
	};

	

	private void init() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		// Falls back to a fixed title when the intent carries no "title" extra.
		actionBar.setTitle(TextUtils.isEmpty(title) ? "航班查询" : title);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		
	}
	
	public void loadTab() {
		List<TabData> list = new ArrayList<TabData>();
		// Both tabs share the id "0"; onLoadMore tells them apart by title.
		list.add(new TabData("国内出发", "0"));
		list.add(new TabData("国内到达", "0"));
		dataView.setTabs(list);
		dataView.show(false);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Filled by BeanUtils.parseBeanFromJson from each object in the response's "data" array.
	 */
	public class ItemBean{
		public String 	FlightNo ;//航班号/* "ZH9844"  */
		public String 	DepartAirportCode ;//起飞城市/* "LCH"  */
		public String 	PlanDepartTime ;//计划起飞时间/* 2013-01-14 22:35:00	 */
		public String 	EstimateArriveTime ;//预计到达时间/* "2013-01-14 22:35:00"  */
		public String 	ArriveAirportCode ;//降落城市/* "LCH"  */
		public String 	PlanArriveTime ;//计划降落时间/* "2013-01-14 22:35:00"  */
		public String 	ActualArriveTime ;//实际降落时间/* "2013-01-14 22:35:00"  */
		public String 	StatusRemark ;//航班状态/* "起飞"  */
		public String 	StatusRemarkColor ;//航班状态字体颜色/* #c63a3a  */
		public String 	passedFontColor ;//航班行字体颜色/* #817f7f */
	}
	
		
	
	@Override
	public void left2Right() {
		
	}
	
	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		
		final DataListAdapter adapter = xListLayout.getAdapter();		
		if (adapter == null){
			return;
		}
		
		// The offset is 0 on refresh, otherwise the current item count; e.g. with 40 items loaded,
		// load-more requests count=20&offset=40.
		int temp = 0;
		if (!isRefresh) {
			temp = adapter.getCount();
		}
		TabData tab = xListLayout.getTab();
		String apiKey = "";
		// The first tab's title selects the depart query, and any other title selects the arrive
		// query.
		if(tab.getTitle().equals("国内出发")){
			apiKey="airport_depart_query";
		}else{
			apiKey="airport_arrive_query";
		}	
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_chuxing", apiKey, "");
		
		
		url +="&count=" + 20;
		url +="&offset=" + temp;
		// The cache is consulted only when refreshing an empty list; its key is the full URL,
		// which is the same one used when saving below.
		if (isRefresh && xListLayout.getAdapter().isEmpty()) {
			DBListBean dbList = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (dbList != null) {
				ArrayList<ItemBean> newItems = new ArrayList<ItemBean>();
				
				JSONArray array;
				try {
					array = new JSONArray(dbList.getData()).getJSONObject(0).getJSONArray("data");
					
					for (int i = 0; i < array.length(); i++) {
						ItemBean data = new ItemBean();
						BeanUtils.parseBeanFromJson(data,array.getJSONObject(i));
						newItems.add(data);
					}
					adapter.clearData();
					xListLayout.showRefreshProgress((int) (60* Variable.DESITY));
					xListLayout.setRefreshTime(dbList.getSave_time());
					adapter.appendData(newItems);
					xListLayout.showData(false);
				} catch (JSONException e) {

				}
			}
		}
		// Local lists show only what is cached and skip the network request.
		if (!xListLayout.isLocal()) {
			fh.get(url, new AjaxCallBack<String>() {
				// On network failure the list shows its failure state and the error message is
				// displayed.
				public void onFailure(Throwable t, String strMsg, String url) {
					xListLayout.showFailure();
					ValidateHelper.showFailureError(mActivity, strMsg);
				};

				public void onSuccess(String t, String url) {
					try {
						if (!ValidateHelper.isValidData(mActivity, t)) {
							return;
						}
						// The response is a JSON array whose first object holds "total" and
						// "data".
						JSONObject jsonObject = new JSONArray(t).getJSONObject(0);
												
						if(jsonObject==null){
							return ;
						}
						String total_ = JsonUtil.parseJsonBykey(jsonObject, "total");
						// total changes only when the field is present; a non-numeric value throws
						// and is swallowed by the catch below.
						if (!Util.isEmpty(total_)) {
							total = Integer.parseInt(total_);
						}
						if (isRefresh) {
							// Only refresh responses are cached, under the same URL used for
							// lookup above.
							Util.save(fdb, DBListBean.class, t, url);
						}
						
						ArrayList<ItemBean> newItems = new ArrayList<ItemBean>();
						
						JSONArray array = new JSONArray(t).getJSONObject(0).getJSONArray("data");
						
						for (int i = 0; i < array.length(); i++) {
							ItemBean data = new ItemBean();
							BeanUtils.parseBeanFromJson(data,array.getJSONObject(i));
							newItems.add(data);
						}
						
						// An empty page on load-more shows a "no more data" toast; an empty
						// refresh leaves the existing items untouched.
						if (newItems.size() == 0) {
							if (!isRefresh) {
								CustomToast.showToast(mContext, "没有更多数据");
							}
						} else {

							if (isRefresh) {
								adapter.clearData();
								xListLayout.updateRefreshTime();
							}
							adapter.appendData(newItems);
						}
						// e.g. total 45 with 40 items keeps loading enabled; once 45 are shown it
						// is disabled.
						xListLayout.setPullLoadEnable(adapter.getCount() < total ? true : false);
					} catch (Exception e) {
					} finally {
						// always leave the list in its loaded state
						dataIsInView = true;
						xListLayout.showData(true);
					}
				};
			});
		}

	}
	
	
	
}
