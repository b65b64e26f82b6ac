/*
 * Shows a paged list of coach trips between a departure and a destination on a given date, taking
 * these, the title and "en" from the launching bundle and intent. onCreate builds the screen: the
 * list layout, a header with the stations and date, and CoachListAdapter. onStart schedules
 * loadTab 500 ms later unless a server response has already been handled. onLoadMore, registered
 * as the list layout's load callback, builds the query URL and reads the JSON. On a first refresh
 * with an empty list it shows a locally stored copy kept under that URL, then requests the server
 * and appends the parsed ItemBean rows.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.json.BeanUtils;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("InflateParams")
public class CoachDetailActivity extends BaseSimpleActivity implements
		DataLoadListener {

	private ListViewLayout listViewLayout;
	/**
	 * Set to true only in the finally block of the success handler, so onStart stops rescheduling
	 * loads once any response has been processed.
	 */
	private boolean dataIsInView = false;
	private String rst_name;// 出发地
	private String dst_name;// 目的地
	private String drive_date;// 乘车日期
	/**
	 * Read from the intent extra "en" rather than from the bundle, and appended unencoded to the
	 * query URL.
	 */
	private String englishName;
	private View mTransportHeader;
	private TextView tvStations, tvDate;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing key leaves these null; the header then reads "null" through String.valueOf,
		// and the URL carries "null" too.
		rst_name = bundle.getString("rst_name");
		dst_name = bundle.getString("dst_name");
		drive_date = bundle.getString("drive_date");
		title = bundle.getString("title");
		englishName = getIntent().getStringExtra("en");

		RelativeLayout mContentView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.main_layout, null);
		// Background comes from the template map's "globalBackground" entry, falling back to
		// white.
		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(
				ConfigureUtils.template_map, "globalBackground", "#ffffff"));
		initBaseViews(mContentView);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);

		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0),
				Util.toDip(50));
		listViewLayout.setListLoadCall(this);
		mTransportHeader = getLayoutInflater().inflate(
				R.layout.transprot_header_layout, null);
		tvStations = (TextView) mTransportHeader.findViewById(R.id.tvStations);
		tvDate = (TextView) mTransportHeader.findViewById(R.id.tvDate);
		tvDate.setText(drive_date);
		// Header text is "departure-destination", e.g. rst_name "A" and dst_name "B" give "A-B".
		tvStations.setText(new StringBuilder(String.valueOf(rst_name)).append("-")
				.append(dst_name));
		listViewLayout.getListView().addHeaderView(mTransportHeader);
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);

		listViewLayout.setAdapter(new CoachListAdapter());
		listViewLayout.setEmptyText("无相关数据");
		// Loading more is off until a response returns a full page of 20 rows (see the success
		// handler).
		listViewLayout.getListView().setPullLoadEnable(false);

		// Index 0 puts the list first among the RelativeLayout's children, so views added earlier
		// by initBaseViews draw above it.
		mContentView.addView(listViewLayout, 0);
		setContentView(mContentView);

		// An empty title falls back to "客运查询"; otherwise "查询" is appended, e.g. "长途" becomes
		// "长途查询".
		actionBar.setTitle(TextUtils.isEmpty(title) ? "客运查询" : title + "查询");
		setListener();
	}

	/**
	 * Empty hook, called once at the end of onCreate.
	 */
	protected void setListener() {

	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart also runs each time the activity returns to the foreground; the flag keeps a
		// loaded list from being fetched again.
		if (!dataIsInView) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			// 延迟加载
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadTab();
				}
			}, 500);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载数据方法
	 */
	public void loadTab() {
		listViewLayout.firstLoad();
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}

	@Override
	public void onLoadMore(final DataListView xListLayout,
			final boolean isRefresh) {
		// This is the CoachListAdapter set in onCreate; without an adapter there is nothing to
		// fill.
		final DataListAdapter adapter = (DataListAdapter) xListLayout
				.getAdapter();
		if (adapter == null) {
			return;
		}

		// Page size; the same 20 is the threshold that re-enables loading more.
		int count = 20;
		// A refresh starts at 0; loading more continues after the rows already held, e.g. two
		// pages of 20 give offset 40.
		int offset = isRefresh ? 0 : adapter.getCount();
		final String url;
		// 编码到局部变量，避免多次加载时重复编码
		String encodedRstName = rst_name;
		String encodedDstName = dst_name;
		try {
			encodedRstName = Util.enCodeUtf8(rst_name);
			encodedDstName = Util.enCodeUtf8(dst_name);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The full URL, offset included, is also the key for the local copy read by Util.find and
		// written by Util.save.
		url = ConfigureUtils.getUrl(api_data, "bus_query") + "&count=" + count
				+ "&rst_name=" + encodedRstName + "&dst_name=" + encodedDstName
				+ "&drive_date=" + drive_date + "&offset=" + offset + "&en="
				+ englishName;
		// Local copy is used only for a refresh into an empty list; it is parsed like a server
		// response, taking the "data" array of the first object.
		if (isRefresh && xListLayout.getAdapter().isEmpty()) {// 本地优先处理
			DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (dbListBean != null) {
				ArrayList<ItemBean> items = new ArrayList<ItemBean>();
				try {
					JSONArray jsonArray = new JSONArray(
							dbListBean.getData()).getJSONObject(0)
							.getJSONArray("data");
					ItemBean entity = null;
					for (int i = 0, len = jsonArray.length(); i < len; i++) {
						entity = new ItemBean();
						BeanUtils.parseBeanFromJson(entity,
								jsonArray.getJSONObject(i));
						items.add(entity);
					}
					// Cached rows replace the adapter's contents; appendData then notifies the
					// list.
					adapter.clearData();
					xListLayout.showRefreshProgress((int) (60.0F * Variable.DESITY));
					xListLayout.setRefreshTime(dbListBean.getSave_time());
					adapter.appendData(items);
				} catch (JSONException e) {
				} finally {
					// Runs even when the stored JSON fails to parse.
					xListLayout.showData(false);
				}
			}
		}
		// The network request is skipped when the layout reports isLocal.
		if (!xListLayout.isLocal()) {
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {
						@Override
						public void successResponse(String result) {

							try {
								if (ValidateHelper.isValidData(mActivity,
										result)) {
									// Only first-page responses are stored, so a later first load
									// can show them before the network answers.
									if (isRefresh) {
										Util.save(fdb, DBListBean.class,
												result, url);
									}
									ArrayList<ItemBean> items = new ArrayList<ItemBean>();
									JSONArray jsonArray = new JSONArray(result)
											.getJSONObject(0).getJSONArray(
													"data");

									ItemBean entity = null;
									for (int i = 0, len = jsonArray.length(); i < len; i++) {
										entity = new ItemBean();
										BeanUtils.parseBeanFromJson(entity,
												jsonArray.getJSONObject(i));
										items.add(entity);
									}
									// An empty page shows "没有更多数据" (no more data) when loading
									// more; on a refresh it keeps the rows already shown, cached
									// ones included.
									if (items.size() == 0) {
										if (!isRefresh) {
											CustomToast.showToast(mContext,
													"没有更多数据", 0);
										}
									} else {
										// A non-empty refresh replaces the cached or older rows
										// rather than adding to them.
										if (isRefresh) {
											adapter.clearData();
											xListLayout.updateRefreshTime();
										}
										adapter.appendData(items);
									}
									// Fewer than 20 rows means the last page, e.g. 13 rows turn
									// loading more off.
									xListLayout
											.setPullLoadEnable(items.size() >= 20);
								}
							} catch (Exception e) {
							} finally {
								// Set even when validation fails or parsing throws, so onStart
								// will not retry.
								dataIsInView = true;
								xListLayout.showData(true);
							}
						}
					}, new DataRequestUtil.ErrorResponseListener() {
						@Override
						public void errorResponse(String message) {
							xListLayout.showFailure();
							ValidateHelper.showFailureError(mActivity,
									message);
						}
					});
		}

	}

	/**
	 * Keeps its own ItemBean list; getItem returns null and getItemId 0, so rows are rendered by
	 * position alone.
	 */
	private class CoachListAdapter extends DataListAdapter {
		private List<ItemBean> items = new ArrayList<CoachDetailActivity.ItemBean>();

		@Override
		public void appendData(ArrayList data) {
			// The list passed in is expected to hold ItemBean objects; notifyDataSetChanged
			// redraws the list.
			items.addAll(data);
			notifyDataSetChanged();
		};

		@Override
		public void clearData() {
			// Does not notify; every caller in this file calls appendData right after, which does.
			items.clear();
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ItemView itemView;
			// View-holder pattern: the ItemView is created once per inflated row and reused
			// through the view's tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.coach_list_item, null);
				itemView = new ItemView(convertView);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			itemView.setData(position);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Holds one row's views and records each TextView's original colors when it is built, so a
		 * recycled row can drop a previous row's custom color.
		 */
		public class ItemView {
			private TextView tvCoachCompany;// 汽车等级
			private TextView tvStations;// 起始长途汽车站
			private TextView tvDepartureTime;// 出发时间
			private TextView tvArriveTime;// 到达时间
			private TextView tvCoachNumber;// 车次编号
			private TextView tvPrice;// 全价
			private TextView tvLeftTickets;// 余票
			private View holder;
			private TextView[] coloredViews;
			private ColorStateList[] defaultColors;

			public ItemView(View convertView) {
				this.holder = convertView;
				tvStations = (TextView) convertView
						.findViewById(R.id.tvStations);
				tvCoachCompany = (TextView) convertView
						.findViewById(R.id.tvCoachCompany);
				tvDepartureTime = (TextView) convertView
						.findViewById(R.id.tvDepartureTime);
				tvArriveTime = (TextView) convertView
						.findViewById(R.id.tvArriveTime);
				tvCoachNumber = (TextView) convertView
						.findViewById(R.id.tvCoachNumber);
				tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				tvLeftTickets = (TextView) convertView
						.findViewById(R.id.tvLeftTickets);
				// The order of this array fixes the index used in defaultColors.
				coloredViews = new TextView[] { tvStations, tvCoachCompany,
						tvDepartureTime, tvArriveTime, tvCoachNumber, tvPrice,
						tvLeftTickets };
				defaultColors = new ColorStateList[coloredViews.length];
				for (int i = 0; i < coloredViews.length; i++) {
					defaultColors[i] = coloredViews[i].getTextColors();
				}
			}

			public void setData(int position) {
				ItemBean itemBean = items.get(position);
				// Rows alternate: odd positions get the tinted background with a white ticket
				// badge, even ones the reverse, e.g. position 3 is tinted.
				if (position % 2 == 1) {
					holder.setBackgroundResource(R.color.column_bar_selected_bg);
					tvLeftTickets.setBackgroundResource(R.color.white);
				} else {
					holder.setBackgroundResource(R.color.white);
					tvLeftTickets
							.setBackgroundResource(R.color.column_bar_selected_bg);
				}
				tvStations.setText(new StringBuilder(String.valueOf(itemBean.startStation))
						.append("-").append(itemBean.terminalStation));
				tvCoachCompany.setText(itemBean.busLevel);
				tvDepartureTime.setText(itemBean.departTime);
				tvArriveTime.setText("-" + itemBean.arriveTime);
				tvCoachNumber.setText(itemBean.busCode);
				tvPrice.setText("￥" + itemBean.fullPrice);
				// The ticket count shows only when present and not "0", e.g. "5" shows "余票5" and
				// "0" hides the badge.
				if(!TextUtils.isEmpty(itemBean.remainTickets)&&!"0".equals(itemBean.remainTickets)){
					tvLeftTickets.setVisibility(View.VISIBLE);
					tvLeftTickets.setText("余票"+itemBean.remainTickets);
				}else{
					tvLeftTickets.setVisibility(View.GONE);
				}
				// passedFontColor holds hex digits without "#", e.g. "999999" becomes "#999999".
				if(!TextUtils.isEmpty(itemBean.passedFontColor)){
					int color = Color.parseColor("#"+itemBean.passedFontColor);
					tvStations.setTextColor(color);
					tvCoachCompany.setTextColor(color);
					tvDepartureTime.setTextColor(color);
					tvArriveTime.setTextColor(color);
					tvCoachNumber.setTextColor(color);
					tvPrice.setTextColor(color);
					tvLeftTickets.setTextColor(color);
				}else{
					// Restoring the recorded colors keeps a reused row from keeping another item's
					// custom color.
					for (int i = 0; i < coloredViews.length; i++) {
						coloredViews[i].setTextColor(defaultColors[i]);
					}
				}
			}
		}
	}

	/**
	 * Filled field by field from each JSON object by BeanUtils.parseBeanFromJson; every value is
	 * kept as a string.
	 */
	public class ItemBean {

		public String remainTickets;
		public String departTime;
		public String terminalStation;
		public String busLevel;
		public String arriveTime;
		public String startStation;
		public String fullPrice;
		public String busCode;
		public String passedFontColor;
	}
}
