/*
 * Shows the signed-in user's appointment orders for the "hospital" module in a pull-to-refresh
 * list and opens the order detail screen on tap. onResume shows a login prompt when there is no
 * token; otherwise it calls getOrderData, which fetches the first ten orders, saves the raw
 * response and hands it to setOrderData to build a new MyAdapter. Scrolling to the end calls
 * getMoreOrderData, which requests ten more starting at the count already shown and appends them
 * to the same adapter. Each row shows the order's status with a background color chosen from its
 * status code.
 */
package com.zenbefen.android.main.detail.hospital;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.HospitalOrderBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.HospitalJsonParse;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;

import java.util.List;

/**
 * 我的预约单列表
 */
public class HospitalMyOrderListActivity extends BaseSimpleActivity {

	private XListView mListView; 
	/**
	 * Null until a non-empty first page arrives, so clicks and load-more do nothing before then;
	 * every successful refresh replaces it with a new adapter.
	 */
	private MyAdapter adapter;
	private View mLoginLayout;
	private Button mLoginBtn;
	
	/**
	 * Supplies the nav bar colors plus the sign and module id that both order URLs are built from.
	 */
	private ModuleData moduleData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		moduleData = ConfigureUtils.getSignData("hospital");
		
        actionBar.setActionView(R.drawable.back_selector);
    	actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
    	actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
    	
		// Inflated manually so that the global background color can be applied to the root view.
		View convertView = getLayoutInflater().inflate(R.layout.hospital_list_layout, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		
		// getViews must run before setListeners, which attaches listeners to the views it finds.
		initBaseViews();
		getViews();
		setListeners();
		
		actionBar.setTitle("我的预约单");
	}
		
