/*
 * Shows the signed-in user's followed doctors for the "hospital" module in a pull-to-refresh list
 * and opens a doctor's detail screen on tap. onResume chooses between a login prompt and a fetch.
 * getDoctorData loads the first page of ten, saves the raw response and passes it to
 * setDoctorData, which builds a new MyAdapter. getMoreDoctorData then requests the next ten,
 * starting at an offset equal to the rows already shown, and appends them. getViews must run
 * before setListeners, because the listeners attach to the views it looks up.
 */
package com.zenbefen.android.main.detail.hospital;

import android.content.Intent;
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
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.HospitalDoctorBean;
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
 * 我关注的医生列表
 */
public class HospitalMyDoctorListActivity extends BaseSimpleActivity {
	
	private XListView mListView; 
	/**
	 * Null until the first non-empty page arrives, which is why item clicks and paging check it
	 * first; each successful refresh replaces it.
	 */
	private MyAdapter adapter;
	private View mLoginLayout;
	private Button mLoginBtn;
	
	/**
	 * Module config looked up by the "hospital" sign; it supplies the nav bar colors and the sign
	 * and module id used in both request URLs.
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
    	
		// Inflated by hand so the root view can be given the global background color after it
		// becomes the content view.
		View convertView = getLayoutInflater().inflate(R.layout.hospital_list_layout, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		
		// Base views come first, then this screen's views, then the listeners that use both.
		initBaseViews();
		getViews();
		setListeners();
		
		actionBar.setTitle("我关注的医生");
	}

	@Override
	protected void onResume() {
		
		// Checked on every resume, so coming back from LoginActivity with a token shows the list
		// and fetches it at once; an empty token shows only the login prompt.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			mLoginLayout.setVisibility(View.VISIBLE);
			mRequestLayout.setVisibility(View.GONE);
		} else {
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			getDoctorData();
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
				Intent intent = new Intent(HospitalMyDoctorListActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		
		// Tapping the failure panel retries the first page and shows the loading panel while the
		// request runs.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getDoctorData();
			}
		});
		
		mListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getDoctorData();
			}
			
			@Override
			public void onLoadMore() {
				getMoreDoctorData();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					// the list has two header rows before the first item
					int temp = position - 2;
					// For example, position 2 maps to item 0, and clicks on positions 0 and 1 are
					// ignored.
					if (temp >= 0) {
						HospitalDoctorBean bean = (HospitalDoctorBean) adapter.getItem(temp);
						Intent intent = new Intent(HospitalMyDoctorListActivity.this, HospitalDoctorDetailActivity.class);
						intent.putExtra("id", bean.getId());
						startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * 获取关注的医生列表
	 */
	private void getDoctorData() {	
		// First page only: ten rows and no offset. The same URL is also the key under which the
		// raw response is saved.
		final String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "attention_list", moduleData.getModule_id())
				+"&count=10&access_token="+Variable.SETTING_USER_TOKEN;
		
		StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				// The refresh indicator and loading panel are cleared whatever the result; an
				// invalid response leaves the current list untouched.
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				if (Util.isValidData(response)) {
					Util.save(fdb, DBListBean.class, response, url);
					// The current time in milliseconds becomes the list's last-refresh label.
					setDoctorData(response, System.currentTimeMillis()+"");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				// The toast appears only while a connection exists; offline, only the failure
				// panel is shown.
				if (Util.isConnected())
					showToast(R.string.error_connection);
			}
		});
		mRequestQueue.add(sRequest);
	}
	
	/**
	 * 加载更多
	 */
	private void getMoreDoctorData() {
		// Runs only after a first page has been shown, since the offset is the number of rows
		// already loaded, for example 20 after two full pages.
		if (adapter != null) {
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "attention_list", moduleData.getModule_id())
					+"&count=10&access_token="+Variable.SETTING_USER_TOKEN
					+"&offset="+adapter.getCount();
			
			StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					mListView.stopLoadMore();
					if (Util.isValidData(response)) {
						List<HospitalDoctorBean> data = HospitalJsonParse.getDoctorList(response);
						if (data != null && data.size() > 0) {
							adapter.appendItem(data);
							// A full page of ten suggests more may follow; a page of 7 turns
							// further loading off.
							mListView.setPullLoadEnable(data.size() > 9);
						} else {
							mListView.setPullLoadEnable(false);
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					mListView.stopLoadMore();
					// Load-more stays off after an error until a refresh returns a full page and
					// turns it back on.
					mListView.setPullLoadEnable(false);
					if (Util.isConnected())
						showToast(R.string.error_connection);
				}
			});
			mRequestQueue.add(sRequest);
		}
	}
	
	
	private void setDoctorData(String data, String time) {
		mListView.setRefreshTime(time);
		
		List<HospitalDoctorBean> dataList = HospitalJsonParse.getDoctorList(data);
		// An empty or unparsable list keeps the previous adapter and view visibility as they were.
		if (dataList != null && dataList.size()>0) {
			mListView.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			adapter = new MyAdapter(dataList);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(dataList.size() > 9);
		}
	}

	/**
	 * Holds the list it is given and grows that same list in place when pages are appended.
	 */
	private class MyAdapter extends BaseAdapter{
		
		private List<HospitalDoctorBean> list;
		
		public MyAdapter(List<HospitalDoctorBean> list) {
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
			// Ids are unused; clicks look rows up by their position.
			return 0;
		}

		public void appendItem(List<HospitalDoctorBean> dataList) {
			list.addAll(dataList);
			notifyDataSetChanged();
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Each row is inflated once and then reused through the ViewHolder tag, so only the
			// bound data changes on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = HospitalMyDoctorListActivity.this.getLayoutInflater().inflate(R.layout.hospital_doctor_select_list_item, null);
				holder.img = (NetworkImageView) convertView.findViewById(R.id.item_img);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.level = (TextView) convertView.findViewById(R.id.item_level);
				holder.brief = (TextView) convertView.findViewById(R.id.item_brief);
				
				holder.img.setDefaultImageResId(R.drawable.default_logo_50);
				holder.img.setErrorImageResId(R.drawable.default_logo_50);
				convertView.setTag(holder);
			} else {
				holder = (HospitalMyDoctorListActivity.ViewHolder) convertView.getTag();
			}
			
			HospitalDoctorBean bean = list.get(position);
			// The default logo shows while the picture loads and also when it fails.
			holder.img.setImageUrl(bean.getIndex_pic(), HospitalMyDoctorListActivity.this.mImageLoader);
			holder.name.setText(bean.getName());
			holder.level.setText(bean.getTitle());
			holder.brief.setText(bean.getHospital_name()+"  "+bean.getDepartment_name());
			
			return convertView;
		}
	}
	
	/**
	 * Caches a row's child views so that reused rows skip the findViewById lookups.
	 */
	static class ViewHolder{
		NetworkImageView img;
		TextView name;
		TextView level;
		TextView brief;
	}
}
