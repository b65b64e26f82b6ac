/*
 * Shows a list of cities for one province, fetched over HTTP, and reports the picked city by
 * broadcast. onCreate reads the province code from the launching intent, registers the activity in
 * WeiZhangAddActivity.menuList, builds the list and starts the request. A successful response
 * fills cityList, which the adapter shares by reference. Tapping a row broadcasts the chosen
 * WeiZhangCityBean under the GET_CITYBEAN action and then calls
 * WeiZhangAddActivity.go2addActivity; a tap on the loading-failure layout repeats the request.
 */
package com.zenbefen.android.main.weizhang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.WeiZhangCityBean;
import com.zenbefen.android.main.bean.WeizhangBaseList;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class WeiZhangCityActivity extends BaseSimpleActivity {

	/**
	 * Filled only by a successful response and handed to ListAdapter by reference, so appending
	 * here and then calling notifyDataSetChanged is all the adapter needs to redraw.
	 */
	private ArrayList<WeiZhangCityBean> cityList = new ArrayList<WeiZhangCityBean>();
	private ListAdapter adapter;
	private ListView mListView;
	private WeizhangBaseList<ArrayList<WeiZhangCityBean>> mBaseBean;
	/**
	 * Extra key used both for the incoming province code and for the outgoing city bean in the
	 * broadcast.
	 */
	public static final String CITY = "CITY";
	public static final String BRACTION = "GET_CITYBEAN";

	private String provinceCode = "JS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhang_list_layout);
		// Replaces the default province with whatever code the caller passed; it is appended
		// unchanged to the request URL.
		provinceCode = getIntent().getStringExtra(CITY);
		WeiZhangAddActivity.menuList.add(this);
		initActionBar();
		initBaseViews();
		initViews();
		setListener();
		getDataFromNet();
	}

	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("城市");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// Only id -2 is handled here; any other menu id does nothing.
		switch (mid) {
		case -2:
			left2Right();
			break;
		}

	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.weizhang_select_list);
		adapter = new ListAdapter(cityList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setAction(BRACTION);
				// The bean is cast to Serializable for the extra, so WeiZhangCityBean must
				// implement it or this throws ClassCastException on tap; any receiver registered
				// for GET_CITYBEAN gets it under CITY.
				intent.putExtra(CITY, (Serializable) cityList.get(position));
				sendBroadcast(intent);
				WeiZhangAddActivity.go2addActivity();
			}
		});
	}

	private void setListener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDataFromNet();
			}
		});
	}

	private void getDataFromNet() {
		// The module sign comes from WeiZhangFragment's static moduleData, so that fragment must
		// have been created first; the province goes on as an extra query parameter, for example a
		// code of JS appends &province=JS.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ WeiZhangFragment.moduleData.getSign(), "weizhang_get_city",
				"") + "&province=" + provinceCode;
		showProgressView(true, mListView);
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				try {
					mBaseBean = JSONUtils
							.fromJson(
									t,
									new TypeToken<WeizhangBaseList<ArrayList<WeiZhangCityBean>>>() {
									});
					// A missing or empty result list counts as a failure and shows the retry
					// layout instead of an empty list.
					if (null != mBaseBean && null != mBaseBean.getResult()
							&& mBaseBean.getResult().size() > 0) {
						showContentView(true, mListView);
						cityList.addAll(mBaseBean.getResult());
						adapter.notifyDataSetChanged();

					} else {
						showLoadingFailureContainer(true, mListView);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				showLoadingFailureContainer(true, mListView);
			}

		});

	}

	class ListAdapter extends BaseAdapter {

		private List<WeiZhangCityBean> list;

		public ListAdapter(List<WeiZhangCityBean> items) {
			list = items;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.weizhang_selectlist_item, null);
				holder.Name = (TextView) convertView
						.findViewById(R.id.weizhang_selectlist_tv);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			if (!TextUtils.isEmpty(list.get(position).getCity_name()))
				holder.Name.setText(list.get(position).getCity_name());
			return convertView;
		}

		class ViewHolder {
			TextView Name;
		}
	}

}
