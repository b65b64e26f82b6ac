/*
 * Lists the comments for one item of content and lets the user pull to refresh, load further
 * pages, or open the screen for writing a comment. The intent either names a comment thread by
 * cmid or names content by id together with module and app ids, and that choice decides both the
 * request parameters and the extras passed to the writing screen. Each load goes through
 * loadCommentList, which posts a delayed request and swaps the list's empty view between the
 * request, empty and failure layouts as the request starts, succeeds or fails. Loaded comments
 * live in commentList, which the inner adapter reads directly.
 */
package com.zenbefen.android.main.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.CommentBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 评论列表页
 * 
 */
public class CommentListActivity extends BaseSimpleActivity implements
		View.OnClickListener, IXListViewListener {

	public static final String TAG = "CommentListActivity";
	public static final String ID = "cid";
	public static final String CMID = 	"cmid";
	public static final String MOD_ID = "mod_uniqueid";
	public static final String APP_ID = "app_uniqueid";
	public static final String TITLE = "content_title";

	private String id;  //对应的内容id
	private String cmid; //对应评论的id
	private String mod_id;
	private String app_id;
	private String content_title;  //评论标题

	private CommentListAdapter commentAdapter;
	/**
	 * Wrapped so each single call is synchronized; it holds every page loaded so far, in the order
	 * received.
	 */
	private List<CommentBean> commentList = Collections.synchronizedList(new LinkedList<CommentBean>());
	private XListView commentListView;
	private TextView commentImageView;
	private View emptyView;
	
	private Handler mHandler = new Handler();
	private ModuleData moduleData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_layout);
		actionBar.setTitle("查看评论");
		moduleData = (ModuleData) getIntent().getSerializableExtra(
				Variable.MODULE_DATE);
		
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.setActionView(R.drawable.back_selector);


		init();
		initData();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the first page on each resume, so the list is fetched again after returning from
		// the comment creation screen.
		loadCommentList(5, 0, false, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listeners are attached in onStart, after onCreate has found the views they use.
		registerListener();
	}

	/**
	 * 初始化View
	 */

	private void init() {
		commentImageView = (TextView) findViewById(R.id.comment_img);
		commentListView = (XListView) findViewById(R.id.comment_list);

		commentListView.init(0,0);

		// Adds a blank footer 50 dp tall after the last row, e.g. 150 px when Variable.DESITY is
		// 3.
		View view = new View(this);
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) (50 * Variable.DESITY)));
		commentListView.addFooterView(view);
		
		// 初始化空view
		emptyView = View.inflate(mContext, R.layout.empty, null);
		// The empty layout is added to the list's own parent at screen size, so it can be shown in
		// place of the list when set as its empty view.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Variable.WIDTH, Variable.HEIGHT);
		((ViewGroup) commentListView.getParent()).addView(emptyView, params);
		// The failure layout serves as the empty view until the first request starts.
		commentListView.setEmptyView(mLoadingFailureLayout);
		
		
	}

	private void initData() {
		Intent it = getIntent();
		id = it.getStringExtra(ID);
		cmid = it.getStringExtra(CMID);
		mod_id = it.getStringExtra(MOD_ID);
		app_id = it.getStringExtra(APP_ID);
		content_title = it.getStringExtra(TITLE);

		commentAdapter = new CommentListAdapter();
		commentListView.setAdapter(commentAdapter);
		// Loading more stays off until a response returns a full page.
		commentListView.setPullLoadEnable(false);
	}

	/**
	 * 注册事件监听
	 */

	private void registerListener() {
		commentListView.setXListViewListener(this);
		commentImageView.setOnClickListener(this);
		mLoadingFailureLayout.setOnClickListener(this);
	}

	/**
	 * 数据请求
	 * 
	 * @param time
	 *            请求延迟时间
	 */

	private void loadCommentList(long time,final int offset,final boolean isAppend,final int tag) {

		// time is a delay in milliseconds: 5 on resume and 100 for refresh, retry and load more.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AjaxParams map = new AjaxParams();
				// Without a cmid the request names content by its three ids; otherwise cmid alone
				// identifies the thread.
				if(TextUtils.isEmpty(cmid)){
					map.put(ID, id);
					map.put(MOD_ID, mod_id);
					map.put(APP_ID, app_id);
				}else{
					map.put(CMID, cmid);
				}
				map.put("offset", String.valueOf(offset));
				String url = ConfigureUtils.getModuleDataUrl("comment","comment_url", "");
				fh.post(url, map, new AjaxCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
								mLoadingFailureLayout.setVisibility(View.GONE);
								emptyView.setVisibility(View.GONE);
								commentListView.setEmptyView(mRequestLayout);
							}

							@Override
							public void onSuccess(String t, String url) {
								try {
									mRequestLayout.setVisibility(View.GONE);
									mLoadingFailureLayout.setVisibility(View.GONE);
									commentListView.setEmptyView(emptyView);
									
									// When the validity check fails the method returns early, but
									// finally still stops the refresh and load-more indicators.
									if(!ValidateHelper.isHogeValidData(mActivity, t, "还没有人评论")){
										return ;
									}
									
									List<CommentBean> list = JsonUtil.getCommentBeanList(t);
									if(!TextUtils.isEmpty(t) && list.size() > 0){
										
										// Appending keeps earlier pages; a refresh, retry or
										// resume replaces them.
										if(isAppend){
											commentList.addAll(list);
										}else{
											commentList.clear();
											commentList.addAll(list);
										}
										
										if(!isAppend){
											commentListView.setRefreshTime(System.currentTimeMillis()+"");
										}
										commentAdapter.notifyDataSetChanged();
										
										// A page shorter than Variable.DEFAULT_COUNT is taken as
										// the last one, so pull-to-load is turned off; a full page
										// turns it back on.
										if(list.size() < Variable.DEFAULT_COUNT){
											commentListView.setPullLoadEnable(false);
										}else{
											commentListView.setPullLoadEnable(true);
										}
									}else if((TextUtils.isEmpty(t) || TextUtils.equals("[]",t)) && offset != 0){
										CustomToast.showToast(mActivity, "没有更多评论");
									}
							} catch (Exception e) {
						} finally {
							commentListView.stopLoadMore();
							commentListView.stopRefresh();
						}
							}

							@Override
							public void onFailure(Throwable t, String strMsg,
									String url) {
								commentListView.stopLoadMore();
								commentListView.stopRefresh();
								mRequestLayout.setVisibility(View.GONE);
								emptyView.setVisibility(View.GONE);
								commentListView.setEmptyView(mLoadingFailureLayout);
								ValidateHelper.showFailureError(mActivity, strMsg);
							}
						});
			}
		}, time);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_failure_layout:
			loadCommentList(100, 0, false, 0);
			break;
		case R.id.comment_img:
			Intent it = new Intent(this,CreateCommentActivity.class);
			// Content comments pass the content id under the key contentid rather than cid, plus
			// title, app and module ids; thread comments pass only cmid.
			if(TextUtils.isEmpty(cmid)){
				it.putExtra("contentid", id);
				it.putExtra(TITLE, content_title);
				it.putExtra(APP_ID, app_id);
				it.putExtra(MOD_ID, mod_id);
			}else{
				it.putExtra(CMID, cmid);
			}
			
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		loadCommentList(100, 0, false, 1);

	}

	@Override
	public void onLoadMore() {
		// The offset is the number of comments already held, so 20 loaded comments request the
		// page starting at 20.
		int offset = commentList.size();
		loadCommentList(100, offset, true, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(commentList != null){
			// Drops the held comments when the screen is destroyed.
			commentList.clear();
		}
		
	}

	class CommentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row inflates the layout and caches its three text views in
			// a ViewHolder tag, and a reused row reads them back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CommentListActivity.this,R.layout.comment_item, null);
				holder.author = (TextView) convertView.findViewById(R.id.comment_author);
				holder.time = (TextView) convertView.findViewById(R.id.comment_time);
				holder.content = (TextView) convertView.findViewById(R.id.comment_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CommentBean bean = commentList.get(position);
			holder.author.setText(bean.getUserName());
			String time = (String) Util.converTime(bean.getPubTime(),"yyyy-MM-dd HH:mm");
			time = time.trim();
			// Any converted time whose trimmed text starts with 0 is shown as 刚刚 instead.
			if(time.startsWith("0")){
				time = "刚刚";
			}
			holder.time.setText(time);
			holder.content.setText(bean.getContent());
			return convertView;
		}

	}

	static class ViewHolder {
		TextView author;
		TextView content;
		TextView time;
	}
}
