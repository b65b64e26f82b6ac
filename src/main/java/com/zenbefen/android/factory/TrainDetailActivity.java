/*
 * Shows a list of train services, either from one departure station or between two cities, loaded
 * page by page from a remote API. onCreate reads the route and date from the launching bundle,
 * builds the list with a header showing the route and date, and installs TransListAdapter. onStart
 * starts the first load half a second later unless a response has already been handled. The list
 * layout calls onLoadMore, which builds the query URL. On a refresh of an empty list, onLoadMore
 * first fills the list from a record looked up by that URL, then requests the network, parses the
 * rows into ItemBean objects and uses the response's total to decide whether more pages can be
 * pulled.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.util.BeanUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.zenbefen.android.main.component.CustomToast;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class TrainDetailActivity extends BaseSimpleActivity implements
		DataLoadListener {
	/**
	 * Route and date values come from the launching bundle; the city names fill the header and the
	 * city-to-city query, and englishName is sent as the en parameter in both queries.
	 */
	private String depart_city_name, depart_city, arrive_city_name,
			arrive_city, depart_date, dateStr, title, englishName;
	private ListViewLayout listViewLayout;
	private TextView tvStations, tvDate;
	/**
	 * Row count reported by the last response that carried a total; the adapter size is compared
	 * with it to allow or stop paging, and while it stays 0 any loaded rows stop paging.
	 */
	private int total;
	private View mTransportHeader;
	/**
	 * Set to true in the success callback's finally block, even after invalid data, so onStart
	 * stops scheduling new first loads once any response has been handled.
	 */
	private boolean dataIsInView = false;
	/**
	 * Defaults to true when the bundle lacks the key, which selects the station-departure query
	 * and the "出发" title.
	 */
	private boolean isFromQuick = true;
	/**
	 * Rebuilt on every onLoadMore and used as the key for both the local lookup and the save of
	 * refresh responses.
	 */
	String url = "";

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFromQuick = bundle.getBoolean("isFromQuick", true);
		depart_city_name = bundle.getString("depart_city_name");
		depart_city = bundle.getString("depart_city");
		arrive_city_name = bundle.getString("arrive_city_name");
		arrive_city = bundle.getString("arrive_city");
		depart_date = bundle.getString("depart_date");
		dateStr = bundle.getString("dateStr");
		title = bundle.getString("title");
		englishName = bundle.getString("en");
        RelativeLayout mContentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "globalBackground", "#ffffff"));
		initBaseViews(mContentView);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0),
                        Util.toDip(50));
		// Makes this activity the DataLoadListener whose onLoadMore fetches data for the list.
		listViewLayout.setListLoadCall(this);
		mTransportHeader = getLayoutInflater().inflate(
				R.layout.transprot_header_layout, null);
		tvStations = (TextView) mTransportHeader.findViewById(R.id.tvStations);
		tvDate = (TextView) mTransportHeader.findViewById(R.id.tvDate);
		// A city-to-city search shows "depart-arrive"; without an arrival name the header falls
		// back to the current city name.
		if (!Util.isEmpty(arrive_city_name)) {
			tvStations.setText(depart_city_name + "-" + arrive_city_name);
		} else {
			tvStations.setText(Variable.CITY_NAME);
		}
		if (!Util.isEmpty(dateStr)) {
			tvDate.setText(dateStr);
		} else {
			// Without a passed date, today's month and day are shown, for example "03月07日".
			tvDate.setText(new SimpleDateFormat("MM月dd日").format(new Date()));
		}
		listViewLayout.getListView().addHeaderView(mTransportHeader);
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		listViewLayout.setAdapter(new TransListAdapter());
		listViewLayout.setEmptyText("无相关数据");
		// Pull-to-load stays off until a response's total shows that more rows exist.
		listViewLayout.getListView().setPullLoadEnable(false);
		// Inserted at index 0 so the list is drawn beneath the other children of main_layout,
		// including the loading and failure layouts.
		mContentView.addView(listViewLayout, 0);
		setContentView(mContentView);
		init();
		setListener();
	}

	protected void setListener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying from the failure view starts a fresh first load; loadTab then hides
				// both layouts while the list shows its own loading.
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadTab();
			}
		});
	}

	private void init() {
		// Station-departure searches are titled "<city>出发"; other searches use "<title>查询", or
		// "列车查询" when no title was passed.
		if (isFromQuick) {
			actionBar.setTitle(Variable.CITY_NAME + "出发");
		} else {
			actionBar.setTitle(TextUtils.isEmpty(title) ? "列车查询" : title + "查询");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs again each time the activity comes back to the foreground, so the
		// dataIsInView check stops a repeat load after a response; the 500 ms delay is posted on
		// the main thread.
		if (!dataIsInView) {
			mLoadingFailureLayout.setVisibility(View.GONE);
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

	public void loadTab() {
		// The list layout's firstLoad starts the load, and the activity's own request and failure
		// layouts are hidden in its place.
		listViewLayout.firstLoad();
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}

	@Override
	public void onLoadMore(final DataListView xListLayout,
			final boolean isRefresh) {

		final DataListAdapter adapter = xListLayout.getAdapter();
		if (adapter != null) {
			int offset = 0;
			// A refresh asks for offset 0; a load-more asks from the current row count, so with 20
			// rows shown the next request carries offset=20.
			if (isRefresh == false) {
				offset = adapter.getCount();
			}
			if (isFromQuick) {
				url = ConfigureUtils.getUrl(api_data, "trains_depart_query")
						+ "&count=" + 20 + "&a=select_by_train_station&en="
						+ englishName;
			} else {
				// encode into locals so repeated loads don't encode the names twice
				String departCityName = depart_city_name;
				String arriveCityName = arrive_city_name;
				try {
					departCityName = Util
							.enCodeUtf8(depart_city_name + "");
					arriveCityName = Util
							.enCodeUtf8(arrive_city_name + "");
				} catch (UnsupportedEncodingException e1) {
					// If encoding fails, the raw names are sent. Concatenating with "" turns a
					// null name into the text "null" before encoding.
					e1.printStackTrace();
				}
				url = ConfigureUtils.getUrl(api_data, "train_query")
						+ "&count=" + 20 + "&depart_city_name="
						+ departCityName + "&depart_city=" + depart_city
						+ "&arrive_city_name=" + arriveCityName
						+ "&arrive_city=" + arrive_city + "&depart_date="
						+ depart_date + "&en=" + englishName;
			}

			// The offset is part of the key, so the lookup below, made only on refresh, always
			// uses the offset=0 URL.
			url += "&offset=" + offset;
			// Stored rows are only used when refreshing an empty list; a pull-refresh over
			// existing rows goes straight to the network.
			if (isRefresh && xListLayout.getAdapter().isEmpty()) {
				DBListBean dataBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if (dataBean != null) {
					ArrayList<ItemBean> newItems = new ArrayList<ItemBean>();
					{
						try {

							JSONObject json = null;

							// Expected shape: a JSON array whose first object holds a "data" array
							// of trains, each with a SeatList. Only the first seat's type and
							// price are kept.
							json = new JSONArray(dataBean.getData())
									.getJSONObject(0);

							{
								JSONArray arr = json.getJSONArray("data");
								for (int i = 0; i < arr.length(); i++) {
									ItemBean ib = new ItemBean();
									JSONArray seatJson = null;

									JSONObject startJson = arr
											.getJSONObject(i);
									BeanUtils.parseBeanFromJson(ib,
											arr.getJSONObject(i));
									// getJSONArray throws when a train lacks SeatList, which
									// abandons the whole page in the catch below.
									seatJson = startJson
											.getJSONArray("SeatList");

									if (seatJson.length() > 0) {
										ib.SeatTypeName = JsonUtil
												.parseJsonBykey(
														seatJson.getJSONObject(0),
														"SeatTypeName");
										ib.Price = JsonUtil.parseJsonBykey(
														seatJson.getJSONObject(0),
														"Price");

									}

									newItems.add(ib);
								}

							}

							// The list is cleared only after every row parsed, so an unreadable
							// stored response leaves the list as it was.
							adapter.clearData();
							xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
							xListLayout.setRefreshTime(dataBean.getSave_time());
							adapter.appendData(newItems);
						} catch (JSONException e) {
							// unreadable cache: fall through to the network request
						} finally {
							xListLayout.showData(false);
						}
					}

				}
			}

			if (!xListLayout.isLocal()) {
				mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						{
							try {
								// This return still runs the finally block, so the list is shown
								// and dataIsInView becomes true.
								if (!ValidateHelper.isValidData(mActivity,
										response)) {
									return;
								}

								// Only refresh responses are saved, which matches the lookup above
								// that reads only the offset=0 key.
								if (isRefresh) {
									Util.save(fdb, DBListBean.class, response,
											url);
								}

								ArrayList<ItemBean> newItems = new ArrayList<ItemBean>();

								JSONObject json = null;

								json = new JSONArray(response).getJSONObject(0);

								if (json == null) {
									return;
								}

								// Without a total key the previous total is kept; a non-numeric
								// total throws into the catch, so no rows from this page are
								// added.
								if (!Util.isEmpty(JsonUtil.parseJsonBykey(json,
										"total"))) {
									total = Integer.parseInt(JsonUtil
											.parseJsonBykey(json, "total"));
								}
								{
									JSONArray arr = new JSONArray(response)
											.getJSONObject(0).getJSONArray(
													"data");
									for (int i = 0; i < arr.length(); i++) {
										ItemBean ib = new ItemBean();
										JSONArray seatJson = null;

										JSONObject startJson = arr
												.getJSONObject(i);
										BeanUtils.parseBeanFromJson(ib,
												arr.getJSONObject(i));
										seatJson = startJson
												.getJSONArray("SeatList");

										if (seatJson.length() > 0) {
											ib.SeatTypeName = JsonUtil
													.parseJsonBykey(
															seatJson.getJSONObject(0),
															"SeatTypeName");
											ib.Price = JsonUtil.parseJsonBykey(
															seatJson.getJSONObject(0),
															"Price");

										}

										newItems.add(ib);
									}
								}
								// An empty load-more page shows a "no more data" toast; an empty
								// refresh keeps the existing rows because nothing is cleared.
								if (newItems.size() == 0) {
									// empty data
									if (!isRefresh) {
										CustomToast.showToast(mContext, "没有更多数据", 0);
									}
								} else {
									if (isRefresh) {
										adapter.clearData();
										xListLayout.updateRefreshTime();
									}
									adapter.appendData(newItems);
								}
								// With total 45 and pages of 20, paging stays on at 20 and 40 rows
								// and turns off at 45.
								if (adapter.getCount() >= total) {
									xListLayout.setPullLoadEnable(false);
								} else {
									xListLayout.setPullLoadEnable(true);
								}

							} catch (Exception e) {
								// handled in finally
							} finally {
								dataIsInView = true;
								xListLayout.showData(true);
							}
						}

					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String errorMsg) {

						// dataIsInView stays false here, so the next onStart schedules another
						// first load.
						xListLayout.showFailure();
						ValidateHelper.showFailureError(mActivity, errorMsg);
						return;
					}
				});
			}
		}

	}

	/**
	 * Keeps the rows in items. clearData does not notify the list, but every caller appends
	 * straight after clearing, and appendData notifies; getItem returns null, so rows are read
	 * from items by position.
	 */
	private class TransListAdapter extends DataListAdapter {
		private List<ItemBean> items = new ArrayList<ItemBean>();

		@Override
		public void appendData(@SuppressWarnings("rawtypes") ArrayList data) {
			items.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public void clearData() {
			items.clear();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// A new row view stores its ItemView in the tag so recycled views skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.trans_list_item, null);
				itemView = new ItemView(convertView);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			itemView.setData(position);
			return convertView;
		}

		private class ItemView {
			private View holder;
			private TextView tvStations, tvSeat, tvDepartureTime,
					tvArriveTime, tvCoachNumber, tvPrice, tvLeftTickets;

			public ItemView(View view) {
				holder = view;
				tvStations = (TextView) view.findViewById(R.id.tvStations);
				tvSeat = (TextView) view.findViewById(R.id.tvSeat);
				tvDepartureTime = (TextView) view
						.findViewById(R.id.tvDepartureTime);
				tvArriveTime = (TextView) view.findViewById(R.id.tvArriveTime);
				tvCoachNumber = (TextView) view
						.findViewById(R.id.tvCoachNumber);
				tvPrice = (TextView) view.findViewById(R.id.tvPrice);
				tvLeftTickets = (TextView) view
						.findViewById(R.id.tvLeftTickets);
			}

			public void setData(int position) {
				ItemBean itemBean = items.get(position);
				// Row shading alternates: odd rows get the highlight colour with a white ticket
				// badge, and even rows the reverse, so the badge always contrasts with its row.
				if (position % 2 == 1) {
					holder.setBackgroundResource(R.color.column_bar_selected_bg);
					tvLeftTickets.setBackgroundResource(R.color.white);
				} else {
					holder.setBackgroundResource(R.color.white);
					tvLeftTickets
							.setBackgroundResource(R.color.column_bar_selected_bg);
				}
				// The route end prefers ArrivePort and falls back to EndPortName.
				if (!Util.isEmpty(itemBean.ArrivePort)) {
					tvStations.setText(itemBean.DepartPort + "-"
							+ itemBean.ArrivePort);
				} else if (!Util.isEmpty(itemBean.EndPortName)) {
					tvStations.setText(itemBean.DepartPort + "-"
							+ itemBean.EndPortName);
				}
				tvSeat.setText(itemBean.SeatTypeName);
				tvDepartureTime.setText(itemBean.DepartTime);
				if (!Util.isEmpty(itemBean.ArriveTime)) {
					tvArriveTime.setVisibility(View.VISIBLE);
					tvArriveTime.setText("-" + itemBean.ArriveTime);
				} else {
					tvArriveTime.setVisibility(View.GONE);
				}

				tvCoachNumber.setText(itemBean.TrainName);
				if (!Util.isEmpty(itemBean.Price)) {
					tvPrice.setVisibility(View.VISIBLE);
					tvPrice.setText("￥" + itemBean.Price);
				} else {
					tvPrice.setVisibility(View.GONE);
				}
				// TicketCount is an Integer, so a train without the field has null; null or 0
				// hides the remaining-tickets badge.
				if (itemBean.TicketCount == null
						|| itemBean.TicketCount == 0) {
					tvLeftTickets.setVisibility(View.GONE);
				} else {
					tvLeftTickets.setVisibility(View.VISIBLE);
					tvLeftTickets.setText("余票" + itemBean.TicketCount);
				}
			}
		}
	}

	/**
	 * BeanUtils.parseBeanFromJson fills these public fields from each train's JSON object;
	 * SeatTypeName and Price are then replaced from the first SeatList entry when one exists.
	 */
	public class ItemBean {
		public String DepartPort, ArrivePort, EndPortName, DepartTime,
				SeatTypeName, Price, TrainName;
		public Integer TicketCount;
		public String passedFontColor;
		public String ArriveTime;
	}

}
