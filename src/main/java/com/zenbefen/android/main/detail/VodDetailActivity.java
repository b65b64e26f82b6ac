/*
 * Shows one video column as a scrolling grid of three thumbnails per row and opens a player when a
 * thumbnail is tapped. onCreate builds the layout, reads the column id, title and module settings
 * from the launching Intent, then styles the action bar from them. onStart schedules the first
 * load; onLoadMore builds a paged request, can show a cached first page, then fetches from the
 * network and fills MyAdapter. MyAdapter keeps a flat list of VodDetailBean and getView maps each
 * row position to three consecutive items. dataIsInView is shared state that stops onStart from
 * reloading once a network response has been handled.
 */
package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.VodDetailBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.service.BroadcastService;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class VodDetailActivity extends BaseSimpleActivity implements DataLoadListener{
	/**
	 * Becomes true only in the finally block of a network success callback, so a failed or pending
	 * request leaves it false and the next onStart schedules another first load.
	 */
	private boolean dataIsInView = false;
	private ListViewLayout listViewLayout;
	/**
	 * Column id sent as column_id in every page request; taken from the "id" Intent extra.
	 */
	private String id = "";
	private String name = "";
	/**
	 * May be null if the Intent carried no module data; onLoadMore then shows failure instead of
	 * building a URL.
	 */
	private ModuleData moduleData;
	/**
	 * Read from moduleData when present and otherwise left at 0; this and isOpenShare are
	 * forwarded unchanged to the player in every click handler.
	 */
	private int isOpenComment;
	private int isOpenShare;
	
	/**
	 * One listener instance is shared by every displayImage call in the adapter.
	 */
	private AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The inflated layout's request and failure views are stored in the base class fields and
		// hidden, since the list layout shows its own loading state.
		RelativeLayout mContentView = (RelativeLayout)getLayoutInflater().inflate(R.layout.main_layout,null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
	
		mRequestLayout = (LinearLayout)mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout)mContentView.findViewById(R.id.loading_failure_layout);
		mRequestLayout.setVisibility(View.GONE);
			
		// The list is added at child index 0, so the other children of main_layout are drawn over
		// it.
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45), Util.toDip(15));
		// Registers this activity as the list's DataLoadListener, whose callback is onLoadMore
		// below.
		listViewLayout.setListLoadCall(this);
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		
		listViewLayout.setAdapter(new MyAdapter());
		listViewLayout.setEmptyText("无相关数据");
		// Pull-to-load-more starts disabled and is turned on only after a page returns at least 15
		// items.
		listViewLayout.getListView().setPullLoadEnable(false);

		mContentView.addView(listViewLayout, 0);
		
		setContentView(mContentView, false);
		
		// The extras are read before init because init uses both name and moduleData.
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		moduleData = (ModuleData) getIntent().getSerializableExtra(Variable.MODULE_DATE);
		if (moduleData != null) {
			isOpenComment = moduleData.getIsOpenComment();
			isOpenShare = moduleData.getIsOpenShare();
		}
		init();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Returning from the player calls onStart again; this check keeps an already filled list
		// from being reloaded.
		if(!dataIsInView){
			mLoadingFailureLayout.setVisibility(View.GONE);
			
			// The first load runs 500 ms later on the main thread, and the request and failure
			// views are hidden again once it starts.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listViewLayout.firstLoad();
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				}
			}, 500);
		}
	}
	/**
	 * Colours and titles the action bar from moduleData and the name extra, so it must run after
	 * those are read in onCreate.
	 */
	private void init(){
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setTitle(name);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}
	
	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		final DataListAdapter adapter = xListLayout.getAdapter();
		if(adapter != null){
			int offset = 0;
			if(!isRefresh){
				offset = adapter.getSize();		
				Log.d("app_factory", "offset = "+offset);
			}
			// Checked after the offset but before the URL, because the URL needs
			// moduleData.getSign().
			if (moduleData == null) {
				xListLayout.showFailure();
				return;
			}
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "vod", "");
			url += "&count=15"+"&column_id="+id;
			url += "&offset="+offset;
			
			// Only on a refresh of an empty list, the response saved earlier under this exact URL
			// is shown at once. Because a refresh always has offset=0, the cache key is stable
			// between visits.
			if(isRefresh && adapter.getSize() == 0){					
						DBListBean result = (DBListBean) Util.find(fdb, DBListBean.class, url);
						if(result != null){
							ArrayList<VodDetailBean> newItems = JsonUtil
															.getVodDetailList(result
															.getData());
							adapter.clearData();
							xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
							xListLayout.setRefreshTime(result.getSave_time());
							adapter.appendData(newItems);
							xListLayout.showData(false);
						}
			}
			// The network request still runs after a cached page is shown, so fresh data replaces
			// the cached rows when it arrives.
			if(!xListLayout.isLocal()){
				fh.get(url, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, String strMsg, String url) {
						xListLayout.showFailure();
						ValidateHelper.showFailureError(mActivity, strMsg);
					}
					
					@Override
					public void onSuccess(String t, String url) {
						try{
							// Only a refresh response is written to the cache, which matches the
							// cache read above that only happens on refresh.
							if (ValidateHelper.isValidData(mActivity, t)) {
								if (isRefresh) {
									Util.save(fdb, DBListBean.class, t, url);
								}
								ArrayList<VodDetailBean> newItems = JsonUtil.getVodDetailList(t);					
								Log.d("app_factory", "size = "+newItems.size());
								// An empty page shows a "no more data" toast only for load-more;
								// an empty refresh keeps whatever the list already shows,
								// including cached rows.
								if(newItems.size() == 0){
									if (!isRefresh) {
										CustomToast.showToast(mContext, "没有更多数据");
									}
								}else{
									// The adapter is cleared only when the refresh brought items,
									// so cached rows are not lost to an empty response.
									if(isRefresh){
										adapter.clearData();
										xListLayout.updateRefreshTime();
									}
									adapter.appendData(newItems);
								}
								// A full page of 15 suggests more may exist; 14 or fewer turns
								// load-more off.
								xListLayout.setPullLoadEnable(newItems.size() >= 15);
							}
						}catch(Exception e ){	
							
						}finally{
							// Runs even when validation fails or parsing throws, so the list
							// always leaves its loading state after a response and onStart will
							// not reload.
							dataIsInView = true;
							xListLayout.showData(true);
						}
					}
				});
			}

		}
	}
	/**
	 * Holds items as one flat list and shows them three to a row, so row position p covers items
	 * 3p, 3p+1 and 3p+2.
	 */
	private class MyAdapter extends DataListAdapter {	
		private List<VodDetailBean> items = new ArrayList<VodDetailBean>();
		
		@Override
		public void appendData(ArrayList data) {
			items.addAll(data);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// Rounds up to whole rows: 7 items give (7-1)/3+1 = 3 rows, 6 items give 2 rows. With
			// no items, Java's integer division gives (-1)/3 = 0, so the count is 1.
			return (items.size() - 1) / 3 + 1;
		}
		@Override
		public void clearData() {
			// Does not notify the list itself; callers follow it with appendData, which does.
			items.clear();
		}

		@Override
		public int getSize() {
			return items.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and kept in a ViewHolder tag so recycled
			// rows skip findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.vod_detail_list_item, null);
				
				holder.mLayout01 = (LinearLayout) convertView.findViewById(R.id.item_layout01);
				holder.mLayout02 = (LinearLayout) convertView.findViewById(R.id.item_layout02);
				holder.mLayout03 = (LinearLayout) convertView.findViewById(R.id.item_layout03);
				
				holder.mImage01 = (ImageView) convertView.findViewById(R.id.item_img01);
				holder.mImage02 = (ImageView) convertView.findViewById(R.id.item_img02);
				holder.mImage03 = (ImageView) convertView.findViewById(R.id.item_img03);

				holder.mName01 = (TextView) convertView.findViewById(R.id.item_name01);
				holder.mName02 = (TextView) convertView.findViewById(R.id.item_name02);
				holder.mName03 = (TextView) convertView.findViewById(R.id.item_name03);
				
				holder.mTime01 = (TextView) convertView.findViewById(R.id.item_time01);
				holder.mTime02 = (TextView) convertView.findViewById(R.id.item_time02);
				holder.mTime03 = (TextView) convertView.findViewById(R.id.item_time03);
			
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			
			final int index01 = position*3;
			final int index02 = position*3+1;
			final int index03 = position*3+2;
			
			// Three equal columns share the screen width minus 50 dip of spacing; the images are
			// then sized at a 4:3 ratio, height being 0.75 of the width.
			int width = ((Variable.WIDTH-Util.toDip(50))/3) >> 0;
			LinearLayout.LayoutParams params;
			
			params = new LinearLayout.LayoutParams(width, (int)(width*0.75));
			holder.mImage01.setLayoutParams(params);
			holder.mImage02.setLayoutParams(params);
			holder.mImage03.setLayoutParams(params);
			// Recycled rows may come from a short last row that hid these slots, so they are made
			// visible again before filling.
			holder.mLayout02.setVisibility(View.VISIBLE);
			holder.mLayout03.setVisibility(View.VISIBLE);

			if (items != null && items.size() != 0) {
				// The row at position size/3 is the last one when the count is not a multiple of
				// three: 7 items put row 2 here with 7%3 = 1, so only the left slot is filled and
				// the other two are hidden; 8 items give 8%3 = 2 and fill two slots.
				if (position == (items.size() / 3)) {
					if (items.size() % 3 == 0) { // 左中右均有数据
						final VodDetailBean bean01 = items.get(index01);
						final VodDetailBean bean02 = items.get(index02);
						final VodDetailBean bean03 = items.get(index03);

						holder.mName01.setText(bean01.getTitle());
						holder.mName02.setText(bean02.getTitle());
						holder.mName03.setText(bean03.getTitle());

						holder.mTime01.setText(bean01.getPublish_time());
						holder.mTime02.setText(bean02.getPublish_time());
						holder.mTime03.setText(bean03.getPublish_time());

						// Every image is requested at 215x160 whatever the on-screen size.
						loader.displayImage(Util.getImageUrlByWidthHeight(bean01.getIndexpic(), 215, 160), holder.mImage01, ImageOption.def_50,listener);
						loader.displayImage(Util.getImageUrlByWidthHeight(bean02.getIndexpic(), 215, 160), holder.mImage02, ImageOption.def_50,listener);
						loader.displayImage(Util.getImageUrlByWidthHeight(bean03.getIndexpic(), 215, 160), holder.mImage03, ImageOption.def_50,listener);
					
					} else if (items.size() % 3 == 2) { // 左中均有数据
						final VodDetailBean bean01 = items.get(index01);
						final VodDetailBean bean02 = items.get(index02);

						holder.mName01.setText(bean01.getTitle());
						holder.mName02.setText(bean02.getTitle());

						holder.mTime01.setText(bean01.getPublish_time());
						holder.mTime02.setText(bean02.getPublish_time());

						loader.displayImage(Util.getImageUrlByWidthHeight(bean01.getIndexpic(), 215, 160), holder.mImage01,ImageOption.def_50,listener);
						loader.displayImage(Util.getImageUrlByWidthHeight(bean02.getIndexpic(), 215, 160), holder.mImage02,ImageOption.def_50,listener);
						holder.mLayout03.setVisibility(View.INVISIBLE);

						
					} else { // 左边有数据
						final VodDetailBean bean01 = items.get(index01);
						
						holder.mName01.setText(bean01.getTitle());

						holder.mTime01.setText(bean01.getPublish_time());

						loader.displayImage(Util.getImageUrlByWidthHeight(bean01.getIndexpic(), 215, 160), holder.mImage01,ImageOption.def_50,listener);
						holder.mLayout02.setVisibility(View.INVISIBLE);
						holder.mLayout03.setVisibility(View.INVISIBLE);

					}
				} else {
					// Rows before the last partial one always have three items.
					final VodDetailBean bean01 = items.get(index01);
					final VodDetailBean bean02 = items.get(index02);
					final VodDetailBean bean03 = items.get(index03);
					holder.mName01.setText(bean01.getTitle());
					holder.mName02.setText(bean02.getTitle());
					holder.mName03.setText(bean03.getTitle());

					holder.mTime01.setText(bean01.getPublish_time());
					holder.mTime02.setText(bean02.getPublish_time());
					holder.mTime03.setText(bean03.getPublish_time());

					loader.displayImage(
							Util.getImageUrlByWidthHeight(
									bean01.getIndexpic(), 215, 160),
							holder.mImage01, ImageOption.def_50,listener);
					loader.displayImage(
							Util.getImageUrlByWidthHeight(
									bean02.getIndexpic(), 215, 160),
							holder.mImage02, ImageOption.def_50,listener);
					loader.displayImage(
							Util.getImageUrlByWidthHeight(
									bean03.getIndexpic(), 215, 160),
							holder.mImage03, ImageOption.def_50,listener);
				}
				
				holder.mLayout01.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The BroadcastService is stopped before the player starts on every
						// thumbnail tap.
						stopService(new Intent(VodDetailActivity.this, BroadcastService.class));
						final VodDetailBean bean01 = items.get(index01);
						// Devices above API level 10 open VideoPlayerActivity2, older ones
						// VideoPlayerActivity; both receive the same extras.
						if (Build.VERSION.SDK_INT > 10) {
							Intent intent = new Intent(VodDetailActivity.this,
									VideoPlayerActivity2.class);
							intent.putExtra("id", bean01.getId());
							intent.putExtra("column_id", bean01.getColumn_id());
							intent.putExtra("content_fromid",
									bean01.getContent_fromid());
							intent.putExtra("title", bean01.getTitle());
							intent.putExtra("url", bean01.getVideo());
							intent.putExtra("pic_url", bean01.getIndexpic());
							intent.putExtra("content_url", bean01.getContent_url());
							intent.putExtra("is_audio", bean01.getIs_audio());
							intent.putExtra("isOpenComment", isOpenComment);
							intent.putExtra("isOpenShare", isOpenShare);
							startActivity(intent);
						} else {
							Intent intent = new Intent(VodDetailActivity.this,
									VideoPlayerActivity.class);
							intent.putExtra("id", bean01.getId());
							intent.putExtra("column_id", bean01.getColumn_id());
							intent.putExtra("content_fromid",
									bean01.getContent_fromid());
							intent.putExtra("title", bean01.getTitle());
							intent.putExtra("url", bean01.getVideo());
							intent.putExtra("pic_url", bean01.getIndexpic());
							intent.putExtra("content_url", bean01.getContent_url());
							intent.putExtra("is_audio", bean01.getIs_audio());
							intent.putExtra("isOpenComment", isOpenComment);
							intent.putExtra("isOpenShare", isOpenShare);
							startActivity(intent);
						}
					}
				});
				holder.mLayout02.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// the last row may have no item in this slot
						if (index02 >= items.size()) {
							return;
						}
						stopService(new Intent(VodDetailActivity.this, BroadcastService.class));
						final VodDetailBean bean02 = items.get(index02);
						if (Build.VERSION.SDK_INT > 10) {
							Intent intent = new Intent(VodDetailActivity.this,
									VideoPlayerActivity2.class);
							intent.putExtra("id", bean02.getId());
							intent.putExtra("column_id", bean02.getColumn_id());
							intent.putExtra("content_fromid",
									bean02.getContent_fromid());
							intent.putExtra("title", bean02.getTitle());
							intent.putExtra("url", bean02.getVideo());
							intent.putExtra("pic_url", bean02.getIndexpic());
							intent.putExtra("content_url", bean02.getContent_url());
							intent.putExtra("is_audio", bean02.getIs_audio());
							intent.putExtra("isOpenComment", isOpenComment);
							intent.putExtra("isOpenShare", isOpenShare);
							startActivity(intent);
						} else {
							Intent intent = new Intent(VodDetailActivity.this,
									VideoPlayerActivity.class);
							intent.putExtra("id", bean02.getId());
							intent.putExtra("column_id", bean02.getColumn_id());
							intent.putExtra("content_fromid",
									bean02.getContent_fromid());
							intent.putExtra("title", bean02.getTitle());
							intent.putExtra("url", bean02.getVideo());
							intent.putExtra("pic_url", bean02.getIndexpic());
							intent.putExtra("content_url", bean02.getContent_url());
							intent.putExtra("is_audio", bean02.getIs_audio());
							intent.putExtra("isOpenComment", isOpenComment);
							intent.putExtra("isOpenShare", isOpenShare);
							startActivity(intent);
						}
					}
				});
				holder.mLayout03.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// the last row may have no item in this slot
						if (index03 >= items.size()) {
							return;
						}
						stopService(new Intent(VodDetailActivity.this, BroadcastService.class));
						final VodDetailBean bean03 = items.get(index03);
						if (Build.VERSION.SDK_INT > 10) {
							Intent intent = new Intent(VodDetailActivity.this,
									VideoPlayerActivity2.class);
							intent.putExtra("id", bean03.getId());
							intent.putExtra("column_id", bean03.getColumn_id());
							intent.putExtra("content_fromid",
									bean03.getContent_fromid());
							intent.putExtra("title", bean03.getTitle());
							intent.putExtra("url", bean03.getVideo());
							intent.putExtra("pic_url", bean03.getIndexpic());
							intent.putExtra("content_url", bean03.getContent_url());
							intent.putExtra("is_audio", bean03.getIs_audio());
							intent.putExtra("isOpenComment", isOpenComment);
							intent.putExtra("isOpenShare", isOpenShare);
							startActivity(intent);
						} else {
							Intent intent = new Intent(VodDetailActivity.this,
									VideoPlayerActivity.class);
							intent.putExtra("id", bean03.getId());
							intent.putExtra("column_id", bean03.getColumn_id());
							intent.putExtra("content_fromid",
									bean03.getContent_fromid());
							intent.putExtra("title", bean03.getTitle());
							intent.putExtra("url", bean03.getVideo());
							intent.putExtra("pic_url", bean03.getIndexpic());
							intent.putExtra("content_url", bean03.getContent_url());
							intent.putExtra("is_audio", bean03.getIs_audio());
							intent.putExtra("isOpenComment", isOpenComment);
							intent.putExtra("isOpenShare", isOpenShare);
							startActivity(intent);
						}
					}
				});
			}
			return convertView;
		}
	}
	
	/**
	 * Caches the three slot layouts and their image, title and time views for one grid row; static
	 * so it holds no reference to the activity.
	 */
	static class ViewHolder{
		LinearLayout mLayout01;
		LinearLayout mLayout02;
		LinearLayout mLayout03;
		
		ImageView mImage01;
		ImageView mImage02;
		ImageView mImage03;
		
		TextView mName01;
		TextView mName02;
		TextView mName03;
		
		TextView mTime01;
		TextView mTime02;
		TextView mTime03;
	}
}
