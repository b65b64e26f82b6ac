/*
 * Shows one Weibo post, passed in the launching Intent, as the list header and pages its comments
 * below it from a network endpoint. onCreate builds the header in initView, wires the retry view,
 * then calls onRefresh, which runs loadDataFromNet after a 200 ms delay. A successful response
 * replaces the adapter through setCommentToView, and later pull-up events append pages through
 * loadMoreData, using the adapter's count as the offset. The request and failure layouts, the
 * adapter field and the list's pull-load flag are shared state that these network callbacks
 * switch. An inner adapter renders each comment with a relative time and fades in each avatar URL
 * only the first time it finishes loading.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.share.AccessTokenKeeper;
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
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements IXListViewListener so the XListView's pull-down and pull-up gestures reach onRefresh
 * and onLoadMore.
 */
public class WeiboDetailActivity extends BaseSimpleActivity implements IXListViewListener{
	
	private ImageView mShareImageView;
	private ImageView mCommentImageView;
	private ImageView mUserImg;
	private TextView mUserName;
	private TextView mUpdateTime;
	private TextView mComeFrom;
	private TextView mContent;
	private ImageView mContentImg;
	private RelativeLayout mForwardLayout;
	private TextView mForwardContent;
	private ImageView mForwardImg;
	private TextView mRepostNum;
	private TextView mCommentNum;
	private XListView mListView;
	private LayoutInflater mInflater;
	private CommentAdapter adapter;
	private View mSpaceView;
	private PauseOnScrollListener listener;
	/**
	 * Image URIs that have already faded in, shared by every AnimateFirstDisplayListener, so a
	 * recycled row showing the same avatar again is not animated a second time.
	 */
	private List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());
	private DisplayImageOptions options;
	/**
	 * The post shown in the header, read from the "bean" extra in initView; the comment URLs read
	 * its weibo id, so no request may run before initView.
	 */
	private WeiboBean bean;
	private String id;
	private WeiboAuth mWeibo;
	/**
	 * onActivityResult forwards to this handler only when it is non-null.
	 */
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken accessToken;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(com.zenbefen.android.main.common.Variable.ACTIONBAR_ALPHA);
		actionBar.setTitle("微博详情");
		setContentView(R.layout.weibo_detail_layout);
		mInflater = getLayoutInflater();
		id = getIntent().getStringExtra("id");
		// initView must come before onRefresh, because the delayed load reads bean and mListView,
		// which initView sets.
		initView();
		setListener();
		onRefresh();
	}
	
	private void initView()
	{
		options = ImageOption.def_50;
		// With these arguments the image loader keeps loading during normal scrolling and pauses
		// only while the list is flinging.
		listener = new PauseOnScrollListener(loader, false, true);
		bean = (WeiboBean) getIntent().getParcelableExtra("bean");
		mListView = (XListView) findViewById(R.id.weibo_comment_listView);
		mListView.init(0, 0);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(listener);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		// The request layout stays visible until the first response or failure hides it.
		mRequestLayout.setVisibility(View.VISIBLE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		//设置listview的header和footer
		View headerView = mInflater.inflate(R.layout.weibo_detail_header, null);
		mUserImg = (ImageView) headerView.findViewById(R.id.user_img);
		mUserName = (TextView) headerView.findViewById(R.id.user_name);
		mUpdateTime = (TextView) headerView.findViewById(R.id.update_time);
		mComeFrom = (TextView) headerView.findViewById(R.id.from_plat);
		mContent = (TextView) headerView.findViewById(R.id.weibo_content);
		mContentImg = (ImageView) headerView.findViewById(R.id.content_img);
		mForwardLayout = (RelativeLayout) headerView.findViewById(R.id.forward_content_layout);
		mForwardContent = (TextView) headerView.findViewById(R.id.forward_content);
		mForwardImg = (ImageView) headerView.findViewById(R.id.forward_img);
		mRepostNum = (TextView) headerView.findViewById(R.id.repost_num);
		mCommentNum = (TextView) headerView.findViewById(R.id.comment_num);

		// The avatar is requested at 80x80 through the sized-URL helper.
		loader.displayImage(Util.getImageUrlByWidthHeight(bean.getUser_img(), 80, 80), mUserImg, options);
		mUserName.setText(bean.getUser_name());
		// update_time is normally epoch seconds, so it is multiplied by 1000 to get milliseconds,
		// for example "1400000000" becomes 1400000000000; a non-numeric value makes parseLong
		// throw, and the catch passes the raw string with the "yyyy-MM-dd HH:mm" pattern instead.
		try {
			mUpdateTime.setText(Util.convertTime(Long.parseLong(bean.getUpdate_time())*1000));
		} catch (Exception e) {
			mUpdateTime.setText(Util.converTime(bean.getUpdate_time(), "yyyy-MM-dd HH:mm"));
		}
		// Concatenating the Spanned from Html.fromHtml with a String keeps only its plain text, so
		// tags are stripped and any link styling is dropped.
		mComeFrom.setText("来自:" + Html.fromHtml(bean.getFrom_plat()));
		mContent.setText(WeiboTool.getWeiboSpannableString(bean.getContent()));
		mRepostNum.setText(bean.getForward_count());
		mCommentNum.setText(bean.getComment_count());

		// The image is set up only when both the thumbnail and the large URL exist, yet only the
		// large one is loaded, sized to the screen width minus an 8dp margin on each side; for
		// example, WIDTH 720 with 8dp equal to 16px gives 720 - 32 = 688.
		if(!TextUtils.isEmpty(bean.getContent_img()) && !TextUtils.isEmpty(bean.getContent_large_img())){
			int width = com.zenbefen.android.main.common.Variable.WIDTH - Util.dip2px(mContext, 8)*2;
			loader.displayImage(Util.getImageUrlByWidthHeight(bean.getContent_large_img(), width), mContentImg, options);
			mContentImg.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					Intent intent = new Intent(WeiboDetailActivity.this, ImageViewerActivity.class);
					intent.putExtra("url", bean.getContent_large_img());
					startActivity(intent);
				}
			});
		}

		// The forwarded block appears if either forwarded text or a forwarded image exists;
		// whichever of the two is missing is hidden on its own.
		if(!TextUtils.isEmpty(bean.getForward_content()) || !TextUtils.isEmpty(bean.getForward_img())){
			mForwardLayout.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(bean.getForward_content())){
				// The forwarded text is shown as "@name:content", so WeiboTool styles the mention
				// along with the body.
				mForwardContent.setText(WeiboTool.getWeiboSpannableString("@"+bean.getForward_user_name()+":"+bean.getForward_content()));
			}else{
				mForwardContent.setVisibility(View.GONE);
			}
			// Uses the same rule as the main image: both forwarded URLs must be present, and the
			// large one is loaded at the same margin-adjusted width.
			if(!TextUtils.isEmpty(bean.getForward_img()) && !TextUtils.isEmpty(bean.getForward_large_img())){
				int width = com.zenbefen.android.main.common.Variable.WIDTH - Util.dip2px(mContext, 8)*2;
				loader.displayImage(Util.getImageUrlByWidthHeight(bean.getForward_large_img(), width), mForwardImg, options);
				mForwardImg.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) {
						Intent intent = new Intent(WeiboDetailActivity.this, ImageViewerActivity.class);
						intent.putExtra("url", bean.getForward_large_img());
						startActivity(intent);
					}
				});
			}else{
				mForwardImg.setVisibility(View.GONE);
			}
		}

		// The header is added before any adapter is set, since ListView on older platform versions
		// accepts header views only before setAdapter; the null adapter lets the header show
		// before any comments arrive.
		mListView.addHeaderView(headerView);
		mListView.setAdapter(null);
		// Pull-up loading stays off until setCommentToView sees a full first page.
		mListView.setPullLoadEnable(false);
		// A 50dp spacer, scaled by DESITY, that setCommentToView attaches as the list footer.
		mSpaceView = new View(this);
		mSpaceView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int)(50 * com.zenbefen.android.main.common.Variable.DESITY)));
	}

	private void setListener() {
		// Tapping the failure view shows the request layout again and retries the first-page load.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadDataFromNet();
			}
		});
	}
	
	/**
	 * 获取网络数据
	 */
	private void loadDataFromNet() {
		// No offset is sent, so this always asks for the first page; type=1 is added to every
		// comment request.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_bloggroup",
				"weibo_comment", "")+"&weibo_id="+bean.getWeibo_id()+"&type=1";
		fh.get(url,new AjaxCallBack<String>() {
					public void onSuccess(String t) {
						// Callbacks that arrive after the activity starts finishing are ignored,
						// so views are not touched while it is closing.
						if (!isFinishing()) {
							// The pull-down header is reset on every success, including error
							// bodies.
							mListView.stopRefresh();
							mListView.setRefreshTime(System.currentTimeMillis()+ "");
							// A body containing both ErrorCode and ErrorText counts as a server
							// error: both status layouts are hidden and the current adapter, if
							// any, is kept.
							if (t.contains("ErrorCode") && t.contains("ErrorText")) {
								mRequestLayout.setVisibility(View.GONE);
								mLoadingFailureLayout.setVisibility(View.GONE);
							}else{
								setCommentToView(t);
							}
						}
					}
					public void onFailure(Throwable t, String strMsg) {
						if (!isFinishing()) {
							mListView.stopRefresh();
							// On failure, pull-up stays off, so loadMoreData cannot run with an
							// offset from stale or missing data.
							mListView.setPullLoadEnable(false);
							mRequestLayout.setVisibility(View.GONE);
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
	 * 加载更多
	 */
	private void loadMoreData() {
		// The offset is the number of comments already held, for example 20 after one page of 20;
		// this needs the adapter that setCommentToView creates, and pull-load is switched on only
		// there.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_bloggroup",
				"weibo_comment", "")+"&weibo_id="+bean.getWeibo_id()+"&type=1&offset="+adapter.getCount();
		fh.get(url,new AjaxCallBack<String>() {
					public void onSuccess(String t) {
						// Unlike the first-page check, either marker alone counts as an error
						// here, and it turns pull-up off.
						if (!t.contains("ErrorCode") && !t.contains("ErrorText")) {
							try {
								List<WeiboCommentBean> more_data_list = JsonUtil.getWeiboCommentList(t);
								adapter.addMoreComment(more_data_list);
								mListView.stopLoadMore();
								// A page shorter than DEFAULT_COUNT is taken as the last one, so
								// pull-up is disabled.
								if (more_data_list.size() < com.zenbefen.android.main.common.Variable.DEFAULT_COUNT) {
									mListView.setPullLoadEnable(false);
								} else {
									mListView.setPullLoadEnable(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							mListView.setPullLoadEnable(false);
						}
					}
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
	 * 当第一次请求或下拉刷新时，设置数据到listview
	 */
	private void setCommentToView(String data) {
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		try {
			List<WeiboCommentBean> data_list = JsonUtil.getWeiboCommentList(data);
			// A new adapter on each call makes a refresh replace the list instead of appending to
			// it.
			adapter = new CommentAdapter(data_list);
			mListView.setAdapter(adapter);
			// Only a full first page keeps pull-up enabled; in both branches the spacer is removed
			// before it is added, so repeated refreshes leave exactly one footer.
			if (data_list.size() < com.zenbefen.android.main.common.Variable.DEFAULT_COUNT) {
				mListView.setPullLoadEnable(false);
				mListView.removeFooterView(mSpaceView);
				mListView.addFooterView(mSpaceView);
			} else {
				mListView.removeFooterView(mSpaceView);
				mListView.addFooterView(mSpaceView);
				mListView.setPullLoadEnable(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		// Handler() binds to the calling thread's Looper, so after 200 ms the load is started from
		// the UI thread; this runs both on create and on each pull-down.
		new Handler() {
			public void handleMessage(android.os.Message msg){
				loadDataFromNet();
			}
		}.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * 加载更多
	 */
	public void onLoadMore() {
		new Handler() {
			public void handleMessage(android.os.Message msg){
				loadMoreData();
			}
		}.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// COMMENT_RESULT is a shared static flag; when it is set, comments reload once and the
		// flag is cleared so later resumes do not reload again.
		if(com.zenbefen.android.main.common.Variable.COMMENT_RESULT){
			loadDataFromNet();
			com.zenbefen.android.main.common.Variable.COMMENT_RESULT = false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO 授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Binds the comment list to rows; its count drives the load-more offset.
	 */
	private class CommentAdapter extends BaseAdapter {
		
		private List<WeiboCommentBean> data_list;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public CommentAdapter(List<WeiboCommentBean> data) {
			this.data_list = data;
		}

		/**
		 * Appends to the same list the adapter was created with and notifies the list so it
		 * redraws with the new rows.
		 */
		public void addMoreComment(List<WeiboCommentBean> more_data_list) {
			data_list.addAll(more_data_list);
			notifyDataSetChanged();
		}

		public int getCount() {
			return data_list.size();
		}

		public Object getItem(int index) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused through the ViewHolder kept in the view tag,
			// avoiding repeated findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.weibo_comment_list_item_layout,
						null);
				holder = new ViewHolder();
				holder.mCommentHeaderLayout = (LinearLayout) convertView.findViewById(R.id.comment_header_layout);
				holder.mUserImg = (ImageView) convertView.findViewById(R.id.user_img);
				holder.mUserName = (TextView) convertView.findViewById(R.id.user_name);
				holder.mUpdateTime = (TextView) convertView.findViewById(R.id.update_time);
				holder.mCommentContent = (TextView) convertView.findViewById(R.id.comment_content);
				holder.mBottomView = convertView.findViewById(R.id.bottom_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Adapter positions exclude the list header, so only the first comment row shows the
			// comment section's heading.
			if(position == 0){
				holder.mCommentHeaderLayout.setVisibility(View.VISIBLE);
			}else{
				holder.mCommentHeaderLayout.setVisibility(View.GONE);
			}
			
			if(position == data_list.size() -1){
				holder.mBottomView.setVisibility(View.VISIBLE);
			}else{
				holder.mBottomView.setVisibility(View.GONE);
			}
			holder.mBottomView.setVisibility(View.GONE);

			WeiboCommentBean bean = data_list.get(position);
			holder.mUserName.setText(bean.getUser_name());
			holder.mCommentContent.setText(bean.getWeiboCommentContentSpannableString());
			// Here update_time must be whole epoch seconds, because there is no fallback like the
			// header's catch.
			holder.mUpdateTime.setText(getReleaseTime(Long.parseLong(bean.getUpdate_time())*1000));
			
			// animateFirstListener fades in avatars whose URL has not been shown before.
			loader.displayImage(Util.getImageUrlByWidthHeight(bean.getUser_img(), 80, 80), holder.mUserImg, options,animateFirstListener);
			return convertView;
		}

		class ViewHolder {
			LinearLayout mCommentHeaderLayout;
			ImageView mUserImg;
			TextView mUserName;
			TextView mUpdateTime;
			TextView mCommentContent;
			View mBottomView;
		}
	}
	
	/**
	 * Takes milliseconds; 0 returns the "never" text, under one minute returns "just now" text,
	 * under an hour returns minutes by integer division (150 s gives 2), and anything older
	 * returns an absolute formatted time; future times give a negative difference and also land on
	 * "just now".
	 */
	private String getReleaseTime(long time) {
		if (time == 0)
			return "从未";
		long cur_time = System.currentTimeMillis();
		long sec = (cur_time - time) / 1000;
		long min = sec / 60;
		if (min < 60) {
			if (min < 1) {
				return "刚刚";
			} else {
				return min + " 分钟前";
			}
		}
		return Util.convertTime(time).toString();

	}
	
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped; otherwise the fade runs for 300 ms only when the URI has
			// not been recorded yet, and the URI is then recorded.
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
	 * On success, builds a token from the "access_token" and "expires_in" values, clears the
	 * stored token before writing the new one through the application context, and shows a toast;
	 * an exception and a cancel show the same failure toast.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			AccessTokenKeeper.clear(MainApplication.getInstance());
			AccessTokenKeeper.writeAccessToken(MainApplication.getInstance(),
					accessToken);
			showToast("授权成功");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToast("授权失败");
		}

		@Override
		public void onCancel() {
			showToast("授权失败");
		}

	}

}
