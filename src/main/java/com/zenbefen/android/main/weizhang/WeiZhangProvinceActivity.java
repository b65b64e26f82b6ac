/*
 * Shows a tappable list of province names, filled first from a locally stored copy of the base
 * data and then from a network request. onCreate builds the views and the adapter before either
 * load runs, because both loads refill mProvinceList and call adapter.notifyDataSetChanged. The
 * network result is stored under WeiZhangAddActivity.BASEDATE, and that stored copy is what the
 * next launch reads first. Tapping a row starts WeiZhangCityActivity and passes that province's
 * code in the "CITY" extra.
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
import com.zenbefen.android.main.bean.WeizhangBaseList;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JSONUtils;
import com.zenbefen.android.main.util.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class WeiZhangProvinceActivity extends BaseSimpleActivity{

	private WeizhangBaseList<WeizhangBaseBean> mBaseBean;
	private ArrayList<WeizhangBaseBean.ProvinceBean> mProvinceList = new ArrayList<WeizhangBaseBean.ProvinceBean>();
	private ListView mListView;
	private ListAdapter adapter;
	
	public static final String PROVINCE = "PROVINCE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhang_list_layout);
		WeiZhangAddActivity.menuList.add(this);
		initActionBar();
		initBaseViews();
		initViews();
		setListener();
		// setDate must run before both loads, since they call notifyDataSetChanged on the adapter
		// it creates; the stored data is shown first and is then replaced by the network result.
		setDate();
		getDataFromDB();
		getDataFromNet();
	}
	
	private void initViews(){
		mListView = (ListView) findViewById(R.id.weizhang_select_list);
	}
	
	protected void initActionBar()
	{
		actionBar.setActionView(R.drawable.back_selector);
		
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("省份");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

	}
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2: // 返回
			left2Right();
			break;
		default:
			break;
		}
	}
	
	private void setListener(){
		// Tapping the failure layout repeats only the network request; the stored data is not read
		// again.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				getDataFromNet();
			}
		});
	}
	
	private void setDate(){
		// The adapter keeps a reference to mProvinceList itself, so the loaders update the screen
		// by clearing and refilling that same list; assigning a new list to the field would leave
		// the adapter showing the old one.
		adapter = new ListAdapter(mProvinceList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes mProvinceList directly because the adapter shows
				// that exact list in order.
				String code = mProvinceList.get(position).getProvince_code();
				Intent it = new Intent(mContext, WeiZhangCityActivity.class);
				it.putExtra("CITY", code);
				startActivity(it);
			}
		});
	}
	
	private void getDataFromDB(){
		// If there is no stored row, or it holds no provinces, the progress view stays up until
		// the network callback changes the view.
		showProgressView(true,mListView);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, WeiZhangAddActivity.BASEDATE);
		if (bean != null) {
			try {
				mBaseBean = JSONUtils.fromJson(bean.getData(),new TypeToken<WeizhangBaseList<WeizhangBaseBean>>() {
				});
				// Only a result with at least one province replaces the list; otherwise the list
				// is left as it was and the network load decides what is shown.
				if (mBaseBean != null && mBaseBean.getResult() != null && mBaseBean.getResult().getProvince().size() > 0) {
					showContentView(true,mListView);
					mProvinceList.clear();
					mProvinceList.addAll(mBaseBean.getResult().getProvince());
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void getDataFromNet(){
		// The module sign from WeiZhangFragment.moduleData is joined onto "moduleapi_" to pick the
		// endpoint that returns the base data.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+WeiZhangFragment.moduleData.getSign(), "weizhang_get_base", "");
		fh.get(url, new AjaxCallBack<String>() {
			public void onSuccess(String response, String url)
			{		
				try {
					mBaseBean = JSONUtils.fromJson(response,new TypeToken<WeizhangBaseList<WeizhangBaseBean>>() {
					});
					if (mBaseBean != null && mBaseBean.getResult() != null && mBaseBean.getResult().getProvince().size() > 0) {
						showContentView(true,mListView);
						// Only a response with at least one province is stored, so an empty reply
						// never overwrites stored data that still works.
						Util.save(fdb, DBListBean.class, response, WeiZhangAddActivity.BASEDATE);//保存数据
						mProvinceList.clear();
						mProvinceList.addAll(mBaseBean.getResult().getProvince());
						adapter.notifyDataSetChanged();
					}else {
						// A response that parses but has no provinces shows the failure layout; a
						// parse exception is only printed and leaves the current view as it is.
						showLoadingFailureContainer(true,mListView);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}	
			public void onFailure(Throwable t, String strMsg)
			{
				showLoadingFailureContainer(true,mListView);
			}
		});
	}
	
	/** The provinces by name; WeiZhangAbbrActivity lists them with it too. */
	static class ListAdapter extends BaseAdapter{
		
		private List<WeizhangBaseBean.ProvinceBean> list;
		
		public ListAdapter(List<WeizhangBaseBean.ProvinceBean> list) {
			super();
			this.list = list;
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
			// The row position is used as the item id, so ids change whenever the list is
			// refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the TextView kept in its tag and skips another inflate and
			// lookup.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weizhang_selectlist_item, null);
				holder.Name = (TextView) convertView.findViewById(R.id.weizhang_selectlist_tv);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (!TextUtils.isEmpty(list.get(position).getProvince_name())) {
				holder.Name.setText(list.get(position).getProvince_name());
			}
			return convertView;
		}
		class ViewHolder{
			TextView Name;
		}
	}
	
}
