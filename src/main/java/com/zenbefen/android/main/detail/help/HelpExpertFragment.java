/*
 * Shows a paged list of experts from the seekhelp_account URL, 10 per page. onCreateView first
 * shows any cached first page from fdb and then requests a fresh one. Pull-to-refresh repeats that
 * request and replaces the adapter through setData. Load-more requests the next page with offset
 * equal to the current row count and appends it. Pull-load stays enabled only while each page
 * comes back with a full 10 items. Tapping a row opens HelpExpertDetailActivity with that row's
 * id.
 */
package com.zenbefen.android.main.detail.help;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseFragment;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.HelpAccountBean;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.HelpJsonParse;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class HelpExpertFragment extends BaseFragment{
	
	private XListView mListView;
	private LinearLayout mRequestLayout,mLoadingFailureLayout;
	private DisplayImageOptions options;
	
	/**
	 * The list last built by setData. The adapter holds this same list object, so MyAdapter.addAll
	 * also grows it, and the size check in getData's onFailure counts appended rows too.
	 */
	private List<HelpAccountBean> list;
	private MyAdapter adapter;

	public HelpExpertFragment(){
		super();
	}
	
	public HelpExpertFragment(String fname){
		super(fname);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.info_user_avatar)
		.showImageForEmptyUri(R.drawable.info_user_avatar)
		.showImageOnFail(R.drawable.info_user_avatar).cacheInMemory(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.help_expert, null);
		
		getViews();
		setListeners();
		getDataFromDB();
		
		return mContentView;
	}
	
	private void getViews(){
		mListView = (XListView) mContentView.findViewById(R.id.list_view);
		mListView.init(Util.toDip(0), Util.toDip(35));
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		
	}
	
	private void setListeners(){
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
				Intent intent = new Intent(mContext, HelpExpertDetailActivity.class);
				// id is the value of MyAdapter.getItemId, which is the bean's id parsed as a long,
				// turned back into a string here.
				intent.putExtra("id", id+"");
				mContext.startActivity(intent);
			}
		});
		
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getData();
			}
		});

		
	}
	
	// Show the cached list first, then refresh from the network
	private void getDataFromDB(){
		// This must be the same string getData requests, because getData stores its response under
		// the url handed to its callback.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp_account", "")
				+"&count=10";
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if(bean != null){
			// The cached save time becomes the list's refresh time, and getData then runs whether
			// or not a cached copy existed.
			setData(bean.getData(),bean.getSave_time());
		}
		getData();
	}
	

	private void getData(){
		// Only a toast is shown here; the request is still made and lands in onFailure.
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp_account", "")
				+"&count=10";
		Log.d("wuxi", "url = "+url);
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				// An invalid response changes nothing, so whatever list is already shown stays.
				if(Util.isValidData(t)){
					Util.save(fdb, DBListBean.class, t, url);
					// The refresh time is stamped with the current time in milliseconds, as a
					// string.
					setData(t, System.currentTimeMillis()+"");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
				// The retry view appears only when nothing is listed, so a cached list stays
				// visible after a failed refresh.
				if(list == null || list.size() < 1){
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	
	private void getMoreData(){
		// adapter stays null until setData has shown a non-empty page, so load-more does nothing
		// before that.
		if(adapter != null){
		    if(!Util.isConnected()){
			   showToast(R.string.no_connection);
		     }
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp_account", "")
					+"&count=10&offset="+adapter.getCount();
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t, String url) {
					mListView.stopLoadMore();
					if(Util.isValidData(t)){
						List<HelpAccountBean> more = HelpJsonParse.getAccountListData(t);
						if(more != null && more.size() > 0){
							adapter.addAll(more);
							// A short page marks the end. For example, 7 new rows turn pull-load
							// off, while exactly 10 keep it on.
							if(more.size() < 10){
								mListView.setPullLoadEnable(false);
							}else {
								mListView.setPullLoadEnable(true);
							}
						}else {
							mListView.setPullLoadEnable(false);
						}
					}
					
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
					mListView.stopLoadMore();
					if(Util.isConnected()){
						showToast(R.string.error_connection);
					}
				}
			});
		}
		
	}
	
	private void setData(String data,String time){
		mListView.setRefreshTime(time);
		
		// Each call builds a new adapter, which drops rows added by load-more. If parsing yields
		// nothing, the list field is replaced but the old adapter stays on screen.
		list = HelpJsonParse.getAccountListData(data);
		
		if(list != null && list.size() > 0){
			adapter = new MyAdapter(list);
			mListView.setAdapter(adapter);
			
			if(list.size() < 10){
				mListView.setPullLoadEnable(false);
			}else {
				mListView.setPullLoadEnable(true);
			}
		}
	}
	
	
	private class MyAdapter extends BaseAdapter{
		private List<HelpAccountBean> list;
		
		public MyAdapter(List<HelpAccountBean> list){
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows expose no item object. The click listener uses getItemId instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Each bean id must be a numeric string; Long.parseLong throws NumberFormatException
			// otherwise.
			return Long.parseLong(list.get(position).getId());
		}
		
		public void addAll(List<HelpAccountBean> items){
			list.addAll(items);
			notifyDataSetChanged();
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given. Otherwise the child views
			// come from the holder stored in its tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.help_expert_list_item, null);
				holder.header = (ImageView) convertView.findViewById(R.id.item_header);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.brief = (TextView) convertView.findViewById(R.id.item_brief);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			HelpAccountBean bean = list.get(position);
			holder.name.setText(bean.getName());
			
			// The server may send the literal text "null", which is shown as an empty brief. A
			// recycled row is cleared in that case.
			if(!TextUtils.isEmpty(bean.getBrief()) && !TextUtils.equals(bean.getBrief(), "null")){
				holder.brief.setText(bean.getBrief());
			}else {
				holder.brief.setText("");
			}
			// The avatar is set on every bind, so a recycled row never keeps the previous expert's
			// image.
			loader.displayImage(bean.getAvatar(), holder.header, options);
			
			return convertView;
		}
	}
	
	
	/**
	 * Holds a row's three child views so that rebinding a recycled row needs no findViewById
	 * calls.
	 */
	static class ViewHolder{
		TextView name;
		TextView brief;
		ImageView header;
	}

}
