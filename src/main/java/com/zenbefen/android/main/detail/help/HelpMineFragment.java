/*
 * Shows a signed-in user's three help-request lists (followed, answered and own) as three pages of
 * a swipeable pager, with a row of radio-button tabs and a sliding cursor above them. When no user
 * token is set, a login prompt replaces the pager. Each list follows the same path: a cached copy
 * stored under the request URL is drawn first, then a network request replaces it and saves the
 * fresh response under that URL, and pull-up paging appends further pages using the list's current
 * size as the offset. The tabs, pager page and cursor stay in step through shared index state.
 * Lists for pages other than the first load only when their page is first selected.
 */
package com.zenbefen.android.main.detail.help;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseFragment;
import com.zenbefen.android.main.adapter.MyPagerAdapter;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.HelpListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.HelpJsonParse;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.obdelin.pager.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 求助-我的求助
 */
public class HelpMineFragment extends BaseFragment{
	
	private MyViewPager mPager;
	/**
	 * The three page views handed to the pager, in the order followed, answered, own; pager
	 * positions 0, 1 and 2 depend on this order.
	 */
	List<View> views=null;
	private ImageView mCursorBtn;
	private RadioGroup mRadioGroup;
	private FrameLayout mTagLayout;
	private View mLoginLayout;
	private Button mLoginBtn;
	private RelativeLayout mLayout;
	
	private XListView mAttentionList,mHelpList,mResponseList;
	private MyAttentionAdapter mAttentionAdapter;
	private LinearLayout mAttentionFailureLayout,mHelpFailureLayout,mResponseFailureLayout;
	private RelativeLayout mAttentionNoDataLayout,mHelpNoDataLayout,mResponseNoDataLayout;
	private LinearLayout mAttentionRequestLayout,mHelpRequestLayout,mResponseRequestLayout;
	private List<HelpListBean> attentions,helps,responses;
	private MyHelpAdapter mHelpAdapter;
	private MyResponseAdapter mResponseAdapter;
	
	
	/**
	 * Tab buttons indexed like the pager pages; each button's view id is set to its index so a
	 * checked id can be used directly as a page number.
	 */
	private ArrayList<RadioButton> childs;
	/**
	 * Tab labels, in the same order as the pages built in getViews.
	 */
	private String[] tags={"我的关注","我的回答","我的求助"};
	/**
	 * Index of the tab the cursor currently sits under; scrollLine animates from here and then
	 * overwrites it.
	 */
	private int oldIndex;
	/**
	 * Token the lists were last loaded with; onResume compares it against the current token to
	 * detect a change of user.
	 */
	private String loadedToken;

	public HelpMineFragment() {
		
	}

