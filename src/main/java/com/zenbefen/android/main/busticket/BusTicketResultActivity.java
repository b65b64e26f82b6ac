/*
 * Shows bus ticket search results for a start point, end point and date, and lets the user change
 * each of the three. onCreate reads the start and end names from the intent, builds a top date
 * bar, a bottom selector bar and a list layout, then fetches start stations and registers a
 * receiver for the end city. onStart, if nothing is shown yet, calls onLoadMore after 500 ms;
 * onLoadMore builds the query URL, shows any cached first page, then fetches from the network. The
 * date arrows, the start-station popup and the end-city broadcast all end in startSrarch, which
 * refreshes the list with the new values.
 */
package com.zenbefen.android.main.busticket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.adapter.BusTicketListAdapter;
import com.zenbefen.android.main.adapter.BusTicketListPopAdapter;
import com.zenbefen.android.main.bean.BusTicketResultBean;
import com.zenbefen.android.main.bean.BusTicketTypeBean;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;

public class BusTicketResultActivity extends BaseSimpleActivity implements DataLoadListener, ModuleBackEvent, View.OnClickListener{
	private RelativeLayout mContentView;
	private LayoutInflater mInflater;
	private ListViewLayout listViewLayout;
	private BusTicketListAdapter adapter;
	/**
	 * Set true once cached or network rows have been shown; onStart checks it so the delayed first
	 * load runs only while no data is in view.
	 */
	private boolean dataIsInView = false;
	/**
	 * Code of the start station picked in the popup; the popup adapter uses it to mark the current
	 * choice, and it stays empty until the user picks one.
	 */
	private String startPointId = "";
	private String endPointId = "";
	/**
	 * Display format for the top date bar; formatter2 gives the year-month-day form sent as
	 * drive_date.
	 */
	private SimpleDateFormat formatter;
	private SimpleDateFormat formatter2;
	/**
	 * Shared by changeDay, the query URL in onLoadMore and the cache check in deleteDB, so all
	 * three always refer to the same day.
	 */
	private Date currentdate;
	private ImageView calendar_left_arrow;
	private TextView calendar_month_year_textview;
	private ImageView calendar_right_arrow;
	private LinearLayout busticket_end_rl;
	private LinearLayout busticket_start_rl;
	private TextView busticket_start_tv;
	private TextView busticket_end_tv;
	private ImageView busticket_start_iv;
	private ImageView busticket_end_iv;
	/**
	 * Non-null only while the start popup is open: the dismiss listener sets it back to null, and
	 * getstartpop decides between open and close by this value.
	 */
	private PopupWindow startpop;
	/**
	 * Filled by loadDeparture; initStartPop will not open the popup while this is still empty.
	 */
	private ArrayList<BusTicketTypeBean> startlist = new ArrayList<BusTicketTypeBean>();
	private ArrayList<BusTicketTypeBean> endlist = new ArrayList<BusTicketTypeBean>();
	private PopupWindow endpop;
	private View startpop_view;
	private View endpop_view;
	private BusTicketListPopAdapter startAdapter;
	private BusTicketListPopAdapter endAdapter;
	private String startpoint = "";
	private String endpoint = "";
	private MyBroadcastReciver mMyBroadcastReciver;
	public static final String STARTDATE = "STARTDATE";
	public static final String STARTPOINT = "STARTPOINT";
	public static final String ENDPOINT = "ENDPOINT";
	/**
	 * Holds each live instance so clearbusticketActivities can finish them all; entries stay until
	 * each activity's onDestroy.
	 */
	public static ArrayList<BaseSimpleActivity> busticketActivities = new ArrayList<BaseSimpleActivity>();
	
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();
		// Bundle.getString returns null for a missing key, and a null start or end name would show
		// up as the text "null" in the title and the query.
		startpoint = getIntent().getExtras().getString(STARTPOINT);;
		endpoint = getIntent().getExtras().getString(ENDPOINT);;
        mContentView = (RelativeLayout) mInflater.inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(Color.parseColor("#eeeeee"));
        mContentView.findViewById(R.id.space).setVisibility(View.GONE);
        setContentView(mContentView);
        
