/*
 * Shows a paged list of flight query results for a departure airport code, arrival airport code
 * and date taken from the launching intent. onCreate puts an AirportDataList into the layout and
 * registers this activity as its DataLoadListener. onStart schedules loadTab 500 ms later until
 * data has once been shown; loadTab gives the list two tabs and hides the request and failure
 * layouts. onLoadMore builds the paged query URL and, on refresh of an empty list, first shows the
 * database copy cached under that URL. It then fetches from the network, caches first-page
 * responses and appends the parsed ItemBean rows, and the response's total decides whether pulling
 * for more stays enabled.
 */
package com.zenbefen.android.main.detail;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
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

public class AirportDetailActivity2 extends BaseSimpleActivity implements DataLoadListener {
	private BaseDataList dataView;
	private String depart_aircode;
	private String arrive_aircode;
	private String depart_date;
	/**
	 * Last "total" parsed from a network response, compared with the adapter count to decide
	 * whether more pages can be pulled; it stays 0 until a response carries the key.
	 */
	private int total;
	/**
	 * Set to true in the finally block of every network response, valid or not, so later onStart
	 * calls stop scheduling loadTab.
	 */
	private boolean dataIsInView = false; // dataView 是否在界面中显示
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout mContentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_layout, null);// 加载该布局对象
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);// 设置窗口的背景色
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		dataView = new AirportDataList(this, false, "air2");
		dataView.setDataLoadListener(this);
		dataView.enableTabBar(false);
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		// Inserted at index 0 so it is drawn first, beneath the request and failure layouts that
		// are already children of this RelativeLayout.
		mContentView.addView(dataView.getView(), 0);
		setContentView(mContentView, false);
		title = getIntent().getStringExtra("title");
		// init reads title for the action bar, so title must be assigned before this call.
		init();
		depart_aircode = getIntent().getStringExtra("depart_aircode");
		arrive_aircode = getIntent().getStringExtra("arrive_aircode");
		depart_date = getIntent().getStringExtra("depart_date");
		setListener();
	}

	protected void setListener() {
		// Tapping the failure layout swaps it for the request layout and rebuilds the tabs.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadTab();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// The 500 ms delayed loadTab runs only until the first response has been shown; reinit
		// below runs on every onStart.
		if (!dataIsInView) {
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
	public void onDestroy() {
		super.onDestroy();
		if (dataView != null) {
			dataView.destory();
		}
	}

	/**
	 * 初始化ActionBar
	 * 
	 */
	private void init() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		// A missing or empty "title" extra falls back to the default heading.
		actionBar.setTitle(TextUtils.isEmpty(title) ? "航班查询" : title);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
	}

	public void loadTab() {
		List<TabData> datas = new ArrayList<TabData>();
		datas.add(new TabData("国内出发", "0"));
		datas.add(new TabData("国内到达", "0"));
		dataView.setTabs(datas);
		dataView.show(false);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}

	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		final DataListAdapter adapter = xListLayout.getAdapter();
		if (adapter == null)
			return;
		// Refresh asks from offset 0; loading more uses the rows already shown, e.g. 20 rows gives
		// offset=20 for the next page of up to 20.
		int offset = 0;
		if (!isRefresh) {
			offset = adapter.getCount();
		}
		StringBuilder sb = new StringBuilder(String.valueOf(ConfigureUtils.getModuleDataUrl("moduleapi_chuxing", "airport_query", "")));
		sb.append("&count=").append(20);
		sb.append("&depart_aircode=").append(depart_aircode);
		sb.append("&arrive_aircode=").append(arrive_aircode);
		sb.append("&depart_date=").append(depart_date);
		sb.append("&offset=").append(offset);
		// The full URL, offset included, is also the key for the DBListBean cache read here and
		// written on a refreshed response.
		final String url = sb.toString();

		/*** 离线缓存读取&网络加载 ***/
		// 初次进入程序，读取缓存，显示在界面
		if (isRefresh) {
			// Cached rows are shown only when the list is still empty, so they never replace data
			// already on screen.
			if (xListLayout.getAdapter().isEmpty()) {
				DBListBean dbBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if (dbBean != null) {
					ArrayList<ItemBean> list = new ArrayList<ItemBean>();
					try {
						// The cached text has the same shape as a network response: an array whose
						// first object holds the "data" array; a parse error leaves the list to
						// the network load.
						JSONObject jsonAll = new JSONArray(dbBean.getData()).getJSONObject(0);
						JSONArray arr = jsonAll.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							ItemBean bean = new ItemBean();
							BeanUtils.parseBeanFromJson(bean, arr.getJSONObject(i));
							list.add(bean);
						}
						adapter.clearData();
						xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
						xListLayout.setRefreshTime(dbBean.getSave_time());
						adapter.appendData(list);
						xListLayout.showData(false);
					} catch (JSONException e) {
					}
				}
			}
		}
		if (!xListLayout.isLocal()) // 判断是否要从网络加载
		{
			// Runs after any cached rows are shown, so fresh rows replace them on success.
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
					// A failed request puts the list in its failure state and reports the message.
					xListLayout.showFailure();
					ValidateHelper.showFailureError(mActivity, strMsg);
				}

				@Override
				public void onSuccess(String t, String url) {
					try {
						// Returning here still runs the finally block, so the list is marked as
						// shown even for invalid data.
						if (!ValidateHelper.isValidData(mActivity, t)) {
							return;
						}

						JSONObject dataObject = new JSONArray(t).getJSONObject(0);
						if (dataObject == null) {
							return;
						}
						// total changes only when the key is present and non-empty; a non-numeric
						// value throws, and the catch skips the rest of the parsing.
						if (!Util.isEmpty(JsonUtil.parseJsonBykey(dataObject, "total"))) {
							total = Integer.parseInt(JsonUtil.parseJsonBykey(dataObject, "total"));
						}

						if (isRefresh) {
							// Only first-page responses are cached, matching the refresh-only
							// cache read above.
							Util.save(fdb, DBListBean.class, t, url);
						}

						ArrayList<ItemBean> list = new ArrayList<ItemBean>();
						JSONArray arr = new JSONArray(t).getJSONObject(0).getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							ItemBean bean = new ItemBean();
							BeanUtils.parseBeanFromJson(bean, arr.getJSONObject(i));
							list.add(bean);
						}
						// An empty page after a refresh keeps whatever rows are shown, including
						// cached ones; an empty page when loading more shows a toast.
						if (list.size() == 0) {
							if (!isRefresh) {
								CustomToast.showToast(mContext, "没有更多数据");
							}
						} else {
							if (isRefresh) {
								adapter.clearData();
								xListLayout.updateRefreshTime();
							}
							adapter.appendData(list);
						}
						// With total 45 and 40 rows, pulling stays enabled; at 45 rows it is
						// disabled.
						xListLayout.setPullLoadEnable(adapter.getCount() < total ? true : false);
					} catch (Exception e) {
					} finally {
						dataIsInView = true;
						xListLayout.showData(true);
					}

				}
			});
		}
	}

	/**
	 * One flight row, filled by BeanUtils.parseBeanFromJson from an element of the response's
	 * "data" array.
	 */
	public class ItemBean {
		public String DepartAirportCode;
		public String DepartAirportName;
		public String ArriveAirportCode;
		public String ArriveAirportName;
		public String FlightNo;
		public String PlanDepartTime;
		public String ActualArriveTime;
		public String PlanArriveTime;
		public String EstimateArriveTime;
		public String StatusRemark;
		public String StatusRemarkColor;
	}
}
