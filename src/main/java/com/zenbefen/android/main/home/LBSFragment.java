/*
 * Shows a location-based list for one module inside a ListViewLayout, which reports loads through
 * the DataLoadListener callback onLoadMore. On the first onStart without shown data, it shows the
 * loading view and triggers listViewLayout.firstLoad after 500 ms. onLoadMore fills the LBSAdapter
 * from the cached first page when the list is empty, then requests the page from the server. A
 * handled response sets dataIsInView so later starts skip the reload, while a failure shows the
 * tap-to-retry layout. The action bar is built from the configured template and the module's
 * title, logo flag and colours.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.adapter.LBSAdapter;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.LBSListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.LBSJsonParse;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class LBSFragment extends BaseSimpleFragment implements DataLoadListener,ModuleBackEvent{
	
	private ListViewLayout listViewLayout;
	/**
	 * False until a server response has been handled; onStart checks it to decide whether to load,
	 * and failures leave it false so the next start retries.
	 */
	private boolean dataIsInView = false;
	private ModuleData moduleData;
	private final int MENU_INFO = 1;
	/**
	 * No-argument constructor; the module arrives through the "module" argument read in
	 * onCreateView.
	 */
	public LBSFragment(){}
	
	@Override
	protected boolean isBelowActionBar() {
		return false;
	}
	
	@Override
	protected View getContentView(LayoutInflater inflater) {
		RelativeLayout mContentView = (RelativeLayout)inflater.inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(moduleData.getListBackground());
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout)mContentView.findViewById(R.id.loading_failure_layout);
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45), Util.toDip(0));
		listViewLayout.setListLoadCall(this);
		LBSAdapter adapter = new LBSAdapter(mContext);
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText("无相关数据");
		listViewLayout.getListView().setPullLoadEnable(false);
		// Added at index 0 so it is drawn beneath the request and failure layouts already in
		// main_layout.
		mContentView.addView(listViewLayout,0);
		setListener();
		return mContentView;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Must be set before super.onCreateView, since getContentView reads the module's list
		// background.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	WeatherView weather;
	@Override
	protected void initActionBar(){
		if ("drawer".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if(ConfigureUtils.isHasUserCenter()){
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
			}else{
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
			}
		}else if("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.back_selector);
		}else if("tabbed".equals(ConfigureUtils.temp_name)){
			if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
				actionBar.setActionView(R.drawable.back_selector);
			}else{
				if(ConfigureUtils.isHasUserCenter()){
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
				}else{
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
				}
				if(ConfigureUtils.isAppModule(moduleData.getModule_id())){
					actionBar.setActionView(R.drawable.back_selector);
				}else{
					ImageView img = new ImageView(mActivity);
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent,RelativeLayout.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			}
		}else if("wifisz".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.back_selector);
		}
		// When the logo flag is "1", app modules still get a text title, while other modules show
		// the logo image in place of the title.
		if(moduleData.getShouldShowNavLogo().equals("1")){
			if(ConfigureUtils.isAppModule(moduleData.getModule_id()))
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
			else{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(40) * ConfigureUtils.navigate_magin_percent,Util.toDip(40));
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(params);
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setTitleView(img);
			}
		}else{
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
		}
		if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// A regular tab module in a MainTabActivity host opens weather only when it is loaded;
		// other cases return home.
		case -2:
			if(ConfigureUtils.getMainActivity().equals(MainTabActivity.class)){
				if(!ConfigureUtils.isMoreModule(moduleData.getModule_id()) && !ConfigureUtils.isAppModule(moduleData.getModule_id())){
					/**
					 * 天气item只有有网且有天气信息的情况下点击才响应 */
					if(ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded())
						getActivity().startActivity(new Intent(getActivity() , WeatherActivity.class));
				}else{
					((HomeEvent)getActivity()).toHome();
				}
			}else{
				((HomeEvent)getActivity()).toHome();
			}
			break;
		case MENU_INFO:
			((HomeEvent)getActivity()).rightClick();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Applies only before data has been shown: the loading view covers the list, and the first
		// load is posted 500 ms later on a Handler bound to the calling thread.
		if (!dataIsInView) {
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					listViewLayout.firstLoad();
				}
			}, 500);
		}
		if(mContentView != null)
			ConfigureUtils.addIngoreView(mContentView);
	}
	
	protected void setListener(){
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				// Retry runs a refresh load directly, starting at offset 0.
				onLoadMore(listViewLayout, true);
			}
		});
	}

	@Override
	public void onLoadMore(final DataListView xListLayout,
			final boolean isRefresh) {
		// The loading view is hidden as soon as any load starts, before the cache check.
		mRequestLayout.setVisibility(View.GONE);
		final DataListAdapter adapter = (DataListAdapter)xListLayout.getAdapter();
		int offset = 0;
		// A refresh always asks from offset 0; paging asks from the current count, so 20 shown
		// items give &offset=20.
		if (!isRefresh)
			offset = adapter.getCount();
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "lbs_sort_new", moduleData.getModule_id());
		url += "&offset=" + offset;
		// The cache is consulted only for a refresh of an empty list, keyed by the offset-0 URL,
		// so stored rows appear before the network reply.
		if(isRefresh && adapter.getCount() == 0){
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if(bean != null){
				ArrayList<LBSListBean> items = (ArrayList<LBSListBean>)LBSJsonParse.getLBSListData(bean.getData());
				adapter.clearData();
				adapter.appendData(items);
			}
		}
		fh.get(url, new AjaxCallBack<String>(){

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String result,final String url) {
				try {
					// Invalid data returns early, but the finally block still marks data as shown
					// and ends the loading state.
					if(!ValidateHelper.isValidData(mActivity, result))
						return;
					// Only refresh responses are cached, so the cache holds just the first page.
					if(isRefresh)
						Util.save(fdb, DBListBean.class, result, url);
					ArrayList<LBSListBean> items = (ArrayList<LBSListBean>)LBSJsonParse.getLBSListData(result);
					// An empty page shows the "no more data" toast only when paging; an empty
					// refresh keeps whatever the list held, including cached rows.
					if (items.size() == 0){
						if(!isRefresh)
							CustomToast.showToast(mContext, "没有更多数据");
					}else{
						if (isRefresh){
							// A refresh clears before appending, replacing cached or older rows.
							adapter.clearData();
						}
						adapter.appendData(items);
					}
				} catch (Exception e) {
					// parse failures still end the loading state below
				}finally{
					// Runs after a success, invalid data or a swallowed exception alike.
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			} 

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// dataIsInView stays false here, so the next onStart loads again, and the failure
				// layout offers a manual retry.
				ValidateHelper.showFailureError(mActivity, strMsg);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
			} 
		});
	}
	
	@Override
	public void back(){
	}
	
}
