package com.zenbefen.android.main.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.home.MobileFragment;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 号码通 sub-categories: the categories under the one tapped in MobileFragment (is_last "0"),
 * from phone_know_sort with &id=, shown two to a row as the fragment shows the top level. A
 * category with is_last "0" opens another one of these; any other opens its number list (the
 * fragment's adapter does both).
 */
public class MobileActivity extends BaseSimpleActivity implements IXListViewListener {

	private XListView mListView;
	private MobileFragment.MobileAdapter adapter;
	private String id, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		setContentView(R.layout.mobile_list);
		title = getIntent().getStringExtra("name");
		if (!TextUtils.isEmpty(title)) {
			actionBar.setTitle(title);
		} else {
			actionBar.setTitle("号码通");
		}
		id = getIntent().getStringExtra("id");
		initView();
		loadDataFromDB();
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.listView);
		mListView.init(0, 0);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);
		adapter = new MobileFragment.MobileAdapter(mContext);
		mListView.setAdapter(adapter);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		mRequestLayout.setVisibility(View.VISIBLE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadDataFromNet();
			}
		});
	}

	private String getUrl() {
		return ConfigureUtils.getModuleDataUrl("moduleapi_" + MobileFragment.module_id, "phone_know_sort", "")
				+ "&id=" + id;
	}

	private void loadDataFromDB() {
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, getUrl());
		if (bean != null && !TextUtils.isEmpty(bean.getData())) {
			try {
				mListView.setRefreshTime(bean.getSave_time());
				adapter.appendData(JsonUtil.getMobileList(bean.getData()));
				mRequestLayout.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		loadDataFromNet();
	}

	private void loadDataFromNet() {
		fh.get(getUrl(), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				if (MobileListActivity.isValidData(mContext, t, "暂无数据")) {
					Util.save(fdb, DBListBean.class, t, url);
					mListView.setRefreshTime(System.currentTimeMillis() + "");
					adapter.clearData();
					adapter.appendData(JsonUtil.getMobileList(t));
				} else if (adapter.getCount() == 0) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				mListView.stopRefresh();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				}
				mRequestLayout.setVisibility(View.GONE);
				if (adapter.getCount() == 0) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		loadDataFromNet();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onMenuClick(int mid, View menuView) {
		finish();
	}
}
