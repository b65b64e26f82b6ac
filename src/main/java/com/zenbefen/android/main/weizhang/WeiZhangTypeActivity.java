/*
 * Lets the user pick a vehicle type from a list and returns the choice to the calling activity as
 * a result. The list is filled twice: first from a JSON copy cached in the local database, then
 * from a network request whose successful reply replaces the list and refreshes that cache. Both
 * paths parse the same base-data JSON and copy only its vehicle-type entries into mHpzlList, which
 * the adapter displays. A failed reply, or one without provinces, shows a failure view, and
 * tapping that view repeats the request.
 */
package com.zenbefen.android.main.weizhang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.WeizhangBaseBean;
import com.zenbefen.android.main.bean.WeizhangBaseBean.HpzlBean;
import com.zenbefen.android.main.bean.WeizhangBaseList;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JSONUtils;
import com.zenbefen.android.main.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class WeiZhangTypeActivity extends BaseSimpleActivity {

	/**
	 * Result extra key under which the chosen HpzlBean goes back to the caller.
	 */
	public static final String CARTYPE = "CARTYPE";
	private WeizhangBaseList<WeizhangBaseBean> mBaseBean;
	private ListView mListView;
	/**
	 * Shared by reference with the adapter, so it is always refilled in place with clear and
	 * addAll rather than replaced.
	 */
	private ArrayList<HpzlBean> mHpzlList = new ArrayList<HpzlBean>();
	private ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhang_list_layout);
		// Registers this screen in WeiZhangAddActivity's static menuList.
		WeiZhangAddActivity.menuList.add(this);
		initActionBar();
		initBaseViews();
		// initViews must come before setDate, which attaches the adapter to mListView. setDate
		// must come before both loaders, because they call adapter.notifyDataSetChanged. The
		// cached copy shows at once, and the asynchronous network reply replaces it later.
		initViews();
		setListener();
		setDate();
		getDataFromDB();
		getDataFromNet();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.weizhang_select_list);
	}

	// 初始化头部
	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("车辆类型");// title
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	};

	@Override
	public void onMenuClick(int mid, final View v) {
		switch (mid) {
		case -2:
			left2Right();
			break;
		}
	}

	// 添加监听
	private void setListener() {
		// 网络加载失败时的提示
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry tap reruns only the network request, not the cache read.
				getDataFromNet();
			}
		});
	}

	// 给数据列表设置数据
	private void setDate() {
		adapter = new ListAdapter(mHpzlList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent();
				// position indexes mHpzlList directly because the adapter shows that same list in
				// the same order; the bean returns with RESULT_OK and the screen closes.
				it.putExtra(CARTYPE, (Serializable)mHpzlList.get(position));
				setResult(RESULT_OK, it);
				left2Right();
			}
		});
	}

	// 从数据库读取缓存的数据列表
	private void getDataFromDB() {
		// If no cache row exists or it fails to parse, the progress view stays until the network
		// callback changes it.
		showProgressView(true, mListView);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, WeiZhangAddActivity.BASEDATE);
		if (bean != null) {
			try {
				mBaseBean = JSONUtils.fromJson(bean.getData(),
						new TypeToken<WeizhangBaseList<WeizhangBaseBean>>() {
						});
				// A cached copy is accepted only when its province list is non-empty; its getHpzl
				// entries are then copied in.
				if (mBaseBean != null && mBaseBean.getResult() != null
						&& mBaseBean.getResult().getProvince().size() > 0) {
					showContentView(true, mListView);
					mHpzlList.clear();
					mHpzlList.addAll(mBaseBean.getResult().getHpzl());
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}

	// 从网络请求数据列表并缓存
	private void getDataFromNet() {
		// The URL is built from the module sign in WeiZhangFragment.moduleData plus the
		// weizhang_get_base action.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ WeiZhangFragment.moduleData.getSign(), "weizhang_get_base", "");
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					mBaseBean = JSONUtils.fromJson(t,
							new TypeToken<WeizhangBaseList<WeizhangBaseBean>>() {
							});
					if (mBaseBean != null && mBaseBean.getResult() != null
							&& mBaseBean.getResult().getProvince().size() > 0) {
						showContentView(true, mListView);
						// The raw reply is stored under the same BASEDATE key that getDataFromDB
						// reads, so the next visit can show it before the request returns.
						Util.save(fdb, DBListBean.class, t, WeiZhangAddActivity.BASEDATE);
						mHpzlList.clear();
						mHpzlList.addAll(mBaseBean.getResult().getHpzl());
						adapter.notifyDataSetChanged();
					} else {
						// A parse exception is only printed and leaves the current view as it is.
						showLoadingFailureContainer(true, mListView);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				showLoadingFailureContainer(true, mListView);
			}
		});
	}

	class ListAdapter extends BaseAdapter {
		private List<HpzlBean> list;

		public ListAdapter(List<HpzlBean> hpzlList) {
			this.list = hpzlList;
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
			// Row ids are just positions, matching the index used in the item click handler.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row once and keeps its TextView in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.weizhang_selectlist_item, null);
				holder.Name = (TextView) convertView
						.findViewById(R.id.weizhang_selectlist_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A row with an empty car name skips setText and keeps whatever text its view already
			// holds.
			if (!TextUtils.isEmpty(list.get(position).getCar())) {
				holder.Name.setText(list.get(position).getCar());
			}
			return convertView;
		}

		class ViewHolder {
			TextView Name;
		}
	}

}
