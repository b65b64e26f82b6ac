package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.MobileBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.home.MobileFragment;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 号码通 sub-categories: the categories under the one tapped in MobileFragment (is_last "0"),
 * from phone_know_sort with &id=, shown two to a row as the fragment shows the top level. A
 * category with is_last "0" opens another one of these; any other opens its number list.
 */
public class MobileActivity extends BaseSimpleActivity implements IXListViewListener {

	private XListView mListView;
	private MobileAdapter adapter;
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
		adapter = new MobileAdapter();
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
				adapter.setList(JsonUtil.getMobileList(bean.getData()));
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
					adapter.setList(JsonUtil.getMobileList(t));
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

	private void open(MobileBean bean) {
		Intent intent;
		if ("0".equals(bean.getIs_last())) {
			intent = new Intent(mContext, MobileActivity.class);
		} else {
			intent = new Intent(mContext, MobileListActivity.class);
		}
		intent.putExtra("id", bean.getId());
		intent.putExtra("name", bean.getName());
		intent.putExtra("imgUrl", bean.getIcon());
		startActivity(intent);
	}

	class MobileAdapter extends BaseAdapter {
		private ArrayList<MobileBean> list = new ArrayList<MobileBean>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (28 * Variable.DESITY),
				(int) (28 * Variable.DESITY));

		public void setList(ArrayList<MobileBean> newList) {
			if (newList != null) {
				list = newList;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// Two categories to a row.
			return (list.size() + 1) / 2;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position * 2);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mobile_item, null);
				holder.icon1 = (ImageView) convertView.findViewById(R.id.mobile_item_icon_1);
				holder.name1 = (TextView) convertView.findViewById(R.id.mobile_item_name_1);
				holder.icon2 = (ImageView) convertView.findViewById(R.id.mobile_item_icon_2);
				holder.name2 = (TextView) convertView.findViewById(R.id.mobile_item_name_2);
				holder.layout1 = (LinearLayout) convertView.findViewById(R.id.mobile_item_layout_1);
				holder.layout2 = (LinearLayout) convertView.findViewById(R.id.mobile_item_layout_2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MobileBean bean1 = list.get(position * 2);
			bind(holder.icon1, holder.name1, bean1);
			holder.layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					open(bean1);
				}
			});
			if (position * 2 + 1 < list.size()) {
				holder.layout2.setVisibility(View.VISIBLE);
				final MobileBean bean2 = list.get(position * 2 + 1);
				bind(holder.icon2, holder.name2, bean2);
				holder.layout2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						open(bean2);
					}
				});
			} else {
				holder.layout2.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private void bind(ImageView icon, TextView name, MobileBean bean) {
			name.setText(bean.getName());
			icon.setLayoutParams(params);
			loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIcon(), (int) (28 * Variable.DESITY),
					(int) (28 * Variable.DESITY)), icon, ImageOption.def_50);
		}

		class ViewHolder {
			ImageView icon1;
			TextView name1;
			ImageView icon2;
			TextView name2;
			LinearLayout layout1;
			LinearLayout layout2;
		}
	}
}