	@Override
	protected void onResume() {
		
		// Runs on every resume, so the orders are fetched again each time the screen comes back,
		// including right after a login.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			mLoginLayout.setVisibility(View.VISIBLE);
			mRequestLayout.setVisibility(View.GONE);
		} else {
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			getOrderData();
		}
		super.onResume();
	}
	
	private void getViews(){
		mListView = (XListView) findViewById(R.id.list_view);
		mListView.init(0, 0);
		mLoginLayout = findViewById(R.id.login_layout);
		mLoginBtn = (Button) mLoginLayout.findViewById(R.id.submit_login_btn);
	}
	
	private void setListeners(){
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalMyOrderListActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		
		// Retrying from the failure panel shows the loading panel again and reloads the first
		// page.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getOrderData();
			}
		});
		
		mListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getOrderData();
			}
			
			@Override
			public void onLoadMore() {
				getMoreOrderData();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					// the list has two header rows before the first item
					int temp = position - 2;
					// For example, a click at position 3 opens order 1, while the two header
					// positions are skipped.
					if (temp >= 0) {
						HospitalOrderBean bean = (HospitalOrderBean) adapter.getItem(temp);
						Intent intent = new Intent(HospitalMyOrderListActivity.this, HospitalOrderDetailActivity.class);
						intent.putExtra("id", bean.getId());
						startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * 获取预约单列表
	 */
	private void getOrderData() {	
		// First page: ten orders with no offset; the URL is also the key under which the response
		// is cached.
		final String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "yuyue_order_list", moduleData.getModule_id())
				+"&count=10&access_token="+Variable.SETTING_USER_TOKEN;
		
		StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				// Indicators are cleared before validation, so an invalid body stops the spinner
				// but leaves the current list as it is.
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				if (Util.isValidData(response)) {
					Util.save(fdb, DBListBean.class, response, url);
					// The current time in milliseconds is passed as the list's refresh-time label.
					setOrderData(response, System.currentTimeMillis()+"");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				// The failure panel is always shown on error, and the toast is added only when the
				// device has a connection.
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				if (Util.isConnected())
					showToast(R.string.error_connection);
			}
		});
		mRequestQueue.add(sRequest);
	}
	
	/**
	 * 加载更多
	 */
	private void getMoreOrderData() {
		// The offset equals the rows already loaded: after one full page the request asks for
		// offset=10.
		if (adapter != null) {
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "yuyue_order_list", moduleData.getModule_id())
					+"&count=10&access_token="+Variable.SETTING_USER_TOKEN
					+"&offset="+adapter.getCount();
			
			StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					mListView.stopLoadMore();
					if (Util.isValidData(response)) {
						List<HospitalOrderBean> data = HospitalJsonParse.getOrderList(response);
						if (data != null && data.size() > 0) {
							adapter.appendItem(data);
							// Load-more stays on only while pages come back full; 10 rows keeps it
							// on, 4 rows turns it off.
							mListView.setPullLoadEnable(data.size() > 9);
						} else {
							// An empty or invalid page turns load-more off, so no more requests
							// are made until a refresh.
							mListView.setPullLoadEnable(false);
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					mListView.stopLoadMore();
					// Turning load-more off after an error avoids retry loops; a refresh that
					// returns a full page turns it back on.
					mListView.setPullLoadEnable(false);
					if (Util.isConnected())
						showToast(R.string.error_connection);
				}
			});
			mRequestQueue.add(sRequest);
		}
	}
	
	
	private void setOrderData(String data, String time) {
		mListView.setRefreshTime(time);
		
		List<HospitalOrderBean> dataList = HospitalJsonParse.getOrderList(data);
		// When the first page is empty, the existing adapter and visibility stay as they were.
		if (dataList != null && dataList.size()>0) {
			mListView.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			adapter = new MyAdapter(dataList);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(dataList.size() > 9);
		}
	}
	
	/**
	 * Wraps the parsed order list; appendItem grows that list in place and redraws the rows.
	 */
	private class MyAdapter extends BaseAdapter{
		
		private List<HospitalOrderBean> list;
		
		public MyAdapter(List<HospitalOrderBean> list) {
			this.list = list;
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
			// Ids are unused; clicks find orders by their position.
			return 0;
		}

		public void appendItem(List<HospitalOrderBean> dataList) {
			list.addAll(dataList);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is given; otherwise its cached
			// holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = HospitalMyOrderListActivity.this.getLayoutInflater().inflate(R.layout.hospital_order_list_item, null);
				holder.status = (TextView) convertView.findViewById(R.id.item_status);
				holder.hospital = (TextView) convertView.findViewById(R.id.item_hospital);
				holder.department = (TextView) convertView.findViewById(R.id.item_department);
				holder.doctor = (TextView) convertView.findViewById(R.id.item_doctor);
				holder.time = (TextView) convertView.findViewById(R.id.item_time);
				holder.patient = (TextView) convertView.findViewById(R.id.item_patient);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			HospitalOrderBean bean = list.get(position);
			holder.hospital.setText(bean.getHospital_name());
			holder.department.setText(bean.getDepartment_name());
			holder.doctor.setText(bean.getDoctor_name());
			holder.status.setText(bean.getStatus_text());
			// Date, weekday and time are joined with two spaces after the fixed label.
			holder.time.setText("就诊时间："+bean.getReg_date()+"  "+bean.getWeek_day()+"  "+bean.getReg_time());
			holder.patient.setText("就诊人："+bean.getPatient_name());
			
			// Status codes "0", "1" and "2" each give the status label its own background color.
			if (bean.getStatus().equals("0")) {
				holder.status.setBackgroundColor(Color.parseColor("#dd5858"));
			} else if (bean.getStatus().equals("1")) {
				holder.status.setBackgroundColor(Color.parseColor("#3BC697"));
			} else if (bean.getStatus().equals("2")) {
				holder.status.setBackgroundColor(Color.parseColor("#BBBBBB"));
			}
			
			return convertView;
		}
	}
	
	/**
	 * Keeps the six text views of a row so that rebinding skips view lookups.
	 */
	static class ViewHolder{
		TextView status;
		TextView hospital;
		TextView department;
		TextView doctor;
		TextView time;
		TextView patient;
	}
}
