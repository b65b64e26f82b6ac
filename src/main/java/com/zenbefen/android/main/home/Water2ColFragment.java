/*
 * Shows a module's news items in a two-column waterfall list, loading first its column tags and
 * then pages of items. onStart waits 500 ms and calls loadTab, which reads the cached tag response
 * and then fetches it from the network; each time tags are available it calls
 * listViewLayout.firstLoad. The layout has this fragment as its load listener, and onLoadMore
 * fetches pages of items. A cached first page is shown while the network request runs.
 * dataIsInView is set after the first item response and stops later onStart calls from reloading.
 * moduleData must be read from the arguments before the base class builds the view and action bar.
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
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.zenbefen.android.main.viewstyle.items.ItemSys08;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.WaterFallViewLayout;
import com.lib.util.MLog;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class Water2ColFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {

	/**
	 * Read only by onMenuClick, which opens the weather screen only when this is non-null and
	 * reports itself loaded.
	 */
	WeatherView weather;
	private RelativeLayout mContentView;
	/**
	 * Filled by loadTab, from the cache first and then from the network; getTagIds joins the ids
	 * of these tags.
	 */
	private ArrayList<TagBean>tag_list;
	/**
	 * Set in the finally block of onLoadMore's success callback; while false, each onStart shows
	 * the loading layout and reloads tags.
	 */
	private boolean dataIsInView=false;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Page size, sent as the count parameter on every item request.
	 */
	private int pageCount=20;
	private ModuleData moduleData;
	/**
	 * Adapts the list's untyped items to the accessors ItemSys08 reads. Every item must be a
	 * NewsBean, or each cast throws ClassCastException.
	 */
	private ViewDataMapping viewDataMapping=new ViewDataMapping() {
		
		@Override
		public boolean isSlide(Object obj) {
			return ((NewsBean)obj).isSlide();
		}
		
		@Override
		public String getTitle(Object obj) {
			return ((NewsBean)obj).getTitle();
		}
		
		@Override
		public String getSource(Object obj) {
			return ((NewsBean)obj).getSource();
		}
		
		@Override
		public String getPublishTimeAndSource(Object data) {
			return new StringBuilder().append(((NewsBean)data).getPublish_time()).append("  ").append(((NewsBean)data).getSource()).toString();
		}
		
		@Override
		public String getPublish_user(Object obj) {
			return ((NewsBean)obj).getPublish_user();
		}
		
		@Override
		public boolean getRead(Object obj) {
			return ((NewsBean)obj).isRead();
		}
		
		@Override
		public String getBrief(Object obj) {
			return ((NewsBean)obj).getBrief();
		}
		
		@Override
		public ImageData getImg(Object obj) {
			return ((NewsBean)obj).getImg();
		}
		
		@Override
		public String getOutlink(Object obj) {
			return ((NewsBean)obj).getOutlink();
		}
		
		@Override
		public String getModuleid(Object obj) {
			return ((NewsBean)obj).getModule_id();
		}
		
		@Override
		public String getId(Object obj) {
			// For vote items, the content_fromid is returned instead of the item's own id.
			String moduleId=getModuleid(obj);
			if ("vote".equals(moduleId)) {
				return ((NewsBean)obj).getContent_fromid();
			}
			return ((NewsBean)obj).getId();
		}
	};
	
	/**
	 * Joins the tag ids with commas. For tags with ids 3 and 7, the loop builds "3,7,", and the
	 * trimming step gives "3,7". A null or empty list gives "".
	 */
	public String getTagIds() {
		StringBuilder builder = new StringBuilder();
		if(null != tag_list){
			for (int i = 0; i < tag_list.size(); i++) {
				builder.append(tag_list.get(i).getId()+",");
			}
		}
		// Drops the comma that the loop appends after the last id.
		if (0 < builder.length()) {
			builder.deleteCharAt(builder.length() - 1);
		}

		return builder.toString();
	}
	
	@Override
	protected void initActionBar() {
		// The action bar's buttons depend on the app template named in ConfigureUtils.temp_name;
		// unknown templates add no action view or menu.
		if("drawer".equals(ConfigureUtils.temp_name)){//标题栏不一样
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
			}
		}else if ("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}else if("tabbed".equals(ConfigureUtils.temp_name)){
			// In the tabbed template, a "more" module gets only a back button. Other modules get
			// the info or settings menu, and then either a back button (app modules) or a logo
			// image.
			if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
				actionBar.setActionView(R.drawable.back_selector);
			}
			else {
				if (ConfigureUtils.isHasUserCenter()) {
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
				} else {
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
				}
				
				if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					actionBar.setActionView(R.drawable.back_selector);
				} else {
					ImageView img = new ImageView(mActivity);
					// The width is 35 dp scaled by navigate_magin_percent; a height of -1 is
					// MATCH_PARENT.
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35)* ConfigureUtils.navigate_magin_percent,-1));
					img.setPadding(0,Util.toDip(5),0,Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			}
		}
		else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}
		// A value of "1" asks for the logo as the title, but app modules still get a text title.
		// The nav bar title is used first, or the module name when that is empty.
		if (moduleData.getShouldShowNavLogo().equals("1")) {
			if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(40) * ConfigureUtils.navigate_magin_percent, Util.toDip(40));
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(params);
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setTitleView(img);
			}
		} else {
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
		}
		// An empty module background falls back to the global nav bar colour.
		if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	private WaterFallViewLayout listViewLayout;
	/**
	 * Menu id used both when adding the info/settings menu and when matching it in onMenuClick.
	 */
	private final int MENU_INFO = 1;
	
	@Override
	protected View getContentView(LayoutInflater inflater) {
		mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(moduleData.getListBackground());
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		listViewLayout= new WaterFallViewLayout(mContext, null, Util.toDip(45), Util.toDip(50));
		listViewLayout.setColumnCount(2);
		listViewLayout.setListLoadCall(this);
		// The adapter asks for a new ItemSys08 per item view, and each one gets the shared
		// mapping, image listener, database and module data.
		listViewLayout.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
			
			@Override
			public ItemView getItemView() {
				ItemSys08 item=new ItemSys08();
				item.init(mActivity, viewDataMapping, animateFirstListener, fdb,moduleData);
				return item;
			}
		}));
		int padding=Util.toDip(5);
		listViewLayout.getListView().setPadding(padding, padding, padding, padding);
		listViewLayout.setEmptyText("无相关数据");
		listViewLayout.getListView().setPullLoadEnable(false);
		// Index 0 adds the list before the existing children, so the loading and failure layouts
		// are drawn on top of it.
		mContentView.addView(listViewLayout,0);
		setListener();
		return mContentView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before super.onCreateView, so initActionBar and getContentView find it set.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			// Under MainTabActivity, more and app modules return home. Other modules open
			// WeatherActivity only when weather is enabled and configured and the weather view has
			// loaded. Under any other main activity the action view always returns home.
			if(ConfigureUtils.getMainActivity().equals(MainTabActivity.class)){
				if(ConfigureUtils.isMoreModule(moduleData.getModule_id()) || 
						ConfigureUtils.isAppModule(moduleData.getModule_id())){
					((HomeEvent) getActivity()).toHome();
				}else{
					if (ConfigureUtils.showWeather) {
						if (ConfigureUtils.isHasWeather()) {
							if(weather != null && weather.isLoaded()){
								Intent intent = new Intent(getActivity(), WeatherActivity.class);
								getActivity().startActivity(intent);

							}
						}
					}
				}
			}else{
				((HomeEvent) getActivity()).toHome();
			}
			break;
		case MENU_INFO:
			((HomeEvent) getActivity()).rightClick();
			break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The Handler is created on the thread that calls onStart and delays loadTab by 500 ms.
		// Once data has been shown, later starts skip this reload.
		if(!dataIsInView){
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadTab();
				}
			},500);
		}
		// Registered here and removed in onDestroy.
		if (mContentView != null) {
			ConfigureUtils.addIngoreView(mContentView);
		}
	}
	
	/**
	 * Tapping the failure layout retries loadTab and switches back to the loading indicator.
	 */
	protected void setListener(){
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTab();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * A refresh requests offset 0; paging uses the current item count as the offset. For example,
	 * with 20 items shown, the request asks for count=20&offset=20, which is the next page.
	 */
	@Override
	public void onLoadMore(final DataListView xListLayout,final boolean isRefresh) {
		final DataListAdapter adapter=(DataListAdapter) xListLayout.getAdapter();
		int offset=0;
		String params = "";
		if(!isRefresh){
			offset=adapter.getCount();
		}
		params =params + "&c_id=" + moduleData.getColumn_id();
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ moduleData.getSign(),
				"ccolumn", moduleData.getModule_id()) + "&count="
				+ pageCount + "&offset=" + offset+params;
		// The lookup uses the same offset-0 URL that a successful refresh saves under. This lets
		// an empty list show the last saved first page before the network answers.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean bean = (DBListBean) Util.find(fdb,
					DBListBean.class, url);
			if (bean != null) {
				ArrayList<NewsBean> newItems = JsonUtil
						.getNewsBeanList(fdb,bean.getData());
				adapter.clearData();
				adapter.appendData(newItems);
			}
		}

		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t,String url) {
				try {
					if (!ValidateHelper
							.isValidData(mActivity, t)) {
						return;
					}
					// Only refresh responses are cached, so the cache keeps the first page for
					// each column.
					if (isRefresh) {
						Util.save(fdb, DBListBean.class, t, url);
					}
					ArrayList<NewsBean> newItems = JsonUtil
							.getNewsBeanList(fdb,t);
					// An empty page shows the "no more data" toast only when paging. An empty
					// refresh leaves the current, possibly cached, items in place.
					if (newItems.size() == 0) {
						if(!isRefresh){
							CustomToast.showToast(mContext, "没有更多数据");
						}
						return;
					} else {
						if(isRefresh){
							adapter.clearData();
						}
						adapter.appendData(newItems);
					}
				} catch (Exception e) {
				} finally {
					dataIsInView=true;
					listViewLayout.showData(true);
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg,String url) {
				// dataIsInView stays false here, so the next onStart loads again.
				ValidateHelper.showFailureError(mActivity, strMsg);
				listViewLayout.showFailure();
			}
		});
	}

	@Override
	public void back() {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mContentView != null) {
			ConfigureUtils.removeIngoreView(mContentView);
		}
	}
	
	/**
	 * Uses the cache first and then the network, so firstLoad can run twice: once from cached tags
	 * and once from fresh ones.
	 */
	public void loadTab() {
		String url = moduleData.getColumnUrl();
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			try {
				tag_list = JsonUtil.getTagBeanList(bean.getData());
				MLog.log("list:%0", tag_list);
				listViewLayout.firstLoad();
			} catch (Exception e) {
			} finally {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		}
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t,String dataUrl) {
				try {
					if (!ValidateHelper.isValidData(
							mActivity, t)) {
						return;
					}
					Util.save(fdb, DBListBean.class, t,dataUrl);
					tag_list = JsonUtil.getTagBeanList(t);
					// When the server returns no tags, a single tag carrying the module's own
					// column id is added and the column is marked not open, so the item list still
					// loads.
					if (tag_list.size() == 0) {
						TagBean tag = new TagBean();
						tag.setId(moduleData.getColumn_id());
						moduleData.setOpenColumn(false);
						tag_list.add(tag);
					}
					if (tag_list == null || tag_list.size() == 0) {
						CustomToast.showToast(
								mContext, "无栏目数据");
						return;
					} else {
						listViewLayout.firstLoad();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg, String dataUrl) {
				ValidateHelper.showFailureError(mActivity,strMsg);
				mRequestLayout.setVisibility(View.GONE);
				// On failure, tags already taken from the cache still drive the list; with no
				// tags, the retry layout is shown.
				if(tag_list==null || tag_list.size()==0){
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}else{
					listViewLayout.firstLoad();
				}
			}
		});
	}
}
