/*
 * Shows the signed-in user's saved patients in a pull-to-refresh list and, depending on the "from"
 * extra, either opens a tapped patient for editing or returns the picked patient to the caller.
 * onResume chooses between the login prompt and loading. Loading first shows any cached page
 * stored under the request URL, then fetches page one from the network. Pull-up appends further
 * pages of ten, using the current row count as the offset. setData builds a new adapter for every
 * first-page result, so the adapter field holds the latest refresh plus any pages appended since.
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
import com.android.volley.toolbox.StringRequest;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.HospitalPatientBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.HospitalJsonParse;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;

import java.util.List;

public class HospitalPatientListActivity extends BaseSimpleActivity {

	
	/**
	 * Menu id for the add button; onMenuClick also handles -2, which it treats as the back action
	 * and answers by finishing.
	 */
	private final int MENU_COMMENTS=4;
	private ModuleData moduleData;
	private Button mLoginBtn;
	private View mLoginLayout;
	private XListView mListView;
	private MyAdapter adapter;
	/**
	 * Holds the "from" extra: "selected" picks the picking title, and on a row tap only "edit"
	 * opens the detail screen while any other value returns the row as a result.
	 */
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleData=ConfigureUtils.getSignData("hospital");
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		actionBar.addMenu(MENU_COMMENTS, R.drawable.navbar_icon_add_2x);
	
		View convertView=getLayoutInflater().inflate(R.layout.hospital_list_layout, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		initBaseViews();
		getViews();
		setListeners();
		from=getIntent().getStringExtra("from");
		if (from.equals("selected")) {
			actionBar.setTitle("选择就诊人");
		}else {
			actionBar.setTitle("常用就诊人");
		}
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			finish();
			break;
		case MENU_COMMENTS:
			Intent intent=new Intent(this,HospitalPatientDetailActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		// The token is checked on every resume, so returning from the login screen loads the list
		// without restarting the activity.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			mLoginLayout.setVisibility(View.VISIBLE);
			mRequestLayout.setVisibility(View.GONE);
		}else {
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			getDataFromDB();
		}
		super.onResume();
	}
	
	
	
	private void getViews(){
		mListView=(XListView) findViewById(R.id.list_view);
		mListView.init(0, 0);
		mLoginLayout=findViewById(R.id.login_layout);
		mLoginBtn=(Button) mLoginLayout.findViewById(R.id.submit_login_btn);
	}
	
	private void setListeners(){
		
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(HospitalPatientListActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		});
		// Pull-down reloads page one and replaces the adapter; pull-up fetches the next page and
		// appends it to the existing rows.
		mListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				getData();
			}
			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter!=null) {
					// The handler treats the first two list positions as rows ahead of the adapter
					// data, so position 2 is adapter item 0 and taps above it are ignored.
					int p=position-2;
					if (p>=0) {
						HospitalPatientBean bean=(HospitalPatientBean) adapter.getItem(p);
						if (from.equals("edit")) {
							Intent intent=new Intent(HospitalPatientListActivity.this,HospitalPatientDetailActivity.class);
							intent.putExtra("id", bean.getId());
							startActivity(intent);
						}else {
							// In picking mode the patient goes back with result code 222 and the
							// patient_id, name and id_card extras, which the reservation screen
							// reads in its onActivityResult.
							Intent intent=new Intent();
							intent.putExtra("patient_id", bean.getId());
							intent.putExtra("name", bean.getName());
							intent.putExtra("id_card", bean.getId_card());
							setResult(222, intent);
							finish();
						}
					}
				}
			}
		});
	}

	
	/**
	 * Cached and live data share one key. This URL is built exactly as in getData, which saves
	 * each valid response under it, so a cached copy is shown at once (hiding the spinner) and
	 * then replaced by the network result. The access token is part of the key, so each token has
	 * its own cache entry.
	 */
	private void getDataFromDB() {
		String url =ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "patient_list",moduleData.getModule_id()) + "&count=10"+"&access_token="+Variable.SETTING_USER_TOKEN;
		DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class,url);
		if (dbListBean != null) {
			mRequestLayout.setVisibility(View.GONE);
			setData(dbListBean.getData(), dbListBean.getSave_time());
		}
		getData();
	}
	private void getData(){
		final String url=ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), 
				"patient_list", moduleData.getModule_id())+"&count=10"+"&access_token="+Variable.SETTING_USER_TOKEN;
		StringRequest sRequest=new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				// An invalid response leaves whatever list is on screen, cached or not; only valid
				// responses are cached and shown, with the current time as the refresh time.
				if (Util.isValidData(response)) {
					Util.save(fdb,DBListBean.class,response,url);
					setData(response,System.currentTimeMillis()+"");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
		mRequestQueue.add(sRequest);
	}
	
	
	private void getMoreData(){
		// Paging needs an existing adapter, so a load-more before the first page arrives does
		// nothing. The offset is the number of rows already shown: after one full page it is 10,
		// so the next page starts at row 10.
		if (adapter!=null) {
			String url=ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), 
					"patient_list", moduleData.getModule_id())+"&count=10"+"&access_token="+Variable.SETTING_USER_TOKEN
					+ "&offset="+adapter.getCount();
			StringRequest sRequest=new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					mListView.stopLoadMore();
					if (Util.isValidData(response)) {
						List<HospitalPatientBean> tmpList=HospitalJsonParse.getPatientList(response);
						if (tmpList!=null&&tmpList.size()>0) {
							adapter.appendItem(tmpList);
							// A full page of ten means more may follow, so load-more stays on; a
							// page of 7 rows turns it off, as does an empty or unparsable page.
							mListView.setPullLoadEnable(tmpList.size()>9?true:false);
						}else {
							mListView.setPullLoadEnable(false);
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mListView.startLoadMore();
					mListView.setPullLoadEnable(false);
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
			mRequestQueue.add(sRequest);
		}
	}
	
	
	/**
	 * Builds a fresh adapter from the whole first page rather than merging, so a refresh drops any
	 * pages appended before it. An empty or unparsable list shows the failure layout and keeps the
	 * old adapter.
	 */
	private void setData(String data,String time){
		mListView.setRefreshTime(time);
		List<HospitalPatientBean> list=HospitalJsonParse.getPatientList(data);
		if (list!=null&&list.size()>0) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			adapter=new MyAdapter(list);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(list.size()>9?true:false);
		}else {
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	private class MyAdapter extends BaseAdapter {

		/**
		 * This is the caller's list object itself, so appendItem grows that same list in place
		 * before notifying the view.
		 */
		private List<HospitalPatientBean> list;
		
		public MyAdapter(List<HospitalPatientBean> list){
			this.list=list;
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
			return 0;
		}

		public void appendItem(List<HospitalPatientBean> tmpList){
			list.addAll(tmpList);
			notifyDataSetChanged();
		}
		
		/**
		 * Reuses row views through the ViewHolder tag, so the two text views are looked up only
		 * when a row is first inflated. The brief line is the sex and the ID card number joined by
		 * two spaces.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.hospital_patient_list_item, null);
				holder.title=(TextView) convertView.findViewById(R.id.item_title);
				holder.brief=(TextView) convertView.findViewById(R.id.item_brief);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			HospitalPatientBean bean=list.get(position);
			holder.title.setText(bean.getName());
			holder.brief.setText(bean.getSex()+"  "+bean.getId_card());
			return convertView;
		}
		
	}
	
	static class ViewHolder{
		TextView title;
		TextView brief;
	}
}
