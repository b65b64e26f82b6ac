/*
 * Shows one module's card list, using the ModuleData passed in the "module" argument. While no
 * server response has been handled yet, onStart posts a delayed refresh through onLoadMore.
 * onLoadMore first fills an empty list from the database cache keyed by the module's URL. It then
 * fetches that URL and, when the data is valid, caches it on refresh and replaces or appends the
 * parsed cards. The footer "more" view and menu id -2 open home or the weather screen, depending
 * on the main activity class and the module type. onStart registers the content view with
 * ConfigureUtils.addIngoreView and onDestroy removes it.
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
import com.zenbefen.android.main.adapter.CardListAdapter;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.cardbean.CardBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.CardUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class CardListFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {

	private RelativeLayout mContentView;
	private final int MENU_INFO = 1;

	private ListViewLayout listViewLayout;
	private CardListAdapter cardAdapter;
	private ModuleData moduleData;
	
	/**
	 * Set in the success callback's finally block, even for invalid or unparsable data. Until
	 * then, every onStart schedules another refresh.
	 */
	private boolean dataIsInView = false;

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mContentView = (RelativeLayout) inflater.inflate(R.layout.cardlayout_main, null);
		// moduleData is already set here because onCreateView reads it before delegating to the
		// base class.
		mContentView.setBackgroundColor(moduleData.getListBackground());
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);

		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		
		listViewLayout = new ListViewLayout(mContext, null ,Util.toDip(45),Util.toDip(0));
		// List load requests from the layout are routed back to onLoadMore in this fragment.
		listViewLayout.setListLoadCall(this);

		cardAdapter = new CardListAdapter(mContext, loader);
		listViewLayout.setAdapter(cardAdapter);
		listViewLayout.setEmptyText("无相关数据");
		// Pull-to-load is off and the whole card list comes in one request; the footer added below
		// acts as the "more" entry instead.
		listViewLayout.getListView().setPullLoadEnable(false);
		
		View moreView = inflater.inflate(R.layout.home_card_more, null);
		listViewLayout.getListView().addFooterView(moreView);
		
		listViewLayout.getListView().setDividerHeight(0);
		
		moreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The footer chooses between home and weather only when MainTabActivity is the
				// main activity; with any other main activity it always goes home.
				if(ConfigureUtils.getMainActivity().equals(MainTabActivity.class)){
					if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){//homeview  更多 
						((HomeEvent)getActivity()).toHome();
					}else if(ConfigureUtils.showWeather && ConfigureUtils.isHasWeather()){
						if(weather != null &&  weather.isLoaded() ){//数据已经获取到了才进去。防止网络不通。
							getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
						}
					}	
				}else{
				 ((HomeEvent)getActivity()).toHome();
				}
			}
		});
		
		// Index 0 places the list first among the children, beneath the request and failure
		// layouts in drawing order.
		mContentView.addView(listViewLayout, 0);
		
		return mContentView;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before delegating, so moduleData is non-null for getContentView and initActionBar,
		// which use it without a null check.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initActionBar() {
		// Each ConfigureUtils.temp_name value picks its own action view and menus; a value
		// matching none of these branches adds neither.
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			
			if(ConfigureUtils.isHasUserCenter()){
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
			}else{
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
			
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			// In "tabbed", a more module gets only a back view. Other modules get the info or
			// settings menu, plus a back view for app modules or a logo image otherwise.
			if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				if (ConfigureUtils.isHasUserCenter()) {
					actionBar.addMenu(MENU_INFO,R.drawable.navbar_icon_info_selector);
				} else {
					actionBar.addMenu(MENU_INFO,R.drawable.navbar_icon_settingselector);
				}
				if(ConfigureUtils.isAppModule(moduleData.getModule_id())){
					actionBar.setActionView(R.drawable.back_selector);
				}else{
					ImageView img = new ImageView(mActivity);
					// The width is Util.toDip(35) multiplied by navigate_magin_percent, and the
					// height fills the bar.
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent, RelativeLayout.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
		
			}
			
		}else if("wifisz".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.back_selector);
		}
		// "1" replaces the title with a logo, except for app modules, which keep the text title.
		if (moduleData.getShouldShowNavLogo().equals("1")) {
			if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(
						moduleData.getNavBarTitle(), moduleData.getName()));
			}else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Util.toDip(40) * ConfigureUtils.navigate_magin_percent,
						Util.toDip(40));
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(params);
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setTitleView(img);
			} 
		} else {
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(
					moduleData.getNavBarTitle(), moduleData.getName()));
		}
		// An empty module colour falls back to the app-wide ConfigureUtils.navBarBackground.
		if (TextUtils.isEmpty(moduleData
				.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {

			actionBar.setBackgroundColor(ConfigureUtils
					.parseColor(moduleData.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case MENU_INFO: {
			((HomeEvent) getActivity()).rightClick();
			break;
		}
		// Menu id -2 follows the footer's routing, except that app modules also go home.
		case -2:{
				if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
					if (ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.isAppModule(moduleData.getModule_id())) {
						((HomeEvent) getActivity()).toHome();
					} else if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather()) {
						if (weather != null &&  weather.isLoaded() ) {//数据已经获取到了才进去。
							getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
						}
					}
				} else {
					((HomeEvent) getActivity()).toHome();
				}
			break;
		}

		default:
			break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(!dataIsInView){
			// The Handler belongs to the thread running onStart. The load starts 500 ms later, and
			// the refresh flag true triggers the cache-first path in onLoadMore.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onLoadMore(listViewLayout,true);
				}
			},500L);
		}
		
		if(mContentView != null){
			ConfigureUtils.addIngoreView(mContentView);
		}
		
	}
	

	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		
		final CardListAdapter adapter = (CardListAdapter) xListLayout.getAdapter();
		if (!isRefresh) {
			adapter.getCount();
		}
		//定义获取数据的url
		
		final String url =  ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "card", "");
		
		//刷新且列表为空时，先显示数据库中缓存的数据
		if(isRefresh && adapter.getCount() == 0){
			//从数据库中获取到数据
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			// Cached cards are shown only on a refresh with an empty list, so they never replace
			// cards already on screen.
			if(bean != null ){
				ArrayList<CardBean> cardItems = null;
				try {
					cardItems= (ArrayList<CardBean>) CardUtil.parseCard(bean.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.clearData();
				adapter.appendData(cardItems);
				xListLayout.showData(false); 
			}
		}
		
		//加载url
		AjaxCallBack<String> callback = new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					// Invalid data skips caching and leaves the list unchanged, yet the finally
					// block still marks data as shown.
					if(ValidateHelper.isValidData(mActivity, t)){
						if(isRefresh){
							// Only refresh responses are cached, keyed by the url the callback
							// receives, so the next empty refresh can show them first.
							Util.save(fdb, DBListBean.class, t, url);
						}
						ArrayList<CardBean> cardItems = (ArrayList<CardBean>) CardUtil.parseCard(t);
						// An empty result leaves the list untouched. A refresh keeps the cached or
						// earlier cards, while a load-more shows a "no more data" toast.
						if (cardItems.size() == 0) {
							if (!isRefresh) {
								CustomToast.showToast(mContext,"没有更多数据");
							}
						} else if (cardItems.size()!= 0) {
							// A refresh with cards replaces everything, including cards filled
							// from the cache; a load-more appends to them.
							if (isRefresh) {
								adapter.clearData();
							}
							adapter.appendData(cardItems);
					
						}					
						listViewLayout.getListView().setRefreshTime(System.currentTimeMillis()+""); //设置刷新时间
						listViewLayout.getListView().setPullLoadEnable(false);//设置不可以加载
					}
				} catch (Exception e) {
				}finally{
					// Runs even when parsing throws, since that exception is swallowed. After any
					// success callback, onStart stops scheduling automatic refreshes.
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// A failure only reports the error and leaves dataIsInView false, so the next
				// onStart tries again.
				ValidateHelper.showFailureError(mActivity, strMsg);
			}
		};
		fh.get(url, callback);
	}

	/**
	 * Checked by both weather routes: WeatherActivity opens only when this is non-null and reports
	 * it has loaded.
	 */
	WeatherView weather;
	
	
	@Override
	public void back() {

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the view that onStart added through ConfigureUtils.addIngoreView.
		if(mContentView != null){
			ConfigureUtils.removeIngoreView(mContentView);
		}
	}
}
