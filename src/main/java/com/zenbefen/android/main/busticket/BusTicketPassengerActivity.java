/*
 * Lists the user's saved passengers for selection, pre-marking those passed in the PASSENGERLIST
 * extra, and returns the adapter's selected list through a package-limited broadcast when the
 * activity is destroyed. Until data is shown, onStart schedules the first load for 500 ms later.
 * onLoadMore can first fill an empty list from the cached DBListBean stored under the same URL,
 * and then fetches pages of 20 from the server, caching refresh replies. Once data is in view,
 * onResume refreshes the list instead, so passengers added through PassengerInfoActivity show up
 * on return.
 */
package com.zenbefen.android.main.busticket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.adapter.BusTicketPassengerAdapter;
import com.zenbefen.android.main.bean.BusTicketPassengerBean;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.BeanUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * @description：乘客
 */
public class BusTicketPassengerActivity extends BaseSimpleActivity implements
		DataLoadListener, ModuleBackEvent {

	private BusTicketPassengerAdapter adapter;
	/**
	 * Stays false until a cache hit or a server reply has been shown; it decides whether onStart
	 * does the first load or onResume refreshes.
	 */
	private boolean dataIsInView = false;
	private ListViewLayout listViewLayout;
	private RelativeLayout mContentView;
	private LayoutInflater mInflater;
	private ArrayList<BusTicketPassengerBean> passenger = new ArrayList<BusTicketPassengerBean>();
	public static final String PASSENGERLIST = "PASSENGERLIST";
	private ArrayList<BusTicketPassengerBean> selectedList;
	public static final int MID = 1003;
	/**
	 * Action of the result broadcast; a receiver must register for this action to get the selected
	 * passengers.
	 */
	public static final String BRACTION = "cn.abel.action.broadcast.passenger";
	public static final String PASSENGER = "PASSENGER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra can be absent; only a non-empty list is handed to the adapter as the initial
		// selection.
		selectedList = (ArrayList<BusTicketPassengerBean>) getIntent()
				.getSerializableExtra(PASSENGERLIST);
		mInflater = getLayoutInflater();
		RelativeLayout mContentView = (RelativeLayout) mInflater.inflate(
				R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		mContentView.findViewById(R.id.space)
				.setVisibility(View.GONE);
		setContentView(mContentView);

		mRequestLayout = (LinearLayout) mContentView
				.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView
				.findViewById(R.id.loading_failure_layout);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);

		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0),
				Util.toDip(110));
		listViewLayout.setListLoadCall(this);

		adapter = new BusTicketPassengerAdapter(mContext);
		if (selectedList != null && selectedList.size() > 0) {
			adapter.setSelectList(selectedList);
		}
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText("没有乘客可以选择");
		listViewLayout.setEmptyTextColor("#999999");
		listViewLayout.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
		// Paging stays off until the server returns a full page.
		listViewLayout.getListView().setPullLoadEnable(false);
		RelativeLayout.LayoutParams listpar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Adding the list at index 0 makes it the bottom child, so the add-button bar added later
		// draws on top of it.
		mContentView.addView(listViewLayout, 0, listpar);
		RelativeLayout mAddView = (RelativeLayout) mInflater.inflate(
				R.layout.busticket_passenger_but_rl, null);
		mAddView.setBackgroundColor(ConfigureUtils.globalBackground);
		Button addbut = (Button) mAddView
				.findViewById(R.id.busticket_passenger_add_but);
		addbut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent it = new Intent(mContext,
						PassengerInfoActivity.class);
				it.putExtra("PassengerInfoType", 1);
				startActivity(it);
			}
		});

		RelativeLayout.LayoutParams addpar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (100 * Variable.DESITY));
		// Pins the 100-unit add bar to the bottom of the screen, over the end of the list.
		addpar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mContentView.addView(mAddView, addpar);
		initActionBar();
	}

	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("选择乘客");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes only after the first load, so that load and this refresh don't overlap on the
		// first start.
		if (dataIsInView) {
			listViewLayout.getListView().showRefreshProgress(
					(int) (60.0F * Variable.DESITY));
			listViewLayout.onRefresh();
		}
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			this.left2Right();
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
			// Runs on every onStart while no data has been shown, 500 ms after the start, as a
			// refresh from offset 0.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					onLoadMore(listViewLayout, true);
				}
			}, 500L);
		}

		if (mContentView != null)
			ConfigureUtils.addIngoreView(mContentView);
	}

	@Override
	public void onLoadMore(final DataListView xListLayout,
			final boolean isRefresh) {
		final BusTicketPassengerAdapter adapter = (BusTicketPassengerAdapter) xListLayout
				.getAdapter();
		if (adapter == null)
			return;
		// A refresh always starts at offset 0, while loading more starts at the current row count.
		// For example, with 20 rows loaded the URL ends with offset=20&count=20.
		int offset = 0;
		if (!isRefresh) {
			offset = adapter.getCount();
		}
		StringBuilder sb = new StringBuilder();
		sb.append(ConfigureUtils.getModuleDataUrl("userInfo",
				"m_myDataShow", ""));
		sb.append("&offset=").append(offset);
		sb.append("&count=").append(20);
		sb.append("&access_token=").append(Variable.SETTING_USER_TOKEN);
		sb.append("&mark=passengers");
		String url = sb.toString();
		// The cache is keyed by the full URL and is read only on a refresh with an empty list.
		// Cached rows appear at once, and the network request below still runs.
		if (isRefresh && (adapter.getCount() == 0)) {
			DBListBean bean = (DBListBean) Util.find(fdb,
					DBListBean.class, url);
			if (bean != null) {
				ArrayList<BusTicketPassengerBean> mPassengerList = parseDate(bean
						.getData());
				adapter.clearData();
				adapter.appendData(mPassengerList);
				xListLayout.setRefreshTime(bean.getSave_time());
				xListLayout.showData(true);
				dataIsInView = true;

				listViewLayout.getListView().showRefreshProgress(
						(int) (60.0F * Variable.DESITY));
			}
		}
		// When the list reports local mode, no request is sent and only cached data, if any, is
		// shown.
		if (!xListLayout.isLocal()) {
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					try {
						if (ValidateHelper.isHogeValidData(
								mActivity, t)) {
							// Only refresh replies are saved, so the cache always holds the first
							// page under the offset-0 URL.
							if (isRefresh) {
								Util.save(fdb, DBListBean.class, t,
										url);
							}

							ArrayList<BusTicketPassengerBean> mPassengerList = parseDate(t);
							// An empty page shows a toast when loading more and clears the list on
							// a refresh; either way paging is turned off.
							if (mPassengerList.size() == 0) {
								if (!isRefresh) {
									CustomToast.showToast(mContext,
											"没有更多数据");
								} else {
									adapter.clearData();
								}
								listViewLayout.getListView()
										.setPullLoadEnable(false);
							} else {
								if (isRefresh) {
									adapter.clearData();
									xListLayout.updateRefreshTime();
								}
								adapter.appendData(mPassengerList);

								// Paging stays on only when the page was full; for example, 13
								// rows turn it off and 20 keep it on.
								listViewLayout.getListView()
										.setPullLoadEnable(
												mPassengerList.size() >= 20 ? true
														: false);
							}
						}
					} catch (Exception e) {

					} finally {
						// Runs even when validation or parsing fails, so the list leaves its
						// loading state and onResume takes over refreshing.
						dataIsInView = true;
						listViewLayout.showData(true);
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
					// A failed request only reports the error; dataIsInView is unchanged, so the
					// next onStart tries again.
					ValidateHelper.showFailureError(mActivity,
							strMsg);
				}
			});
		}
	}

	/**
	 * 解析json生成对象
	 */
	private ArrayList<BusTicketPassengerBean> parseDate(String t) {
		// Expects a top-level array whose first object holds a "data" array. On a JSON error the
		// entries parsed so far are returned, possibly none.
		ArrayList<BusTicketPassengerBean> ticketlist = new ArrayList<BusTicketPassengerBean>();
		try {
			JSONArray array = new JSONArray(t).getJSONObject(0)
					.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				BusTicketPassengerBean ticket = new BusTicketPassengerBean();
				BeanUtils.parseBeanFromJson(ticket,
						array.getJSONObject(i));
				ticketlist.add(ticket);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ticketlist;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sending the result from onDestroy means the selection is reported however the screen is
		// closed.
		getPassengerInfo();
	}

	// 通过广播返回选择的乘客数据
	private void getPassengerInfo() {
		Intent intent = new Intent();
		intent.setAction(BRACTION);
		// Limiting the broadcast to this package keeps the passenger data within the app's own
		// receivers.
		intent.setPackage(getPackageName());
		intent.putExtra(PASSENGER, adapter.getSelectList());
		sendBroadcast(intent);
		finish();
	}

}
