/*
 * Shows the signed-in user's system messages as a paged list. onStart triggers onLoadMore after a
 * short delay. onLoadMore first shows any cached copy of the first page, then fetches the page
 * from the server. mMsgList is the same list object that MessageAdapter renders, so the read-all
 * menu walks exactly the messages held for display. The READALL preference records whether the
 * read-all action is still available; once it is used, the preference is stored as false and the
 * menu text turns grey.
 */
package com.zenbefen.android.main.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.UserMessageBean;
import com.zenbefen.android.main.busticket.BusTicketFragment;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.ReadedUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class MessageActivity extends BaseSimpleActivity implements DataLoadListener{

	private ListViewLayout listViewLayout;
	/**
	 * Set true once data has been shown, either from the cache or from a successful response, so
	 * later onStart calls do not reload. A failed request leaves it false, so the next onStart
	 * tries again.
	 */
	private boolean dataIsInView = false;
	private MessageAdapter adapter;
	private LinearLayout mContentView;
	/**
	 * Passed to MessageAdapter, which keeps this same instance, so the adapter's appendData and
	 * clearData change this list too.
	 */
	private ArrayList<UserMessageBean> mMsgList = new ArrayList<>();
	private TextView readAll;
	/**
	 * Page size sent as count; a page shorter than this turns pull-to-load off.
	 */
	public static final int DETAULT_COUNT = 10;
	public  static final int READALLMID = 103;
	
	public SharedPreferenceService mSharedPreferenceService = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		
		initBaseViews();
		initHeadView();
		initView();
		
	}
	
	private void initHeadView() {
		
		readAll = new TextView(mContext);
		readAll.setTextSize(6 * Variable.DESITY);
		readAll.setText("全部已读");
		readAll.setGravity(Gravity.CENTER);
		readAll.setPadding(0, 0, (int)(10 * Variable.DESITY), 0);
		readAll.setVisibility(View.GONE);
		
		// The preference defaults to true, meaning read-all has not been used yet; false shows the
		// grey colour that read list items also use.
		if(mSharedPreferenceService.get("READALL", true)){
			readAll.setTextColor(Color.parseColor("#3b9ac6"));
		}else{
			readAll.setTextColor(getResources().getColor(R.color.list_item_after_click));
		}
		
		
		actionBar.addMenu(READALLMID, readAll);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("消息中心");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	
		
	} 
	
	
	@Override
	public void onMenuClick(int mid, View v) {
	
		
		switch (mid) {
		
		
		case -2:
			left2Right();
			break;
		//全部已读
		case READALLMID:
			 
			// Runs only while READALL is true, so once the flag is stored false, further taps do
			// nothing.
			if(mSharedPreferenceService.get("READALL", true)){
			  	  new Handler().post(new Runnable() {
					public void run() {
					
						   if(mMsgList != null && mMsgList.size()>0){
								for (UserMessageBean bean : mMsgList) {
									// Each held message id is stored as read under the usermessage
									// key, and the redraw lets getView pick the read colour.
									ReadedUtil.saveReaded(fdb, "usermessage", bean.getId()); 
									adapter.notifyDataSetChanged();
								}
							}
						readAll.setTextColor(getResources().getColor(R.color.list_item_after_click));
						mSharedPreferenceService.put("READALL", false);
					}
				});
			}
			break;
		
		default:
			break;
		}

	}
	
	private void initView() {
		mContentView = (LinearLayout) findViewById(R.id.message_list_layout);
		
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0), Util.toDip(0));
		listViewLayout.setListLoadCall(this);
		adapter = new MessageAdapter(mContext, fdb, mMsgList);
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText("您暂时没有新的消息");  
		listViewLayout.setEmptyTextColor("#999999");
		listViewLayout.setBackgroundColor(ConfigureUtils.globalBackground);
		listViewLayout.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
		listViewLayout.getListView().setPullLoadEnable(true);
		listViewLayout.getListView().setDividerHeight(0);
		mContentView.addView(listViewLayout);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// The 500 ms post defers the first load until after onStart has returned; it is skipped
		// once dataIsInView is true.
		if(!dataIsInView){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoadMore(listViewLayout, true);
				}
			}, 500);
		}

		if(mContentView != null){
			ConfigureUtils.addIngoreView(mContentView);
		}
	}
	

	@Override
	public void onLoadMore(DataListView xListLayout, final boolean isRefresh) {
		final MessageAdapter adapter = (MessageAdapter)xListLayout.getAdapter();
		// A refresh always asks from offset 0; loading more continues after the rows already held,
		// e.g. with 10 rows shown the query is offset=10&count=10.
		int offset = 0;
		if(!isRefresh){
			offset = adapter.getCount();
		}
		String url = ConfigureUtils.getModuleDataUrl("userInfo","system_message","") + "&offset="+ offset +"&count="+ (DETAULT_COUNT);
		// With an empty list, the response saved for this exact URL is shown at once while the
		// request runs. Only refresh responses are saved, so only the offset-0 URL can have a
		// cache entry.
		if(isRefresh && adapter.getCount() == 0){
			DBListBean db = (DBListBean) Util.find(fdb, DBListBean.class,url);
			
			if(db != null){
				ArrayList<UserMessageBean> mCityList = new ArrayList<UserMessageBean>();
				try {
					mCityList = JsonUtil.getMessageList(fdb,db.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}  
				adapter.clearData();
				adapter.appendData(mCityList);
				
				xListLayout.setRefreshTime(db.getSave_time());
				xListLayout.showData(true);
				dataIsInView = true;
				listViewLayout.getListView().showRefreshProgress((int)(60 * Variable.DESITY));
			}
		}

		fh.get(url, new AjaxCallBack<String>() { 
			@Override
			public void onSuccess(String t,String url) {

				try {
					boolean canLoadMore = true;
					// Invalid data empties the list; the finally block still runs, so the list is
					// shown with its empty text.
					if(!ValidateHelper.isValidData(mActivity, t)){
						adapter.clearData();
						return ;
					}
					if (isRefresh) {
						Util.save(fdb, DBListBean.class, t, url);
					} 
					
					ArrayList<UserMessageBean> mCityList = JsonUtil.getMessageList(fdb,t);
					
					// An empty page turns pull-to-load off; the toast appears only when loading
					// more, since an empty refresh is shown by the empty text.
					if (mCityList.size() == 0) {
						if(!isRefresh){
							CustomToast.showToast(mContext, "没有更多数据");
						}
						listViewLayout.getListView().setPullLoadEnable(false);
					} else {
						// Clearing waits until a non-empty page arrives, so cached rows stay
						// visible until they are replaced.
						if (isRefresh) {
							adapter.clearData();
							
							xListLayout.updateRefreshTime();
						} 
						adapter.appendData(mCityList);
						// For example, a page of 10 messages keeps pull-to-load on, while a page
						// of 7 turns it off.
						listViewLayout.getListView().setPullLoadEnable(canLoadMore&&(mCityList.size()>=DETAULT_COUNT));
				    } 
				} catch (Exception e) {
				}finally{
					// Parse errors are swallowed, and the list is still marked as shown.
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			} 

			@Override
			public void onFailure(Throwable t, String strMsg,String url) {
				ValidateHelper.showFailureError(mActivity, strMsg);
			}
		});
	}

	
	
}
