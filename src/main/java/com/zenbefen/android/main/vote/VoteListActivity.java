/*
 * Shows the list of votes for the sort id passed in the Intent, using a locally saved copy of the
 * list response first and then the network. onCreate sets up the action bar and views, then after
 * 200 ms loadDataFromDB reads the cached response and always goes on to loadDataFromNet. That
 * request saves the fresh response under the same URL key and rebuilds the adapter, falling back
 * to the cached list when the response can't be parsed or the request fails. Pull-to-refresh
 * repeats the network load, and load-more appends further pages through VoteAdapter; tapping a row
 * opens VoteDetailActivity2, going through LoginActivity first when the vote needs login and no
 * user token is set.
 */
package com.zenbefen.android.main.vote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.VoteBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.base.ILoginCallBack;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class VoteListActivity extends BaseSimpleActivity implements IXListViewListener
{
	private XListView mListView;
	/**
	 * Gates left2Right; the base class's swipe handling runs only while this is true.
	 */
	private boolean mCanScroll2Left = true;
	/**
	 * dbSaveTime keeps the save time of the cached response so the list header can show it
	 * whenever the cached list is displayed instead of fresh data; it stays empty when nothing was
	 * cached.
	 */
	private String id, title, dbSaveTime = "";
	/**
	 * Holds the most recently parsed list, from cache or network; the failure paths fall back on
	 * whatever it holds.
	 */
	private ArrayList<VoteBean> list = new ArrayList<VoteBean>();
	private VoteAdapter adapter;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.vote);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		// Falls back to a fixed default title when the Intent carries none.
		actionBar.setTitle(TextUtils.isEmpty(title)? "调查" : title);
		options = ImageOption.def_50;
		initView();
		// The first load is posted 200 ms later on a new Handler rather than run inline, so it
		// starts after onCreate has returned.
		new Handler() {
			public void handleMessage(Message msg) {
				loadDataFromDB();
			};
		}.sendEmptyMessageDelayed(0, 200);
	}
	
	private void initHeader(){
		mListView = (XListView) findViewById(R.id.listView);
		mListView.init(0, 0);
		mListView.setXListViewListener(this);
		
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		// Starts in the loading state; the request callbacks hide this layout and show the failure
		// layout when nothing can be displayed.
		mRequestLayout.setVisibility(View.VISIBLE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}

	private void initView() {
		initHeader();
		
		// Tapping the failure layout retries only the network load, showing the loading layout
		// again while it runs.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadDataFromNet();
			}
		});
		
	}
	
	private void loadDataFromDB(){
		// The URL doubles as the cache key: loadDataFromNet saves responses under the same string,
		// so both builds have to stay identical.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_vote", "vote_list", "")+"&sortid="+id;
		DBDetailBean db = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		if (db != null) {
			try {
				dbSaveTime = db.getSave_time();
				// If parsing throws, list keeps its previous contents, though dbSaveTime has
				// already been set from the cached row.
				list = JsonUtil.getVoteList(db.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The network load runs whether or not a cached copy was found; the cache only serves as a
		// fallback.
		loadDataFromNet();
	}
	
	private void loadDataFromNet(){
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_vote", "vote_list", "")+"&sortid="+id;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (!TextUtils.isEmpty(t)) {					
					// Saved before parsing, so a non-empty response replaces the cached copy even
					// if it then fails to parse.
					Util.save(fdb, DBDetailBean.class, t, url);
					try {
						// If this throws, the assignment never happens, so the catch below still
						// sees the list loaded from the cache.
						list = JsonUtil.getVoteList(t);
						adapter = new VoteAdapter(list);
						mListView.setAdapter(adapter);
						// The refresh label gets the current epoch milliseconds as a string here,
						// while the fallback paths pass the cached save time.
						mListView.setRefreshTime(""+System.currentTimeMillis());
						// Pages hold 20 items. With fewer than 20, load-more is turned off;
						// otherwise it is left as it was.
						if (list.size() < 20) {
							mListView.setPullLoadEnable(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (list != null && list.size() > 0) {
							adapter = new VoteAdapter(list);
							mListView.setAdapter(adapter);
							mListView.setRefreshTime(dbSaveTime);
						} else {
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						}
					}
				}else {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg,String url) {
				// The toast tells a missing connection apart from a request that failed while
				// connected.
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(R.string.error_connection));
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// With a non-empty list on hand, the failure shows only as a toast and those
				// entries are displayed.
				if (list != null && list.size() > 0) {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
					adapter = new VoteAdapter(list);
					mListView.setAdapter(adapter);
					mListView.setRefreshTime(dbSaveTime);
				}else {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void left2Right() {
		if (mCanScroll2Left) {
			super.left2Right();
		}
	}

	private void loadMoreData() {
		// The offset is the number of rows already shown; for example, 20 loaded rows give
		// offset=20, asking for the next page.
		String url = Util.getUrl("vote_list.php?sortid=" + id + "&offset="
				+ mListView.getAdapter().getCount(), null);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				mListView.stopLoadMore();
				// Load-more is switched off first and turned back on below only when the new page
				// is full.
				mListView.setPullLoadEnable(false);
				if (!TextUtils.isEmpty(t)) {
					try {
						ArrayList<VoteBean> moreList = JsonUtil.getVoteList(t);
						adapter.addAllList(moreList);
						if (moreList != null && moreList.size() > 0) {
							// A page of 20 or more means another may follow: 20 new items
							// re-enable load-more, while 7 or an empty page leave it off.
							if (moreList.size() < 20) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(
							R.string.error_connection));
				}
				mListView.stopLoadMore();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Refresh and load-more both defer their request by 200 ms on a new Handler.
		new Handler() {
			public void handleMessage(android.os.Message msg) {
				loadDataFromNet();
			};
		}.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onLoadMore() {
		new Handler() {
			public void handleMessage(android.os.Message msg) {
				loadMoreData();
			};
		}.sendEmptyMessageDelayed(0, 200);
	}
	
	class VoteAdapter extends BaseAdapter
	{
		/**
		 * Holds the list it was constructed with, so addAllList appends to that same object, which
		 * is also the activity's list when built from it.
		 */
		private ArrayList<VoteBean> list;
		AnimateFirstDisplayListener listener = null;

		public VoteAdapter(ArrayList<VoteBean> list) {
			super();
			this.list = list;
			 listener = new AnimateFirstDisplayListener();
		}
		public void addAllList(ArrayList<VoteBean> moreList){
			list.addAll(moreList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list is shown as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are each vote's data id parsed from its string form.
			return Long.parseLong(list.get(position).getDataID());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused; the holder stored in the tag saves repeating the
			// view lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vote_list_item_1, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.marks = (TextView) convertView.findViewById(R.id.item_marks);
				holder.preview = (ImageView) convertView.findViewById(R.id.item_img);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.vote_list_layout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final VoteBean model = list.get(position);
			holder.title.setText(model.getTitle());
			String status = model.getStatus_flag();
			// The status flag picks the badge: "ing" and "over" each get their own text and
			// background, and any other value or none hides the badge while keeping its space.
			if (!TextUtils.isEmpty(status) && "ing".equals(status)) {
				holder.marks.setVisibility(View.VISIBLE);
				holder.marks.setText("投票进行中");
				holder.marks.setBackgroundResource(R.drawable.vote_mark_in);
			}else if (!TextUtils.isEmpty(status) && "over".equals(status)) {
				holder.marks.setVisibility(View.VISIBLE);
				holder.marks.setText("投票已结束");
				holder.marks.setBackgroundResource(R.drawable.vote_mark_over);
			}else {
				holder.marks.setVisibility(View.INVISIBLE);
			}
			
			// Sizes follow the screen width W minus 15 density units, with heights W*244/565 for
			// the image and W*327/587 for the row; for example, W=1080 and density 3 give width
			// 1035, image height 466 and row height 601 after integer division.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Variable.WIDTH - Variable.DESITY * 15), Variable.WIDTH*244/565);
			holder.preview.setLayoutParams(params);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) (Variable.WIDTH - Variable.DESITY * 15), Variable.WIDTH*327/587);
			holder.layout.setLayoutParams(params2);
			if (TextUtils.isEmpty(model.getPicUrl())) {
				holder.preview.setImageResource(R.drawable.default_logo_50);
			}else {
				// The image is requested at the same width and height it is drawn at.
				loader.displayImage(Util.getImageUrlByWidthHeight(model.getPicUrl(), (int) (Variable.WIDTH - Variable.DESITY * 15), Variable.WIDTH*244/565), holder.preview, options,listener);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// With no connection the tap only shows a toast.
					if (!Util.isConnected()) {
						showToast(getResources().getString(R.string.no_connection));
					}else {
						final Intent intent = new Intent(mContext,VoteDetailActivity2.class);						
						// Only a status of "over" opens the detail screen as inactive; any other
						// or missing status opens it as active.
						if (!TextUtils.isEmpty(model.getStatus_flag()) && "over".equals(model.getStatus_flag())) {
							intent.putExtra("isActive", false);
						}else {
							intent.putExtra("isActive", true);
						}
						// Passes the list screen's title, not the vote's own title.
						intent.putExtra("title", title);
						intent.putExtra("id", model.getDataID());
						// Login is demanded only when the vote's login flag is "1" and no user
						// token is stored.
						if (TextUtils.equals("1", model.getIsLogin()) &&
								TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
	                        // The callback is stored globally before LoginActivity starts; after
	                        // login it clears the login screens, opens the prepared detail Intent
	                        // with a slide animation and clears itself, while going back clears
	                        // the login screens, returns and clears itself.
	                        Variable.LOGIIN_CALLBACK=new ILoginCallBack() {
								@Override
								public void loginCallBack(Context c) {
									LoginActivity.clearLoginActivities();
					                mContext.startActivity(intent);
					                ((BaseActivity)c).overridePendingTransition(
					                        com.dingdone.lib.R.anim.slide_in_left,
					                        com.dingdone.lib.R.anim.slide_out_right);
					                ILoginCallBack.clearLoginCallBack();
								}
								@Override
								public void loginGoBack(Context c) {
									LoginActivity.clearLoginActivities();
									((BaseActivity)c).goBack();
									ILoginCallBack.clearLoginCallBack();
								}
							};
							mContext.startActivity(new Intent(mContext, LoginActivity.class));
						}else {
							mContext.startActivity(intent);
						}						
					}
				}
			});
			return convertView;
		}
		class ViewHolder {
			TextView title,marks;
			ImageView preview;
			LinearLayout layout;
		}
	}

}