	public HelpMineFragment(String tag) {
		super(tag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mInflater=inflater;
		mContentView = mInflater.inflate(R.layout.help_mine, null);
		getViews();
		setListeners();
		setTags();
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
			mLayout.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.VISIBLE);
		}else {
			mLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			if(!Variable.SETTING_USER_TOKEN.equals(loadedToken)){
				loadedToken=Variable.SETTING_USER_TOKEN;
				mResponseAdapter=null;
				mHelpAdapter=null;
				getAttentionDataFromDB();
			}
		}
	}

	/**
	 * Builds the three list pages from one shared layout and keeps each page's list, loading
	 * spinner, failure view and empty view in fields. Each list is set up with the same two 35dp
	 * values through Util.toDip.
	 */
	private void getViews() {
		mPager=(MyViewPager) mContentView.findViewById(R.id.pager);
		mRadioGroup= (RadioGroup) mContentView.findViewById(R.id.live_tag_group);
		mCursorBtn = (ImageView) mContentView.findViewById(R.id.cursor_btn);
		mTagLayout= (FrameLayout) mContentView.findViewById(R.id.tag_layout);
		mLoginLayout=mContentView.findViewById(R.id.help_mine_login);
		mLoginBtn=(Button) mLoginLayout.findViewById(R.id.submit_login_btn);
		mLayout=(RelativeLayout) mContentView.findViewById(R.id.help_mine_layout);
		
		views=new ArrayList<View>();
		View mAttentionView=mInflater.inflate(R.layout.help_mine_pager_item, null);
		mAttentionList=(XListView) mAttentionView.findViewById(R.id.list_view);
		mAttentionList.init(Util.toDip(35), Util.toDip(35));
		mAttentionRequestLayout= (LinearLayout) mAttentionView.findViewById(R.id.request_layout);
		mAttentionFailureLayout= (LinearLayout) mAttentionView.findViewById(R.id.loading_failure_layout);
		mAttentionNoDataLayout= (RelativeLayout) mAttentionView.findViewById(R.id.no_data_layout);
		views.add(mAttentionView);
		
		View mResponseView=mInflater.inflate(R.layout.help_mine_pager_item, null);
		mResponseList=(XListView) mResponseView.findViewById(R.id.list_view);
		mResponseList.init(Util.toDip(35), Util.toDip(35));
		mResponseRequestLayout= (LinearLayout) mResponseView.findViewById(R.id.request_layout);
		mResponseFailureLayout= (LinearLayout) mResponseView.findViewById(R.id.loading_failure_layout);
		mResponseNoDataLayout= (RelativeLayout) mResponseView.findViewById(R.id.no_data_layout);
		views.add(mResponseView);
		
		View mHelpView=mInflater.inflate(R.layout.help_mine_pager_item, null);
		mHelpList=(XListView) mHelpView.findViewById(R.id.list_view);
		mHelpList.init(Util.toDip(35), Util.toDip(35));
		mHelpRequestLayout= (LinearLayout) mHelpView.findViewById(R.id.request_layout);
		mHelpFailureLayout= (LinearLayout) mHelpView.findViewById(R.id.loading_failure_layout);
		mHelpNoDataLayout= (RelativeLayout) mHelpView.findViewById(R.id.no_data_layout);
		views.add(mHelpView);
		
		// The adapter receives the views in insertion order, so the followed page is position 0,
		// answered is 1 and own is 2.
		mPager.setAdapter(new MyPagerAdapter(views));
	}
	
	/**
	 * Wires the login button, tab/page syncing, pull-to-refresh and load-more for all three lists,
	 * row clicks, and tap-to-retry on each failure view.
	 */
	private void setListeners() {
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
		});
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Works because setTags gives each tab the ids 0, 1 and 2, matching pager
				// positions.
				mPager.setCurrentItem(checkedId);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Moves the cursor and checks the matching tab, then loads a page's data only if its
			// adapter is still null. That happens on first visit, after onResume clears it for a
			// new token, or when no list with rows was ever set.
			@Override
			public void onPageSelected(int position) {
				scrollLine(position);
				childs.get(position).setChecked(true);
				switch (position) {
				case 0:
					if(mAttentionAdapter==null){
						getAttentionDataFromDB();		
					}
					break;
				case 1:
					if(mResponseAdapter==null){
						getResponseDataFromDB();
					}
					break;
				case 2:
					if(mHelpAdapter==null){
						getHelpDataFromDB();				
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		mAttentionList.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				getAttentionData();
			}

			@Override
			public void onLoadMore() {
				getAttentionMoreData();
			}
		});
		mAttentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id passed here comes from the adapter's getItemId, which is the bean's id
				// parsed as a long; it goes out again as a string extra.
				Intent intent=new Intent(mContext,HelpDetailActivity.class);
				intent.putExtra("id", ""+id);
				mContext.startActivity(intent);
			}
		});
		
		mResponseList.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				getResponseData();
			}

			@Override
			public void onLoadMore() {
				getResponseMoreData();
			}
		});
		mResponseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(mContext,HelpDetailActivity.class);
				intent.putExtra("id", ""+id);
				mContext.startActivity(intent);
			}
		});
		mHelpList.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				getHelpData();
			}

			@Override
			public void onLoadMore() {
				getHelpMoreData();
			}
		});
		mHelpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(mContext,HelpDetailActivity.class);
				intent.putExtra("id", ""+id);
				mContext.startActivity(intent);
			}
		});
		
		mAttentionFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAttentionFailureLayout.setVisibility(View.GONE);
				mAttentionRequestLayout.setVisibility(View.VISIBLE);
				mAttentionNoDataLayout.setVisibility(View.GONE);
				getAttentionData();
			}
		});
		mResponseFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mResponseFailureLayout.setVisibility(View.GONE);
				mResponseRequestLayout.setVisibility(View.VISIBLE);
				mResponseNoDataLayout.setVisibility(View.GONE);
				getResponseData();
			}
		});
		mHelpFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHelpFailureLayout.setVisibility(View.GONE);
				mHelpRequestLayout.setVisibility(View.VISIBLE);
				mHelpNoDataLayout.setVisibility(View.GONE);
				getHelpData();
			}
		});
		
	}
	
	/**
	 * Builds the three tabs at one third of the screen width each, with a cursor of the same
	 * width. For example, with Variable.WIDTH 720 each tab and the cursor are 240 pixels wide.
	 */
	private void setTags() {
		mRadioGroup.removeAllViews();
		int width=Variable.WIDTH/3;
		childs=new ArrayList<RadioButton>();
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
		mCursorBtn.setLayoutParams(lp);
		
		// Checked tabs use the main scheme color and all others use gray; the empty state set in
		// the second slot matches anything not caught by the first.
		int[] colors = new int[] { ConfigureUtils.colorScheme_main,Color.parseColor("#666666") };
		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_checked };
		states[1] = new int[] {};
		ColorStateList csl = new ColorStateList(states, colors);
		
		views=new ArrayList<View>();
		for(int i=0;i<3;i++){
			RadioButton rb=(RadioButton) mInflater.inflate(R.layout.tag_item, null);
			rb.setTextColor(csl);
			RadioGroup.LayoutParams param=new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(param);
			mRadioGroup.addView(rb);
			childs.add(rb);
			// The id must equal the loop index, since onCheckedChanged passes it straight to
			// setCurrentItem.
			rb.setId(i);
			rb.setText(tags[i]);
			
			View view=mInflater.inflate(R.layout.help_mine_pager_item, null);
			views.add(view);
		}
		// Both indexes are 0 here, so the animation starts and ends under the first tab, placing
		// the cursor without visible motion.
		scrollLine(0);
		childs.get(0).setChecked(true);
		mTagLayout.setVisibility(View.VISIBLE);
		
		// Recording the token before the first load lets the following onResume see an unchanged
		// token and skip a second fetch.
		loadedToken=Variable.SETTING_USER_TOKEN;
		getAttentionDataFromDB();
	}

	/**
	 * Builds the same URL the network request uses, so it acts as the cache key under which
	 * Util.save stored the last response. Any cached copy is drawn first with its stored save
	 * time, then a network refresh always follows. Because the token is part of the URL, each user
	 * has a separate cached entry.
	 */
	private void getAttentionDataFromDB() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp","seekhelp", "")+"&count=" + 10+"&joint=1"+"&access_token="+Variable.SETTING_USER_TOKEN;
		DBListBean dbListBean=(DBListBean) Util.find(fdb, DBListBean.class, url);
		if(dbListBean!=null){
			setAttentionData(dbListBean.getData(), dbListBean.getSave_time());
		}
		getAttentionData();
	}
	/**
	 * Same cache-then-network sequence as the followed list, using the self-comment list URL
	 * without the joint flag.
	 */
	private void getResponseDataFromDB(){
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp","seekhelp_selfcomment", "")+"&count=" + 10+"&access_token="+Variable.SETTING_USER_TOKEN;
		DBListBean dbListBean=(DBListBean) Util.find(fdb, DBListBean.class, url);
		if(dbListBean!=null){
			setResponseData(dbListBean.getData(), dbListBean.getSave_time());
		}
		getResponseData();
	}
	/**
	 * Same cache-then-network sequence, filtered by member_id; the URL must match getHelpData's
	 * string exactly for the cache lookup to hit.
	 */
	private void getHelpDataFromDB() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp","seekhelp", "")+"&count=" + 10 +"&access_token="+Variable.SETTING_USER_TOKEN+"&member_id="+Variable.SETTING_USER_ID;
		DBListBean dbListBean=(DBListBean) Util.find(fdb, DBListBean.class, url);
		if(dbListBean!=null){
			setHelpData(dbListBean.getData(), dbListBean.getSave_time());
		}
		getHelpData();
	}
	
	/**
	 * 获取网络数据
	 */
	private void getAttentionData() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp","seekhelp", "")+"&count=" + 10+"&joint=1"+"&access_token="+Variable.SETTING_USER_TOKEN;
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String strUrl) {
				mAttentionRequestLayout.setVisibility(View.GONE);
				mAttentionList.stopRefresh();
				// The spinner and the pull-to-refresh header are cleared before this check, so
				// both end in either branch.
				if(Util.isValidData(t)){
					Util.save(fdb,DBListBean.class,t,strUrl);//保存数据
					setAttentionData(t, System.currentTimeMillis()+"");
				}else {
					mAttentionNoDataLayout.setVisibility(View.VISIBLE);
				}
				
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String strUrl) {
				mAttentionRequestLayout.setVisibility(View.GONE);
				mAttentionList.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				// A list drawn earlier from cache counts as data here, so a failed refresh over
				// cached rows leaves them visible with only the toast.
				if (attentions == null || attentions.size() < 1) {
					mAttentionFailureLayout.setVisibility(View.VISIBLE);
				}
				return;
			}
		});
	}
	/**
	 * First page of the answered list; same flow as getAttentionData, with the responses list
	 * deciding whether the failure view appears.
	 */
	private void getResponseData() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp","seekhelp_selfcomment", "")+"&count=" + 10+"&access_token="+Variable.SETTING_USER_TOKEN;
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String strUrl) {
				mResponseRequestLayout.setVisibility(View.GONE);
				mResponseList.stopRefresh();
				if(Util.isValidData(t)){
					Util.save(fdb,DBListBean.class,t,strUrl);//保存数据
					setResponseData(t, System.currentTimeMillis()+"");
				}else {
					mResponseNoDataLayout.setVisibility(View.VISIBLE);
				}
				
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String strUrl) {
				mResponseRequestLayout.setVisibility(View.GONE);
				mResponseList.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				if (responses == null || responses.size() < 1) {
					mResponseFailureLayout.setVisibility(View.VISIBLE);
				}
				return;
			}
		});
	}
	/**
	 * First page of the own list, filtered by member_id; same flow as getAttentionData, with the
	 * helps list deciding whether the failure view appears.
	 */
	private void getHelpData() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp","seekhelp", "")+"&count=" + 10+"&access_token="+Variable.SETTING_USER_TOKEN+"&member_id="+Variable.SETTING_USER_ID;
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String strUrl) {
				mHelpRequestLayout.setVisibility(View.GONE);
				mHelpList.stopRefresh();
				if(Util.isValidData(t)){
					Util.save(fdb,DBListBean.class,t,strUrl);//保存数据
					setHelpData(t, System.currentTimeMillis()+"");
					
				}else {
					mHelpNoDataLayout.setVisibility(View.VISIBLE);
				}
				
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String strUrl) {
				mHelpRequestLayout.setVisibility(View.GONE);
				mHelpList.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				if (helps == null || helps.size() < 1) {
					mHelpFailureLayout.setVisibility(View.VISIBLE);
				}
				return;
			}
		});
	}
	
	/**
	 * 获取更多
	 */
	private void getAttentionMoreData() {
		if(mAttentionAdapter!=null){
			if (!Util.isConnected()) {
				showToast(R.string.no_connection);
			}
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp","seekhelp", "")+"&count=" + 10 +"&joint=1"+"&access_token="+Variable.SETTING_USER_TOKEN+"&offset="+mAttentionAdapter.getCount();//offset取列表当前条数
			fh.get(url, new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t, String strUrl) {
					mAttentionList.stopLoadMore();
					if(Util.isValidData(t)){
						List<HelpListBean> more=HelpJsonParse.getHelpListData(t);
						// A page shorter than 10 rows means the end was reached, so load-more
						// turns off; a full page of 10 leaves it on. An empty or invalid page, or
						// a failure, also turns it off until the next refresh sets it again.
						if(more!=null && more.size()>0){
							mAttentionAdapter.addAll(more);
							if (more.size() < 10) {
								mAttentionList.setPullLoadEnable(false);
							} else {
								mAttentionList.setPullLoadEnable(true);
							}
						}else {
							mAttentionList.setPullLoadEnable(false);
						}
					}else {
						mAttentionList.setPullLoadEnable(false);
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg, String strUrl) {
					mAttentionList.stopLoadMore();
					mAttentionList.setPullLoadEnable(false);
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
					return;
				}
			});
		}
		
	}
	/**
	 * Next page of the answered list; same rules as getAttentionMoreData, with the offset taken
	 * from the response adapter's row count.
	 */
	private void getResponseMoreData() {
		if(mResponseAdapter!=null){
			if (!Util.isConnected()) {
				showToast(R.string.no_connection);
			}
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp","seekhelp_selfcomment", "")+"&count=" + 10 +"&access_token="+Variable.SETTING_USER_TOKEN+"&offset="+mResponseAdapter.getCount();//offset取列表当前条数
			fh.get(url, new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t, String strUrl) {
					mResponseList.stopLoadMore();
					if(Util.isValidData(t)){
						List<HelpListBean> more=HelpJsonParse.getHelpListData(t);
						if(more!=null && more.size()>0){
							mResponseAdapter.addAll(more);
							if (more.size() < 10) {
								mResponseList.setPullLoadEnable(false);
							} else {
								mResponseList.setPullLoadEnable(true);
							}
						}else {
							mResponseList.setPullLoadEnable(false);
						}
					}else {
						mResponseList.setPullLoadEnable(false);
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg, String strUrl) {
					mResponseList.stopLoadMore();
					mResponseList.setPullLoadEnable(false);
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
					return;
				}
			});
		}
		
	}
	/**
	 * Next page of the own list; same rules as getAttentionMoreData, keeping member_id in the URL
	 * so paging stays on the same user's requests.
	 */
	private void getHelpMoreData() {
		if(mHelpAdapter!=null){
			if (!Util.isConnected()) {
				showToast(R.string.no_connection);
			}
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp","seekhelp", "")+"&count=" + 10+"&access_token="+Variable.SETTING_USER_TOKEN+"&member_id="+Variable.SETTING_USER_ID+"&offset="+mHelpAdapter.getCount();//offset取列表当前条数
			fh.get(url, new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t, String strUrl) {
					mHelpList.stopLoadMore();
					if(Util.isValidData(t)){
						List<HelpListBean> more=HelpJsonParse.getHelpListData(t);
						if(more!=null && more.size()>0){
							mHelpAdapter.addAll(more);
							if (more.size() < 10) {
								mHelpList.setPullLoadEnable(false);
							} else {
								mHelpList.setPullLoadEnable(true);
							}
						}else {
							mHelpList.setPullLoadEnable(false);
						}
					}else {
						mHelpList.setPullLoadEnable(false);
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg, String strUrl) {
					mHelpList.stopLoadMore();
					mHelpList.setPullLoadEnable(false);
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
					return;
				}
			});
		}
		
	}
	
	/**
	 * 设置adapter
	 * @param t
	 */
	private void setAttentionData(String t, String save_time) {
		mAttentionList.setRefreshTime(save_time);
		attentions=HelpJsonParse.getHelpListData(t);
		if(attentions!=null && attentions.size()>0){
			mAttentionFailureLayout.setVisibility(View.GONE);
			mAttentionNoDataLayout.setVisibility(View.GONE);
			mAttentionAdapter=new MyAttentionAdapter(attentions);
			mAttentionList.setAdapter(mAttentionAdapter);
			if (attentions.size() < 10) {
				mAttentionList.setPullLoadEnable(false);
			} else {
				mAttentionList.setPullLoadEnable(true);
			}
		}else {
			mAttentionNoDataLayout.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Same replace-and-page rule as setAttentionData, applied to the answered list.
	 */
	private void setResponseData(String t, String save_time) {
		mResponseList.setRefreshTime(save_time);
		responses=HelpJsonParse.getHelpListData(t);
		if(responses!=null && responses.size()>0){
			mResponseFailureLayout.setVisibility(View.GONE);
			mResponseNoDataLayout.setVisibility(View.GONE);
			mResponseAdapter=new MyResponseAdapter(responses);
			mResponseList.setAdapter(mResponseAdapter);
			if (responses.size() < 10) {
				mResponseList.setPullLoadEnable(false);
			} else {
				mResponseList.setPullLoadEnable(true);
			}
		}else {
			mResponseNoDataLayout.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Same replace-and-page rule as setAttentionData, applied to the own list.
	 */
	private void setHelpData(String t, String save_time) {
		mHelpList.setRefreshTime(save_time);
		helps=HelpJsonParse.getHelpListData(t);
		if(helps!=null && helps.size()>0){
			mHelpFailureLayout.setVisibility(View.GONE);
			mHelpNoDataLayout.setVisibility(View.GONE);
			mHelpAdapter=new MyHelpAdapter(helps);
			mHelpList.setAdapter(mHelpAdapter);
			if (helps.size() < 10) {
				mHelpList.setPullLoadEnable(false);
			} else {
				mHelpList.setPullLoadEnable(true);
			}
		}else {
			mHelpNoDataLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 滑动cursor栏
	 * @param position
	 */
	private void scrollLine(int position) {
		RadioButton view=childs.get(position);
		RadioButton oldview=childs.get(oldIndex);
		Animation showAction=new TranslateAnimation(oldview.getLeft(),view.getLeft(), 0, 0);
		oldIndex=position;
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		showAction.setDuration(500);
		mCursorBtn.startAnimation(showAction);
	}

	
	/**
	 * Row adapter for the followed list. It holds the same list object that setAttentionData
	 * stored in attentions, so addAll grows that field's list as well.
	 */
	private class MyAttentionAdapter extends BaseAdapter{
		private List<HelpListBean> list;
		
		public MyAttentionAdapter(List<HelpListBean> list) {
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
			// Every bean id must be a numeric string, since Long.parseLong throws on anything
			// else; the value becomes the row id used by the click listener.
			return Long.parseLong(list.get(position).getId());
		}

		/**
		 * Appends a loaded page and notifies the list so the new rows draw.
		 */
		public void addAll(List<HelpListBean> more) {
			list.addAll(more);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=mInflater.inflate(R.layout.help_mine_attention_list_item, null);
				holder.title=(TextView) convertView.findViewById(R.id.item_title);
				holder.name=(TextView) convertView.findViewById(R.id.item_name);
				holder.attention=(TextView) convertView.findViewById(R.id.item_attention);
				holder.message=(TextView) convertView.findViewById(R.id.item_message);
				holder.line=convertView.findViewById(R.id.item_line);
				holder.attention_icon=(ImageView) convertView.findViewById(R.id.item_attention_icon);
				holder.message_icon=(ImageView) convertView.findViewById(R.id.item_message_icon);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			holder.line.setVisibility(View.GONE);
			holder.message_icon.setVisibility(View.GONE);
			holder.message.setVisibility(View.GONE);
			
			HelpListBean bean=list.get(position);
			holder.title.setText(bean.getTitle());
			holder.name.setText(bean.getMember_name());
			holder.attention.setText(bean.getJoint_num());
			return convertView;
		}
		
	}
	/**
	 * Row adapter for the answered list, sharing its list object with responses; ids and paging
	 * work as in MyAttentionAdapter.
	 */
	private class MyResponseAdapter extends BaseAdapter{
		private List<HelpListBean> list;
		
		public MyResponseAdapter(List<HelpListBean> list) {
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
			return Long.parseLong(list.get(position).getId());
		}

		public void addAll(List<HelpListBean> more) {
			list.addAll(more);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=mInflater.inflate(R.layout.help_mine_attention_list_item, null);
				holder.title=(TextView) convertView.findViewById(R.id.item_title);
				holder.name=(TextView) convertView.findViewById(R.id.item_name);
				holder.attention=(TextView) convertView.findViewById(R.id.item_attention);
				holder.message=(TextView) convertView.findViewById(R.id.item_message);
				holder.line=convertView.findViewById(R.id.item_line);
				holder.attention_icon=(ImageView) convertView.findViewById(R.id.item_attention_icon);
				holder.message_icon=(ImageView) convertView.findViewById(R.id.item_message_icon);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			holder.line.setVisibility(View.GONE);
			holder.attention_icon.setVisibility(View.GONE);
			holder.attention.setVisibility(View.GONE);
			
			HelpListBean bean=list.get(position);
			holder.title.setText(bean.getTitle());
			holder.name.setText(bean.getMember_name());
			holder.message.setText(bean.getComment_num());
			return convertView;
		}
		
	}
	/**
	 * Row adapter for the own list, sharing its list object with helps; ids and paging work as in
	 * MyAttentionAdapter.
	 */
	private class MyHelpAdapter extends BaseAdapter{
		private List<HelpListBean> list;
		
		public MyHelpAdapter(List<HelpListBean> list) {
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
			return Long.parseLong(list.get(position).getId());
		}

		public void addAll(List<HelpListBean> more) {
			list.addAll(more);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=mInflater.inflate(R.layout.help_mine_attention_list_item, null);
				holder.title=(TextView) convertView.findViewById(R.id.item_title);
				holder.name=(TextView) convertView.findViewById(R.id.item_name);
				holder.attention=(TextView) convertView.findViewById(R.id.item_attention);
				holder.message=(TextView) convertView.findViewById(R.id.item_message);
				holder.line=convertView.findViewById(R.id.item_line);
				holder.attention_icon=(ImageView) convertView.findViewById(R.id.item_attention_icon);
				holder.message_icon=(ImageView) convertView.findViewById(R.id.item_message_icon);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			holder.name.setVisibility(View.INVISIBLE);
			holder.line.setVisibility(View.INVISIBLE);
			
			HelpListBean bean=list.get(position);
			holder.title.setText(bean.getTitle());
			holder.message.setText(bean.getComment_num());
			holder.attention.setText(bean.getJoint_num());
			return convertView;
		}
		
	}
	
	/**
	 * Caches one row's child views on the row through setTag, so recycled rows skip repeated
	 * findViewById calls.
	 */
	static class ViewHolder {
		ImageView header;
		TextView time,title,name,message;
		ImageView attention_icon,message_icon;
		View line;
		TextView reply,attention;
	}
	
}