        // These inherited layouts are hidden, because the list layout shows its own loading, empty
        // and failure states.
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
		
		initTopView(mContentView);
		initBottomView(mContentView);
		
    	listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0),Util.toDip(60));
    	listViewLayout.setListLoadCall(this);
    	adapter = new BusTicketListAdapter(mContext);
    	listViewLayout.setAdapter(adapter);
    	listViewLayout.setEmptyText("没有相关车票信息");
    	listViewLayout.setEmptyTextColor("#999999");
    	listViewLayout.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
    	// Pull-up paging starts off; onSuccess turns it on only after a page with a full 20 rows.
    	listViewLayout.getListView().setPullLoadEnable(false);
		RelativeLayout.LayoutParams listpar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
    	// The 36dp top margin keeps the list below the date bar, and inserting it at index 0 puts
    	// it under the top and bottom bars, which were added first.
    	listpar.setMargins(0, (int)(36*Variable.DESITY), 0, 0);
    	mContentView.addView(listViewLayout,0,listpar);
    	// Removed from the static list in onDestroy; clearbusticketActivities finishes every entry in it.
    	busticketActivities.add(this);
    	// Needs startpoint and endpoint from the extras read above, because it builds the title
    	// from them.
    	initActionBar();
    	// Runs asynchronously; the start popup stays unavailable until this request has filled
    	// startlist.
    	loadDeparture();
    	registerBroadcast();
	}

	private void initTopView(RelativeLayout mContentView2) {
		LinearLayout mTopView = (LinearLayout) mInflater.inflate(R.layout.busticket_reultlist_top, null);
		calendar_left_arrow = (ImageView) mTopView.findViewById(R.id.calendar_left_arrow);
		calendar_month_year_textview = (TextView) mTopView.findViewById(R.id.calendar_month_year_textview);
		calendar_right_arrow = (ImageView) mTopView.findViewById(R.id.calendar_right_arrow);
		calendar_left_arrow.setOnClickListener(this);
		calendar_right_arrow.setOnClickListener(this);
		formatter = new SimpleDateFormat("MM月dd日 E");
		formatter2 = new SimpleDateFormat("yyyy-MM-dd");
		// A missing STARTDATE extra falls back to the current moment.
		currentdate =  (Date) getIntent().getSerializableExtra(STARTDATE);
		if (currentdate == null) {
			currentdate = new Date();
		}
		// Rewrites the weekday text produced by the E pattern, replacing 周 with 星期; changeDay does
		// the same so both paths format alike.
		calendar_month_year_textview.setText(formatter.format(currentdate).replace("周", "星期"));
		mContentView2.addView(mTopView);
		
	}
	
	/**
	 * Shifts through Calendar so month and year rollovers work: the last day of a month plus 1
	 * gives the first of the next. Then it redraws the label and reruns the search.
	 */
	private void changeDay(int value) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentdate);
		cal.add(Calendar.DAY_OF_MONTH, value);
		currentdate = cal.getTime();
		calendar_month_year_textview.setText(formatter.format(currentdate).replace("周", "星期"));
		startSrarch();
	}

	private void initBottomView(RelativeLayout mContentView) {
		LinearLayout mBottomView = (LinearLayout) mInflater.inflate(R.layout.busticket_reultlist_bottom, null);
		busticket_start_rl = (LinearLayout) mBottomView.findViewById(R.id.busticket_start_rl);
		busticket_start_tv = (TextView) mBottomView.findViewById(R.id.busticket_start_tv);
		busticket_start_iv = (ImageView) mBottomView.findViewById(R.id.busticket_start_iv);

		busticket_end_rl = (LinearLayout) mBottomView.findViewById(R.id.busticket_end_rl);
		busticket_end_tv = (TextView) mBottomView.findViewById(R.id.busticket_end_tv);
		busticket_end_iv = (ImageView) mBottomView.findViewById(R.id.busticket_end_iv);
		
		// Full-width 40dp bar pinned to the bottom of the content view.
		RelativeLayout.LayoutParams bottompar = new RelativeLayout.LayoutParams(Variable.WIDTH, (int)(40*Variable.DESITY));
		bottompar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mContentView.addView(mBottomView,bottompar);
		
		busticket_start_rl.setOnClickListener(this);
		busticket_end_rl.setOnClickListener(this);
	}

	protected void initActionBar(){
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle(startpoint+" 至 "+endpoint);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		}
	
	@Override
	public void onMenuClick(int mid, View v) {
		switch(mid){
		// back button
		case -2:
			left2Right();
			break;
			default:
				break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(!dataIsInView){
			// The 500 ms delay gives the layout time to settle before the first load starts.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoadMore(listViewLayout,true);
				}
			}, 500);
		}
		if(mContentView != null){
			ConfigureUtils.addIngoreView(mContentView);
		}
	}
	
	@Override
	public void onLoadMore(final DataListView xListLayout,final boolean isRefresh) {
		// Takes the adapter from the list layout passed in, not from the field; nothing is loaded
		// if that adapter is null.
		final BusTicketListAdapter adapter = (BusTicketListAdapter) xListLayout.getAdapter();
		if (adapter != null) {
			// A refresh asks from offset 0; load-more asks from the current row count, so with 20
			// rows loaded the next request uses offset=20 and count=20.
			int offset = 0;
			if (!isRefresh) {
				offset = adapter.getCount();
			}
			adapter.setEndStation(endpoint);
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_chuxing", "bus_query","")+ "&count=" + 20 + "&rst_name="+startpoint+"&dst_name="+endpoint+"&drive_date="+formatter2.format(currentdate)+"&offset=" + offset;
			// Runs before the cache lookup, so a stale entry for a past date is removed before it
			// can be shown.
			deleteDB(url);
			// The cached copy is shown only on a refresh with an empty list, which gives quick
			// first content while the network request runs.
			if(isRefresh && adapter.getCount() == 0){
				DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if(bean != null){
					ArrayList<BusTicketResultBean> ticketlist = parseDate(bean.getData());
					adapter.clearData();
					xListLayout.showRefreshProgress((int) (60*Variable.DESITY));
					xListLayout.setRefreshTime(bean.getSave_time());
					adapter.appendData(ticketlist);
					xListLayout.showData(true);
					dataIsInView = true;
				}
			}
			// A local list layout skips the network request and keeps only what the cache
			// supplied.
			if (!xListLayout.isLocal()) {
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
					xListLayout.showFailure();
					ValidateHelper.showFailureError(mActivity, strMsg);
				}
				@Override
				public void onSuccess(String t, String url) {
					try {
						if (ValidateHelper.isValidData(mActivity, t)) {
							if (isRefresh) {
								// Only refresh responses are cached, keyed by the offset-0 URL,
								// which is the same key the cache lookup above uses.
								Util.save(fdb, DBListBean.class, t, url);
							}
							ArrayList<BusTicketResultBean> ticketlist = parseDate(t);
							// An empty page means different things: during load-more it means no
							// more rows and a toast appears, while during a refresh it means no
							// tickets and the list is cleared.
							if (ticketlist.size() == 0) {
								if (!isRefresh) {
									CustomToast.showToast(mContext,"没有更多数据");
								} else {
									adapter.clearData();
								}
							} else {
								if (isRefresh) {
									adapter.clearData();
									xListLayout.updateRefreshTime();
								}
								adapter.appendData(ticketlist);
							}
							// A page shorter than 20 rows is taken as the last one, so paging is
							// turned off.
							xListLayout.setPullLoadEnable(ticketlist.size() >= 20);
						}
					} catch (Exception e) {

					} finally {
						// Runs even when validation fails or parsing throws, so the list leaves
						// its loading state in every success callback.
						dataIsInView = true;
						xListLayout.showData(true);
					}
				}
			});
		}
		}
	}
	
	// Drops the cached result when the selected date lies before today
	private void deleteDB(String url) {
		int days = 0;
		try {
			// If parsing fails, days stays 0 and the cache is kept.
			days = Util.daysBetween(new Date(), currentdate);
		} catch (ParseException e) {
		}
		if(days < 0){
			Util.delete(fdb, DBListBean.class,url);
		}
	}
	
	/**
	 * Expects a JSON array whose first object holds a "data" array of tickets. On a JSON error the
	 * tickets parsed before the failure are still returned, so the result can be partial or empty
	 * but never null.
	 */
	private ArrayList<BusTicketResultBean> parseDate(String t) {
		ArrayList<BusTicketResultBean> ticketlist = new ArrayList<BusTicketResultBean>();
		try {
			JSONArray array = new JSONArray(t);
			array = array.getJSONObject(0).getJSONArray("data");
				for(int i = 0;i<array.length();i++){
					BusTicketResultBean ticket = new BusTicketResultBean();
					BeanUtils.parseBeanFromJson(ticket, array.getJSONObject(i));
					ticketlist.add(ticket);
				}

				return ticketlist;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ticketlist;
	}
	
	@Override
	public void back() {
		
	}
	@Override
	public void onClick(View v) {
		// The arrows move the date by one day, the start bar toggles the station popup, and the
		// end bar opens the city picker.
		switch (v.getId()) {
		case R.id.calendar_left_arrow:
			changeDay(-1);
			break;
		case R.id.calendar_right_arrow:
			changeDay(1);
			break;
		case R.id.busticket_start_rl:
			
				getstartpop();
			break;
		case R.id.busticket_end_rl:
			
			getendpop();
			break;
		default:
			break;
		}
		
	}
	
	private void initStartPop() {
		// Shows a toast instead of an empty popup while the stations have not arrived yet or their
		// request failed.
		if (startlist.size() == 0) {
			showToast("未获取到数据");
			return;
		}
		busticket_start_rl.setBackgroundColor(Color.WHITE);
		setViewOnFocus(busticket_start_tv, busticket_start_iv, true);
		// The popup content and its list are built once and reused; only the PopupWindow itself is
		// recreated on each open.
		if (startpop_view == null) {
			startpop_view = mInflater.inflate(R.layout.busticket_result_poplayout, null, false);
			ListView type_list = (ListView) startpop_view.findViewById(R.id.type_list);
			RelativeLayout.LayoutParams listpar = new RelativeLayout.LayoutParams(Variable.WIDTH,Variable.HEIGHT/3);
			listpar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			type_list.setLayoutParams(listpar);
			startAdapter = new BusTicketListPopAdapter(mContext,startlist);
			type_list.setAdapter(startAdapter);
			startAdapter.setTypeId(startPointId);
			type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Picking a station updates the name, code, highlight, bar label and title,
					// reruns the search, then closes the popup.
					if (startlist.get(position) != null) {
							startpoint = startlist.get(position).getName();
							startPointId = startlist.get(position).getCode();
							startAdapter.setTypeId(startPointId);
							startAdapter.notifyDataSetChanged();
							busticket_start_tv.setText(startlist.get(position).getName());
							actionBar.setTitle(startpoint+" 至 "+endpoint);
							startSrarch();
							if(startpop != null && startpop.isShowing()){
								startpop.dismiss();
							}
					}
			}
			});
		}
		
		// Height is the content view height plus 10dp; true makes the window focusable so it takes
		// touches.
		startpop = new PopupWindow(startpop_view, Variable.WIDTH,(int) (mContentView.getHeight()+10*Variable.DESITY), true);
		startpop.setFocusable(true);
		startpop.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		startpop.setBackgroundDrawable(new BitmapDrawable());
		// A touch on the popup's own view that the list does not consume closes the popup, which
		// works like tapping the dimmed area.
		startpop_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(startpop != null && startpop.isShowing()){
			    	startpop.dismiss();
		    }
			    return true;
			}
		});
		startpop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clearing the field here lets the next tap on the start bar open a fresh popup.
				startpop = null;
				setViewOnFocus(busticket_start_tv, busticket_start_iv, false);
				busticket_start_rl.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		 startpop.setAnimationStyle(R.style.popAnimationFade);
		startpop.showAsDropDown(busticket_start_rl);
	}
	
	private void getstartpop() {
		if (startpop != null) {
			startpop.dismiss();
		} else {
			initStartPop();
		}
	}
	private void getendpop() {
		// The chosen city comes back through the busticketcity broadcast handled by
		// MyBroadcastReciver, not as an activity result.
		Intent it = new Intent(this, BusTicketCityActivity.class);
		it.putExtra("BUSTICKETCITY", endpoint);
		startActivity(it);
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The selected end city arrives in the BUSTICKETCITY extra; an empty value is ignored,
			// so the current end point and results stay unchanged.
			if(intent.getAction().equals("cn.abel.action.broadcast.busticketcity")){
				String citystr = intent.getStringExtra("BUSTICKETCITY");
				if (!TextUtils.isEmpty(citystr)) {
					endpoint = citystr;
					actionBar.setTitle(startpoint+" 至 "+endpoint);
					startSrarch();
				}
			}
		}
	}

	/**
	 * Registered once in onCreate and unregistered in onDestroy, which keeps the two calls paired
	 * for the activity's lifetime.
	 */
	private void registerBroadcast() {
		 IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("cn.abel.action.broadcast.busticketcity");
	        mMyBroadcastReciver = new MyBroadcastReciver();
	        registerReceiver(mMyBroadcastReciver,intentFilter);
		
	}

	/**
	 * Shows the refresh header, then asks the list layout to refresh; this activity is set as its
	 * load callback.
	 */
	private void startSrarch() {
		
				listViewLayout.getListView().showRefreshProgress((int) (60*Variable.DESITY));
				listViewLayout.onRefresh();
	}
	
	private void loadDeparture() {

		// The station list uses the sign from BusTicketFragment.moduleData, while ticket queries
		// use the fixed moduleapi_chuxing prefix.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+BusTicketFragment.moduleData.getSign(), "bus_start_stations","");

		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					// Cleared before parsing so a repeated load replaces the stations instead of
					// appending duplicates.
					startlist.clear();
					JSONArray array = new JSONArray(t);
					for(int i = 0; i<array.length();i++){
						BusTicketTypeBean bean = new BusTicketTypeBean();
						BeanUtils.parseBeanFromJson(bean, array.getJSONObject(i));
						startlist.add(bean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// The failure message depends on whether the device has any connection at all.
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(R.string.error_connection));
				}
			}
		});
	}
	
	/**
	 * Black text and the selected icon mark the start bar while its popup is open; grey and the
	 * other icon restore it.
	 */
	private void setViewOnFocus(TextView tv,ImageView iv,boolean focus){
		if (focus) {
			tv.setTextColor(Color.parseColor("#000000"));
			iv.setImageResource(R.drawable.icon_busticket_select);
		}else{
			tv.setTextColor(Color.parseColor("#888888"));
			iv.setImageResource(R.drawable.icon_busticket_select2);
		}
	}
	
	/**
	 * Entries are not removed here; each finished activity removes itself later in its own
	 * onDestroy.
	 */
	public static void clearbusticketActivities() {
		for (BaseSimpleActivity activity : busticketActivities) {
			if (activity != null) {
				activity.finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		busticketActivities.remove(this);
		// Balances registerBroadcast from onCreate, so no receiver outlives the activity.
		unregisterReceiver(mMyBroadcastReciver);
	}

}
