/*
 * Shows the user's points balance, passed in the intent, and a paged history of points records
 * grouped by date, loaded from m_credit_log.php with the user's token. onStart starts the first
 * load after a delay. onLoadMore shows the cached first page when the list is empty, then fetches
 * a page and either replaces or extends the list. currentoffset counts single records rather than
 * date groups, and setOffsetNum advances it after each non-empty page. An action-bar menu opens
 * AboutActivity, and an optional button opens the points shop in WebActivity.
 */
package com.zenbefen.android.main.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.adapter.MyJiFenAdapter;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.MyJiFenBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WebActivity;
import com.zenbefen.android.main.setting.AboutActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class MyJiFenActivity extends BaseSimpleActivity implements DataLoadListener {

	private RelativeLayout mListLayout;
	private LinearLayout mListLayout_BG;
	private ListViewLayout listViewLayout;
	private boolean dataIsInView = false;
	private MyJiFenAdapter adapter;
	private Button mJiFenShopBut;
	private TextView mJiFenNo;
	private ArrayList<MyJiFenBean> mMyJiFenBean = new ArrayList<>();
	public static final int JIFENQAMID = 106;
	public static final int DETAULT_COUNT = 10;
	/**
	 * Offset of the next page, counted in records; reset to 0 on refresh.
	 */
	private int currentoffset = 0;
	public static final String JIFEN_CARD = "JIFEN_CARD";
	/**
	 * Balance text taken from the "extra" intent string and shown as it is.
	 */
	private String jifen = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myjifen_layout);
		jifen = getIntent().getStringExtra("extra");
		initActionBar();
		initView();
	}

	protected void initActionBar() {

		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle(getString(R.string.my_integration));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		ImageView qaBut = new ImageView(mContext);
		qaBut.setImageResource(R.drawable.myjifen_qa_selector);
		actionBar.addMenu(JIFENQAMID, qaBut);
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			left2Right();
			break;
			
		case JIFENQAMID:
			Intent it = new Intent(mContext, AboutActivity.class);
			it.putExtra("ABOUT_TYPE", 1);
			startActivityB2T(it);
			break;
		}
	}
	
	private void initView (){
		mJiFenNo = (TextView) findViewById(R.id.jifeng_tv);
		mJiFenShopBut = (Button) findViewById(R.id.jifeng_shop_btn);
		mListLayout_BG = (LinearLayout) findViewById(R.id.jifeng_checkout_list_bg);
		mListLayout = (RelativeLayout) findViewById(R.id.listview_layout);
		mJiFenNo.setText(jifen); 
		mJiFenShopBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String url = ConfigureUtils.getModuleDataUrl("userInfo","creditsshopurl", "");
				Intent duihuanintent = new Intent(mContext,WebActivity.class);
				duihuanintent.putExtra("url", url);
				duihuanintent.putExtra("title", "积分商城");
				startActivity(duihuanintent);

			}
		});
		// The shop button is visible only when the configuration reports a credits shop.
		mJiFenShopBut.setVisibility(ConfigureUtils.isHasCreditsShop() ? View.VISIBLE : View.GONE);
		
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0), Util.toDip(10));
		listViewLayout.setListLoadCall(this);
		adapter = new MyJiFenAdapter(mContext, mMyJiFenBean, loader);
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText("暂时没有积分记录");
		listViewLayout.setEmptyTextColor("#999999");
		listViewLayout.setBackgroundColor(Color.TRANSPARENT);
		listViewLayout.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
		listViewLayout.getListView().setPullLoadEnable(true);
		listViewLayout.getListView().setDividerHeight(0);
		mListLayout.addView(listViewLayout);

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Same delayed first load as the message list; dataIsInView stops repeats once anything
		// has been shown.
		if (!dataIsInView) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoadMore(listViewLayout, true);
				}
			}, 500);
		}
	}
	
	@Override
	public void onLoadMore(DataListView xListLayout, final boolean isRefresh) {
		final MyJiFenAdapter adapter = (MyJiFenAdapter) xListLayout
				.getAdapter();
		if (isRefresh) {
			currentoffset = 0;
		}
		// count is fixed at 10 in the query, the same value as DETAULT_COUNT.
		String url = Util.getUrl("m_credit_log.php?access_token=" + Variable.SETTING_USER_TOKEN + "&offset=" + currentoffset + "&count=10", null);
		// With an empty list, the saved response for this offset-0 URL is shown immediately while
		// the network request runs.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean db = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (db != null) {
				ArrayList<MyJiFenBean> mCityList = null;
				try {
					mCityList = JsonUtil.parseMyjiFen(db.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The background panel is shown only when the cache holds records.
				if (mCityList != null && mCityList.size() > 0) {
					mListLayout_BG.setVisibility(View.VISIBLE);
				}
				adapter.clearData();
				adapter.appendData(mCityList);
				xListLayout.setRefreshTime(db.getSave_time());
				xListLayout.showData(true);
				dataIsInView = true;
				listViewLayout.getListView().showRefreshProgress((int) (60 * Variable.DESITY));
			}
		}

		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {

				try {
					boolean canLoadMore = true;
					// Invalid data empties the list; the finally block still marks the data as
					// shown.
					if (!ValidateHelper.isValidData(mActivity, t)) {
						adapter.clearData();
						return;
					}
					if (isRefresh) {
						Util.save(fdb, DBListBean.class, t, url);
					}

					ArrayList<MyJiFenBean> mCityList = JsonUtil.parseMyjiFen(t);

					// An empty refresh hides the background panel and an empty load-more shows a
					// toast; in either case pull-to-load ends.
					if (mCityList.size() == 0) {
						if (!isRefresh) {
							CustomToast.showToast(mContext, "没有更多数据");
						} else {
							mListLayout_BG.setVisibility(View.INVISIBLE);
						}
						listViewLayout.getListView().setPullLoadEnable(false);
					} else {
						// Counted before any merge, so the offset grows by every record received.
						int beanscount = setOffsetNum(mCityList);
						if (isRefresh) {
							mListLayout_BG.setVisibility(View.VISIBLE);
							adapter.clearData();
							xListLayout.updateRefreshTime();
						}else{
							// 同一日期的记录合并到已有的最后一组
							MyJiFenBean endBean = mMyJiFenBean.get(mMyJiFenBean.size()-1);
							// Load-more expects mMyJiFenBean to hold at least one group. For
							// example, if the held list ends with a group for date D holding 3
							// records and the new page starts with a D group of 2, the held group
							// is removed and given the 2 records, making 5. It is then placed
							// first in the new page, so appendData adds it once at the end.
							MyJiFenBean startBean = mCityList.get(0);
							
							if(endBean.getDateline().equals(startBean.getDateline())){
								mMyJiFenBean.remove(endBean);
								mCityList.remove(startBean);
								endBean.getLists().addAll(startBean.getLists());
								mCityList.add(0, endBean);
							}
						}
						adapter.appendData(mCityList);
						// For example, groups of 4, 4 and 2 records total 10 and keep pull-to-load
						// on, while 7 records in total turn it off.
						listViewLayout.getListView().setPullLoadEnable(
								canLoadMore && (beanscount>=DETAULT_COUNT));
					}
				} catch (Exception e) {
				} finally {
					// Runs after success, invalid data or a swallowed exception, so the list is
					// always shown once a response arrives.
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(mActivity, strMsg);
			}
		});
	}
	/**
	 * Sums the records across all groups, adds the sum to currentoffset and returns it; e.g. a
	 * page with groups of 4, 4 and 2 moves the offset from 10 to 20.
	 */
	private int setOffsetNum( ArrayList<MyJiFenBean> bean){
		int beanscount=0;
		for (MyJiFenBean myJiFenBean : bean) {
			beanscount+=myJiFenBean.getLists().size();
		}
		
		this.currentoffset+=beanscount;
		
		return beanscount;
	}
	
}
