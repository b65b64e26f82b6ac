/*
 * Shows one weibo user's profile header above a pull-to-refresh list of that user's timeline. The
 * user bean comes from the launching intent and fills a header view that is added to the list. On
 * create, a cached timeline response stored under the request URL is shown first if one exists,
 * then a delayed network request replaces the list and saves the fresh response under the same
 * URL. Pulling up fetches the next page with an offset equal to the number of rows already loaded
 * and appends it to the current adapter.
 */
package com.zenbefen.android.main.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements IXListViewListener so the list's pull-down and pull-up gestures reach onRefresh and
 * onLoadMore.
 */
public class WeiboUserActivity extends BaseSimpleActivity implements IXListViewListener{
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private XListView mListView;
	private TextView mUserName;
	private TextView mUserBrief;
	private TextView mFansCount;
	private TextView mAttentionCount;
	private TextView mWeiboCount;
	private ImageView mUserImg;
	/**
	 * Image URIs that have already faded in, so each URI animates only the first time it is shown
	 * in this activity, even across adapters.
	 */
	private List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());
	/**
	 * Replaced by every setDataToView call and null until the first successful parse; the refresh
	 * failure path checks it to decide whether any list content exists.
	 */
	private WeiboUserAdapter adapter;
	private PauseOnScrollListener listener;
	private WeiboUserBean bean;
	/**
	 * Runs the refresh and load-more requests 300 ms after the gesture or call that asked for
	 * them.
	 */
	private Handler handler = new Handler();
	private View headerView ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitle("个人主页");
		setContentView(R.layout.weibo_user_layout);
		mInflater = getLayoutInflater();
		// initView must follow setContentView because it looks up views in that layout, and
		// setListener must follow initView because it uses mLoadingFailureLayout, which initView
		// assigns.
		initView();
		setListener();
		
		loadDataFromDB();
	}
	
	private void initView() {
		options = ImageOption.def_50;
		listener = new PauseOnScrollListener(loader, false, true);
		// The intent must carry this bean; initView and every URL builder dereference it.
		bean = (WeiboUserBean) getIntent().getParcelableExtra("bean");
		
		mListView =(XListView)findViewById(R.id.weibo_user_listView);
		mListView.init(0,0);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(listener);
		
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		// Starts with the progress layout visible and the failure layout hidden until a load
		// succeeds or fails.
		mRequestLayout.setVisibility(View.VISIBLE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		
		headerView = mInflater.inflate(R.layout.weibo_user_header_layout, null);
		mUserImg = (ImageView)headerView.findViewById(R.id.user_img);
		mUserName = (TextView)headerView.findViewById(R.id.user_name);
		mUserBrief = (TextView)headerView.findViewById(R.id.user_brief);
		mFansCount = (TextView)headerView.findViewById(R.id.fans_num);
		mAttentionCount = (TextView)headerView.findViewById(R.id.attention_num);
		mWeiboCount = (TextView)headerView.findViewById(R.id.weibo_num);
		// The avatar is requested at 120 by 120 rather than at its full size.
		loader.displayImage(Util.getImageUrlByWidthHeight(bean.getImgUrl(), 120, 120),mUserImg, options);
		mUserName.setText(bean.getName());
		mUserBrief.setText(bean.getDescription());
		mFansCount.setText(bean.getFollowers_count());
		mAttentionCount.setText(bean.getFriends_count());
		mWeiboCount.setText(bean.getStatus_count());
		mListView.addHeaderView(headerView);
	}

	private void setListener() {
		// Tapping the failure layout switches back to the progress layout and refetches at once,
		// without the 300 ms delay onRefresh adds.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				try {
					loadDataFromNet();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void loadDataFromDB() {
		String url = null;
		try {
			// Builds the same URL as loadDataFromNet so the cache lookup uses the key that a
			// successful refresh saves under.
			url = ConfigureUtils.getModuleDataUrl(
					"moduleapi_bloggroup",
					"weibo_timeline", "") + "&name=" + Util.enCodeUtf8(bean.getName())
					+"&type=1";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DBDetailBean dbBean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		if (dbBean != null) {
			// When cached data exists it is shown at once with the refresh indicator visible, at
			// 60 times Variable.DESITY cast to int, while the network refresh runs.
			mListView.showRefreshProgress((int)(60*Variable.DESITY));
			setDataToView(dbBean.getData(),dbBean.getSave_time());
		}
		
		// A network refresh follows whether or not the cache held data.
		onRefresh();
	}
	
	private void loadDataFromNet() throws UnsupportedEncodingException {
		final String url = ConfigureUtils.getModuleDataUrl(
						"moduleapi_bloggroup", "weibo_timeline", "") + "&name="
						+ Util.enCodeUtf8(bean.getName())
						+ "&type=1";
		// On success the raw response is saved under the URL before rendering, and the refresh
		// time is the current time in milliseconds as a string.
		fh.get(url, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				mListView.stopRefresh();
				Util.save(fdb, DBDetailBean.class, t, url);
				setDataToView(t,System.currentTimeMillis()+"");
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Skips touching views or showing toasts once the activity is finishing.
				if (!isFinishing()) {
					mListView.stopRefresh();
					if (!Util.isConnected()) {
						showToast(getResources().getString(R.string.no_connection));
					} else {
						showToast(getResources().getString(R.string.error_connection));
					}
					
					// Switches to the full-screen failure layout only when no adapter exists; if
					// cached or earlier data is showing, the list stays and only the toast
					// appears.
					if (adapter == null) {
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}	
				}
			}
		});
	}
	
	/**
	 * Each call builds a new adapter from the parsed list, so rows appended by load-more are
	 * dropped on refresh; a parse error is printed and leaves the previous adapter in place.
	 */
	private void setDataToView(String data,String refresh_time) {
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mListView.setRefreshTime(refresh_time);
		try {
			 List<WeiboBean> list = JsonUtil.getSecondWeiboList(data);
			adapter = new WeiboUserAdapter(list);
			mListView.setAdapter(adapter);
			// Pull-up is enabled only for a full page: if DEFAULT_COUNT were 20, a 15-item
			// response disables it and a 20-item response enables it.
			if (list.size()<Variable.DEFAULT_COUNT) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadMoreData(){
		String url = null;
		try {
			// The offset is the number of rows already loaded, so with 20 rows the next request
			// asks from offset 20; adapter is non-null here because pull-up is only enabled inside
			// setDataToView after an adapter is set.
			url = ConfigureUtils.getModuleDataUrl(
					"moduleapi_bloggroup",
					"weibo_timeline", "") + "&name=" + Util.enCodeUtf8(bean.getName())
					+"&type=1&offset="+adapter.getCount();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// A response naming an error code or text disables further pull-up instead of
				// being parsed.
				if (t.contains("ErrorCode")|| t.contains("ErrorText")) {
					mListView.setPullLoadEnable(false);
				}else {
					mListView.stopLoadMore();
					try {
						List<WeiboBean> more_list = JsonUtil.getSecondWeiboList(t);
						adapter.addMoreWeibo(more_list);
						// A page shorter than DEFAULT_COUNT is treated as the last one.
						if (more_list.size()<Variable.DEFAULT_COUNT) {
							mListView.setPullLoadEnable(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (!isFinishing()) {
					mListView.stopLoadMore();
					if (!Util.isConnected()) {
						showToast(getResources().getString(R.string.no_connection));
					} else {
						showToast(getResources().getString(R.string.error_connection));
					}
				}	
			}
		});
	}

	/**
	 * Fades a loaded image in over 300 ms the first time its URI completes, and records the URI so
	 * later rows reusing it show it without animation.
	 */
	private class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
	 * listview adapter
	 */
	private class WeiboUserAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private List<WeiboBean> list = null;

		public WeiboUserAdapter(List<WeiboBean> list) {
			this.list = list;
		}
		
		/**
		 * Appends to the list passed to the constructor and redraws, keeping existing rows in
		 * place.
		 */
		public void addMoreWeibo(List<WeiboBean> more_list) {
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
			// Rows are recycled: a new row inflates the layout and caches its child views in a
			// ViewHolder tag, a reused row reads them back from the tag.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weibo_user_item_layout,
						null);
				
				holder.mForwardContentLayout = (RelativeLayout)convertView.findViewById(R.id.forward_content_layout);
				holder.mUpdateTime = (TextView) convertView.findViewById(R.id.update_time);
				holder.mFromPlat = (TextView)convertView.findViewById(R.id.from_plat);
				holder.mContent = (TextView) convertView.findViewById(R.id.weibo_content);
				holder.mContentImg = (ImageView) convertView.findViewById(R.id.content_img);
				holder.mForwardContent = (TextView) convertView.findViewById(R.id.forward_content);
				holder.mForwardImg = (ImageView)convertView.findViewById(R.id.forward_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Final so the click listeners below capture this position's bean; they are reset on
			// every call because a recycled row may have held another bean.
			final WeiboBean bean = list.get(position);
			holder.mContent.setText(bean.getWeiboContentSpannableString());
			// update_time is parsed as seconds and multiplied by 1000 for milliseconds, so 90
			// becomes 90000; a non-numeric value throws here.
			holder.mUpdateTime.setText(Util.convertTime(Long.parseLong(bean.getUpdate_time())*1000));
			holder.mFromPlat.setText("来自:"+Html.fromHtml(bean.getFrom_plat()));
			
			// Each image view is shown or hidden on every bind so a recycled row does not keep the
			// previous row's picture.
			if (!TextUtils.isEmpty(bean.getContent_img())) {
				holder.mContentImg.setVisibility(View.VISIBLE);
				loader.displayImage(bean.getContent_img(), holder.mContentImg, options, animateFirstListener);
			}else {
				holder.mContentImg.setVisibility(View.GONE);
			}
			
			// The forward block is hidden only when both its text and image are empty; otherwise
			// each part is shown or hidden on its own.
			if (TextUtils.isEmpty(bean.getForward_content())&& TextUtils.isEmpty(bean.getForward_img())) {
				holder.mForwardContentLayout.setVisibility(View.GONE);
			}else {
				holder.mForwardContentLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(bean.getForward_content())) {
					holder.mForwardContent.setVisibility(View.VISIBLE);
					holder.mForwardContent.setText(bean.getWeiboForwardContentSpannableString());
				}else {
					holder.mForwardContent.setVisibility(View.GONE);
				}
				
				if (!TextUtils.isEmpty(bean.getForward_img())) {
					holder.mForwardImg.setVisibility(View.VISIBLE);
					loader.displayImage(bean.getForward_img(), holder.mForwardImg, options, animateFirstListener);
				}else {
					holder.mForwardImg.setVisibility(View.GONE);
				}
			}
			
			// Tapping an image opens the image viewer with the large version of that image, not
			// the one displayed in the row.
			holder.mContentImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WeiboUserActivity.this,ImageViewerActivity.class);
					intent.putExtra("url", bean.getContent_large_img());
					startActivity(intent);
				}
			});
			
			holder.mForwardImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WeiboUserActivity.this,ImageViewerActivity.class);
					intent.putExtra("url", bean.getForward_large_img());
					startActivity(intent);
				}
			});
			
			// Tapping anywhere else on the row opens the detail screen for this row's bean.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WeiboUserActivity.this,WeiboDetailActivity.class);
					intent.putExtra("bean", bean);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Holds one row's child views so getView avoids repeated findViewById calls on reuse.
		 */
		class ViewHolder {
			RelativeLayout mForwardContentLayout;
			TextView mUpdateTime;
			TextView mFromPlat;
			TextView mContent;
			ImageView mContentImg;
			TextView mForwardContent;
			ImageView mForwardImg;
		}
	}
	
	

	@Override
	public void onRefresh() {
		// Used both for the initial load from onCreate and for pull-down; the request starts after
		// 300 ms.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					loadDataFromNet();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}, 300);
	}

	@Override
	public void onLoadMore() {
		// Pull-up fetches the next page after the same 300 ms delay.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadMoreData();
			}
		}, 300);
	}
}
