/*
 * Shows a searchable, paged list of bus-ticket destination cities and reports the user's pick by
 * broadcast. onCreate inflates the layout, injects the search field, reads the current city from
 * the intent, builds the list and its listeners, then opens the keyboard, and onStart starts the
 * first load after a delay. onLoadMore builds the request URL from offset, page size and the typed
 * keyword, shows a cached first page when the list is empty, then fetches from the network and
 * replaces or appends rows. Tapping a row broadcasts the city name and closes the screen.
 */
package com.zenbefen.android.main.busticket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.adapter.BusTicketCityAdapter;
import com.zenbefen.android.main.bean.BusTicketCityBean;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 汽车票系统
 *
 */
public class BusTicketCityActivity extends BaseSimpleActivity implements DataLoadListener {
	private LinearLayout mContentView;
	private ListViewLayout listViewLayout;
	private BusTicketCityAdapter adapter;
	
	/**
	 * Set true once cached or network rows have been shown; onStart only schedules its automatic
	 * load while this is false, so coming back to the screen does not refetch.
	 */
	private boolean dataIsInView = false;
	
	/**
	 * Page size sent as count; a page that comes back with at least this many rows keeps
	 * pull-to-load-more enabled.
	 */
	public static final int DETAULT_COUNT = 50;
	public static final String CITY = "BUSTICKETCITY";
	/**
	 * Action of the broadcast sent when a city is chosen, carrying the name under the CITY extra
	 * key.
	 */
	public static final String BRACTION = "cn.abel.action.broadcast.busticketcity";
	/**
	 * Filled by Injection.init in onCreate, which must run before setListener or onLoadMore reads
	 * this field.
	 */
	@InjectByName
	private EditText busticket_citylist_top_input_et;
	private String city = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.busticket_citylist_layout, null);
		setContentView(mContentView);
		
		Injection.init(this, mContentView);
		
		// Null when the caller put no CITY extra; the value is only handed to the adapter.
		city = getIntent().getStringExtra(CITY);

		initActionBar();
		initViews();
		setListener();
		showIme();
	}

	
	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("目的地");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			left2Right();
			break;
		}
	}
	
	private void initViews(){
		// The list is created here, so initViews must run before setListener, which attaches the
		// item click listener to it.
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0), Util.toDip(0));
		listViewLayout.setListLoadCall(BusTicketCityActivity.this);
		adapter = new BusTicketCityAdapter(mContext,city);
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText("没有城市信息");
		listViewLayout.setEmptyTextColor("#999999");
		listViewLayout.setBackgroundColor(BusTicketFragment.moduleData.getListBackground());
		listViewLayout.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
		listViewLayout.getListView().setPullLoadEnable(true);
		listViewLayout.getListView().setDividerHeight(0);
		mContentView.addView(listViewLayout);
		
		
		
	}
	
	private void setListener() {
		busticket_citylist_top_input_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done key searches, and only with non-empty text; returning false leaves
				// the editor's default handling in place.
				if(actionId==EditorInfo.IME_ACTION_DONE){
					String city = busticket_citylist_top_input_et.getText().toString();
					if(!TextUtils.isEmpty(city)){
						listViewLayout.getListView().showRefreshProgress((int) (60 * Variable.DESITY));
						listViewLayout.onRefresh();
					}
				}
				return false;
			}
		});
		listViewLayout.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// The first two list rows are not cities, so tapped position 2 maps to city index
				// 0 and taps on positions 0 and 1 are ignored; an out-of-range index is swallowed
				// by the catch.
				position = position - 2;
				if(position>=0){
					try {
						getCityInfo(adapter.getCitylist().get(position).getName());
					} catch (Exception e) {

					}
				}
			}

		});
	}
	
	private void getCityInfo(String city){
		Intent intent = new Intent();
		intent.setAction(BusTicketCityActivity.BRACTION);
		intent.putExtra(CITY, city);
		mContext.sendBroadcast(intent);
		finish();

	}
		
	@Override
	public void onStart() {
		super.onStart();
		if(!dataIsInView){
			// The delayed load runs as a refresh, so it requests offset 0.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onLoadMore(listViewLayout, true);
				}
			}, 500);
		}
		if( mContentView != null ){
			 ConfigureUtils.addIngoreView( mContentView );
		}
	}

	@Override
	public void onLoadMore(DataListView xListLayout, final boolean isRefresh) {
		final BusTicketCityAdapter adapter = (BusTicketCityAdapter) xListLayout.getAdapter();
		// On load-more the offset is the current row count, e.g. after one full page offset=50 and
		// count=50 asks for the next 50.
		int offset = 0;
		if(!isRefresh){
			offset = adapter.getCount();
		}
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + BusTicketFragment.moduleData.getSign(), "get_city", "");
		url += "&offset=" + offset + "&count=" +DETAULT_COUNT;
		
		String key = busticket_citylist_top_input_et.getText()+"";
		if(!TextUtils.isEmpty(key)){
			url+="&key="+key;
		}
		// The cache is keyed by the full URL, so a cached page is found only for the same offset,
		// count and keyword; it is shown at once while the network request below still runs.
		if(isRefresh && adapter.getCount() == 0){
			DBListBean db = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (db != null) {
				ArrayList<BusTicketCityBean> mCityList = null;
				try {
					mCityList= JsonUtil.getBusTicketCityBean(db.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.clearData();
				
				adapter.appendData(mCityList);
				xListLayout.setRefreshTime(db.getSave_time());
				xListLayout.showData(true);
				dataIsInView = true;
				listViewLayout.getListView().showRefreshProgress((int) (60 * Variable.DESITY));
			}
		}
		// The network request is sent even after a cache hit and replaces the cached rows on
		// success.
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(final String t, final String url) {
				try {
					// A response that fails validation empties the list.
					if (!ValidateHelper.isValidData(mActivity, t)) {
						adapter.clearData();
						return;
					}
					if (isRefresh) {
						// Only refresh responses are stored, under the same URL the cache lookup
						// above uses.
						Util.save(fdb, DBListBean.class, t, url);
					}
					ArrayList<BusTicketCityBean> mCityList = new ArrayList<BusTicketCityBean>();
					mCityList = JsonUtil.getBusTicketCityBean(t);
					
					// An empty page also disables loading more; on a refresh it also clears the
					// existing rows.
					if(mCityList.size()==0){
						if(!isRefresh){
							CustomToast.showToast(mContext, "没有更多数据");
						}else{
							adapter.clearData();
						}
						listViewLayout.getListView().setPullLoadEnable(false);
					}else{
						if(isRefresh){
							adapter.clearData();
							xListLayout.updateRefreshTime();
						}
						adapter.appendData(mCityList);
						// E.g. 50 rows keeps load-more on; 12 rows turns it off.
						listViewLayout.getListView().setPullLoadEnable(mCityList.size()>=DETAULT_COUNT?true:false);
					}
				} catch (Exception e) {
				} finally {
					// Runs even when parsing throws, so the list view always leaves its loading
					// state after a response.
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// dataIsInView is left unchanged here, so a later onStart retries the load if
				// nothing was shown yet.
				ValidateHelper.showFailureError(mActivity, strMsg);
			}
		});
	}

	private void showIme() {
		// The 100 ms delay lets the layout attach first; toggleSoftInput hides the keyboard if it
		// is already showing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 100);
	}
}
