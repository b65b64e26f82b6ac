/*
 * Builds a screen for one circle id that holds two pull-to-refresh lists: posts in the default
 * style and users in the other, with `isDefaultStyle` deciding which URL is built and which list
 * is shown. A load first shows any cached response that `FinalDb` holds under the request URL,
 * then always requests fresh data. A successful response is saved under that same key and replaces
 * the list's adapter, while load-more appends pages onto the existing adapter. The network
 * callbacks send results to the post list or the user list by checking whether the string passed
 * with the result contains "weibo.php". The code passes the request URL in that same role when it
 * shows cached data.
 */
package com.zenbefen.android.main.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class WeiboListView implements IXListViewListener {

	private FragmentActivity mActivity;
	private View view;
	private LinearLayout mRequestLayout;
	private LinearLayout mLoadingFailureLayout;
	private XListView listView1;
	private XListView listView2;
	private WeiboListAdapter adapter1;
	private WeiboUserListAdapter adapter2;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private FinalDb db;
	private FinalHttp http;
	/**
	 * URIs whose image has already faded in once, so the fade plays only on first display for the
	 * life of this object; the list grows by one entry per distinct URI.
	 */
	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	private boolean isDefaultStyle = true;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private String id;
	/**
	 * Created when this object is constructed, so the delayed refresh and load-more requests run
	 * on that thread's looper.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Inflates the layout and sets up both lists the same way, with this object as their refresh
	 * and load-more listener. The stored references are used by every later load and bind.
	 */
	public WeiboListView(FragmentActivity mActivity, FinalHttp http, FinalDb db, ImageLoader loader, DisplayImageOptions options, PauseOnScrollListener onScrollListener, String app_id){
		this.mActivity = mActivity;
		this.http = http;
		this.db = db;
		this.loader = loader;
		this.options = options;
		this.id = app_id;
		
		view = View.inflate(mActivity, R.layout.weibo_list_view, null);
		mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
		listView1 = (XListView) view.findViewById(R.id.tag_listView1);
		listView1.init(Util.toDip(80), 0);
		listView1.setXListViewListener(this);
		listView1.setOnScrollListener(onScrollListener);
		listView1.setDivider(new ColorDrawable(Color.parseColor("#d9d9d9")));
		listView1.setDividerHeight(1);

		listView2 = (XListView) view.findViewById(R.id.tag_listView2);
		listView2.init(Util.toDip(80), 0);
		listView2.setXListViewListener(this);
		listView2.setOnScrollListener(onScrollListener);
		listView2.setDivider(new ColorDrawable(Color.parseColor("#d9d9d9")));
		listView2.setDividerHeight(1);
		
		//点击加载失败提示，重新请求数据
		mLoadingFailureLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A retry hides the failure prompt, shows the request layout and brings up the
				// list for the style active at tap time before requesting again.
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				if(isDefaultStyle){
					listView1.setVisibility(View.VISIBLE);
					listView2.setVisibility(View.GONE);
				}else{
					listView1.setVisibility(View.GONE);
					listView2.setVisibility(View.VISIBLE);
				}
				loadDataFromNet();
			}
		});
	}
	
	/**
	 * Tags the root view with this object, so code that holds only the view can reach this object
	 * again.
	 */
	public View getView(){
		view.setTag(this);
		return view;
	}
	
	/**
	 * Returns at once if the current style already has an adapter, so cached data is shown only on
	 * the first load of each style. On a cache hit it shows the cached rows and hides both
	 * prompts. On a miss it shows the request layout. Either way a network request follows.
	 */
	public void loadDataFromDB(){
		String url = "";
		if(isDefaultStyle){
			url = ConfigureUtils.getModuleDataUrl("moduleapi_bloggroup", "weibo", "") + "&circleid=" + id;
			if(adapter1!=null){
				return;
			}
		}else{
			url = ConfigureUtils.getModuleDataUrl("moduleapi_bloggroup", "weibo_group_user", "") + "&circle_id=" + id;
			if(adapter2!=null){
				return;
			}
		}
		DBListBean bean = (DBListBean) Util.find(db, DBListBean.class, url);
		if(bean!=null){
			if(isDefaultStyle){
				listView1.showRefreshProgress((int) (60*Variable.DESITY));
			}else{
				listView2.showRefreshProgress((int) (60*Variable.DESITY));
			}
			// The list is chosen by URL text rather than by `isDefaultStyle`. Any URL without
			// "weibo.php" goes to the user list.
			if(url.contains("weibo.php")){
				listView1.setRefreshTime(bean.getSave_time());
			}else{
				listView2.setRefreshTime(bean.getSave_time());
			}
			showDataToView(bean.getData(), url);
			mLoadingFailureLayout.setVisibility(View.GONE);
			mRequestLayout.setVisibility(View.GONE);
		}else{
			mLoadingFailureLayout.setVisibility(View.GONE);
			mRequestLayout.setVisibility(View.VISIBLE);
		}
		loadDataFromNet();
	}
	
	/**
	 * The URL is rebuilt from `isDefaultStyle` when the call runs, so a delayed refresh fetches
	 * for whichever style is active at that moment.
	 */
	private void loadDataFromNet(){
		String url = "";
		if(isDefaultStyle){
			url = ConfigureUtils.getModuleDataUrl("moduleapi_bloggroup", "weibo", "") + "&circleid=" + id;
		}else{
			url = ConfigureUtils.getModuleDataUrl("moduleapi_bloggroup", "weibo_group_user", "") + "&circle_id=" + id;
		}
		http.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String strMsg) {
				if(mActivity!=null){
					// Stores the raw response under the request string, which is the key
					// `loadDataFromDB` later uses for `Util.find`.
					Util.save(db, DBListBean.class, t, strMsg);
					if(strMsg.contains("weibo.php")){
						// The refresh time is recorded as the current epoch milliseconds, written
						// as a string.
						listView1.setRefreshTime(System.currentTimeMillis()+"");
						listView1.stopRefresh();
					}else{
						listView2.setRefreshTime(System.currentTimeMillis()+"");
						listView2.stopRefresh();
					}
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
					// Builds a new adapter from the full response, so rows added earlier by
					// load-more are dropped on refresh.
					showDataToView(t, strMsg);
				}
			}

			@Override
			public void onFailure(Throwable error, String errorMsg, String strMsg) {
				if(mActivity!=null){
					if(strMsg.contains("weibo.php")){
						// The failure prompt appears only when this list has no adapter yet. A
						// failed refresh over existing rows just stops the spinner and keeps the
						// rows.
						if(adapter1==null){
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						}
						listView1.stopRefresh();
					}else{
						if(adapter2==null){
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						}
						listView2.stopRefresh();
					}
					// The toast text depends on whether a connection exists: no connection versus
					// a failed request.
					if(!Util.isConnected()){
						((BaseActivity)mActivity).showToast(mActivity.getString(R.string.no_connection));
					}else{
						((BaseActivity)mActivity).showToast(mActivity.getString(R.string.error_connection));
					}
				}
			}
		});
	}
	
	/**
	 * The offset is the number of rows already loaded. For example, after one full page of 20 the
	 * request asks for offset 20, and after a further 20 it asks for 40. The adapter for the
	 * current style must already exist.
	 */
	private void loadMoreDataFromNet(){
		String url = "";
		if(isDefaultStyle){
			url = ConfigureUtils.getModuleDataUrl("moduleapi_bloggroup", "weibo", "") + "&circleid=" + id + "&offset=" + adapter1.getCount();
	
		}else{
			url = ConfigureUtils.getModuleDataUrl("moduleapi_bloggroup", "weibo_group_user", "") + "&circle_id=" + id + "&offset=" + adapter2.getCount();
		}
		http.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String strMsg) {
				showMoreDataToView(t, strMsg);
			}

			@Override
			public void onFailure(Throwable error, String errorNo, String strMsg) {
				if(mActivity!=null){
					if(strMsg.contains("weibo.php")){
						listView1.stopLoadMore();
					}else{
						listView2.stopLoadMore();
					}
					if(!Util.isConnected()){
						((BaseActivity)mActivity).showToast(mActivity.getString(R.string.no_connection));
					}else{
						((BaseActivity)mActivity).showToast(mActivity.getString(R.string.error_connection));
					}
				}
			}
		});
	}
	
	/**
	 * A parse failure is treated like the end of the data. Pull-to-load is turned off for that
	 * list, any earlier adapter stays in place, and a "load finished" toast is shown.
	 */
	private void showDataToView(String value, String strMsg){
		try{
			if(strMsg.contains("weibo.php")){
				List<WeiboBean> list = JsonUtil.getFirstWeiboList(value);
				adapter1 = new WeiboListAdapter(list);
				listView1.setAdapter(adapter1);
				// A page shorter than 20 rows is taken as the last page and pull-to-load is turned
				// off. A full page turns it back on.
				if(list.size() < 20){
					listView1.setPullLoadEnable(false);
				}else{
					listView1.setPullLoadEnable(true);
				}
			}else{
				List<WeiboUserBean> list = JsonUtil.getWeiboUserList(value);
				adapter2 = new WeiboUserListAdapter(list);
				listView2.setAdapter(adapter2);
				if(list.size() < 20){
					listView2.setPullLoadEnable(false);
				}else{
					listView2.setPullLoadEnable(true);
				}
			}
		}catch(Exception e){
			if(strMsg.contains("weibo.php")){
				listView1.setPullLoadEnable(false);
			}else{
				listView2.setPullLoadEnable(false);
			}
			((BaseActivity)mActivity).showToast(R.string.load_finish);
		}
	}
	
	/**
	 * Appends a page to the existing adapter. Here pull-to-load is only ever turned off, never
	 * back on. For example, pages of 20, 20 and 5 leave 45 rows and disable further loading.
	 */
	private void showMoreDataToView(String value, String strMsg){
		try{
			if(strMsg.contains("weibo.php")){
				List<WeiboBean> list = JsonUtil.getFirstWeiboList(value);
				adapter1.addMoreData(list);
				listView1.stopLoadMore();
				if(list.size() < 20){
					listView1.setPullLoadEnable(false);
				}
			}else{
				List<WeiboUserBean> list = JsonUtil.getWeiboUserList(value);
				adapter2.addMoreData(list);
				listView2.stopLoadMore();
				if(list.size() < 20){
					listView2.setPullLoadEnable(false);
				}
			}
		}catch(Exception e){
			// On a parse failure this path turns loading off and shows the toast. Unlike the
			// success path, it does not call `stopLoadMore`.
			if(strMsg.contains("weibo.php")){
				listView1.setPullLoadEnable(false);
			}else{
				listView2.setPullLoadEnable(false);
			}
			((BaseActivity)mActivity).showToast(R.string.load_finish);
		}
	}
	
	@Override
	public void onRefresh() {
		// Waits 200 ms before requesting, so the pull gesture finishes before the network call
		// starts.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadDataFromNet();
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		// Load-more waits 300 ms before building its offset from the current adapter count.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadMoreDataFromNet();
			}
		}, 300);
	}
	
	/**
	 * Keeps a reference to the parsed list. `addMoreData` appends into that same list object and
	 * then notifies the view.
	 */
	private class WeiboListAdapter extends BaseAdapter {
		private List<WeiboBean> list = null;
		
		public WeiboListAdapter(List<WeiboBean> list){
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

		public void addMoreData(List<WeiboBean> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// Item ids are simply row positions.
			return position;
		}

		/**
		 * Rows are recycled through the `ViewHolder` stored in the view tag. Every visibility and
		 * click listener is therefore set again on each bind, so a reused row shows and opens only
		 * the current post.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.weibo_list_item_layout1, null);
				holder.mForwardContentLayout = (RelativeLayout) convertView.findViewById(R.id.forward_content_layout);
				holder.mUserImg = (ImageView) convertView.findViewById(R.id.user_img);
				holder.mUserName = (TextView) convertView.findViewById(R.id.user_name);
				holder.mUpdateTime = (TextView) convertView.findViewById(R.id.update_time);
				holder.mFromPlat = (TextView) convertView.findViewById(R.id.from_plat);
				holder.mContent = (TextView) convertView.findViewById(R.id.weibo_content);
				holder.mContentImg = (ImageView) convertView.findViewById(R.id.content_img);
				holder.mForwardContent = (TextView) convertView.findViewById(R.id.forward_content);
				holder.mForwardImg = (ImageView) convertView.findViewById(R.id.forward_img);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final WeiboBean bean = list.get(position);
			holder.mUserName.setText(bean.getUser_name());
			holder.mContent.setText(bean.getWeiboContentSpannableString());
			holder.mUpdateTime.setText(Util.converTime(bean.getUpdate_time(), "yyyy-MM-dd HH:mm"));
			// Joining the `Html.fromHtml` result to a string turns it into plain text, so only the
			// text of the HTML appears.
			holder.mFromPlat.setText("来自:"+Html.fromHtml(bean.getFrom_plat()));
			
			// The avatar URL is requested through `Util.getImageUrlByWidthHeight` at 80 by 80.
			// Content and forward images use their URLs unchanged.
			loader.displayImage(Util.getImageUrlByWidthHeight(bean.getUser_img(), 80, 80), holder.mUserImg, options, animateFirstListener);
			
			if(!TextUtils.isEmpty(bean.getContent_img())){
				holder.mContentImg.setVisibility(View.VISIBLE);
				loader.displayImage(bean.getContent_img(), holder.mContentImg, options, animateFirstListener);
			}else{
				holder.mContentImg.setVisibility(View.GONE);
			}
			
			// The whole forward block is hidden only when both forward text and forward image are
			// empty. Otherwise each of the two parts is shown or hidden on its own.
			if(TextUtils.isEmpty(bean.getForward_content()) && TextUtils.isEmpty(bean.getForward_img())){
				holder.mForwardContentLayout.setVisibility(View.GONE);
			}else{
				holder.mForwardContentLayout.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(bean.getForward_content())){
					holder.mForwardContent.setVisibility(View.VISIBLE);
					holder.mForwardContent.setText(bean.getWeiboForwardContentSpannableString());
				}else{
					holder.mForwardContent.setVisibility(View.GONE);
				}
				
				if(!TextUtils.isEmpty(bean.getForward_img())){
					holder.mForwardImg.setVisibility(View.VISIBLE);
					loader.displayImage(bean.getForward_img(), holder.mForwardImg, options, animateFirstListener);
				}else {
					holder.mForwardImg.setVisibility(View.GONE);
				}
			}
			
			// A tap on the thumbnail opens the viewer with the large image URL, not with the URL
			// shown in the row.
			holder.mContentImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, ImageViewerActivity.class);
					intent.putExtra("url", bean.getContent_large_img());
					mActivity.startActivity(intent);
				}
			});
			
			holder.mForwardImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, ImageViewerActivity.class);
					intent.putExtra("url", bean.getForward_large_img());
					mActivity.startActivity(intent);
				}
			});
			
			
			// A tap on the row passes the bound bean itself to the detail screen as an intent
			// extra.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, WeiboDetailActivity.class);
					intent.putExtra("bean", bean);
					mActivity.startActivity(intent);
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Binds user rows, showing name, description and a 160 by 160 avatar. A tap opens the user
	 * screen with the bean as an extra.
	 */
	private class WeiboUserListAdapter extends BaseAdapter {
		private List<WeiboUserBean> list;
		public WeiboUserListAdapter(List<WeiboUserBean> list){
			this.list = list;
		}

		public void addMoreData(List<WeiboUserBean> more_list) {
			list.addAll(more_list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.weibo_list_item_layout2, null);
				holder.mUserImg = (ImageView) convertView.findViewById(R.id.user_img);
				holder.mUserName = (TextView) convertView.findViewById(R.id.user_name);
				holder.mBrief= (TextView) convertView.findViewById(R.id.brief);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final WeiboUserBean bean = list.get(position);
			holder.mUserName.setText(bean.getName());
			holder.mBrief.setText(bean.getDescription());
			
			loader.displayImage(Util.getImageUrlByWidthHeight(bean.getImgUrl(), 160, 160), holder.mUserImg, options, animateFirstListener);
			
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, WeiboUserActivity.class);
					intent.putExtra("bean", bean);
					mActivity.startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * One holder type is shared by both adapters. The post adapter fills the avatar, name, time,
	 * source, content and forward fields, and the user adapter fills only `mUserImg`, `mUserName`
	 * and `mBrief`.
	 */
	static class ViewHolder {
		ImageView mUserImg;
		TextView mUserName;
		TextView mUpdateTime;
		TextView mFromPlat;
		TextView mContent;
		ImageView mContentImg;
		RelativeLayout mForwardContentLayout;
		TextView mForwardContent;
		ImageView mForwardImg;
		RelativeLayout mForwardLayout;
		RelativeLayout mCommentLayout;
		RelativeLayout mPraiseLayout;
		
		TextView mBrief;
	}
	
	/**
	 * Fades an image in over 300 ms only the first time its URI finishes loading. Later loads of
	 * the same URI, such as when a recycled row binds it again, appear without animation.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Changes only the flag and what is visible, and starts no request itself. The request layout
	 * is shown only when the newly visible list has no adapter yet.
	 */
	public void switchWeiboStyle(boolean isDefaultStyle){
		this.isDefaultStyle = isDefaultStyle;
		if(isDefaultStyle){
			listView1.setVisibility(View.VISIBLE);
			listView2.setVisibility(View.GONE);
			if(listView1.getAdapter()==null){
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}else{
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		}else{
			listView1.setVisibility(View.GONE);
			listView2.setVisibility(View.VISIBLE);
			if(listView2.getAdapter()==null){
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}else{
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		}
	}

}
