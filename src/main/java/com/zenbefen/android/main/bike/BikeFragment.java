/*
 * Shows bike-rental stations for one module, either as a tabbed list or as markers on a Baidu map,
 * with a floating toggle that swaps the two under a rotate animation. Both views are built once
 * into one vertical container. On start, after a 500 ms delay, loadTab installs three fixed tabs,
 * rebuilds the map title strip and fetches every station to place markers. The list calls back
 * into onLoadMore for each tab. It picks an endpoint from the tab tag, shows any cached page on an
 * empty refresh, then fetches from the network. The static moduleData is set in onCreateView
 * before delegating to the base class, and the building, action-bar and loading code all read it.
 */
package com.zenbefen.android.main.bike;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainSlideActivity;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.BikeBean;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.component.RotateAnimation;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.InitUtil;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.BaseDataList;
import com.zenbefen.android.main.viewstyle.BikeDataList;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class BikeFragment extends BaseSimpleFragment implements DataLoadListener,ModuleBackEvent{
	
	/**
	 * Static, so it is shared by every instance; each onCreateView overwrites it from the "module"
	 * argument.
	 */
	public static ModuleData moduleData;
	/**
	 * Copied from Variable.LAT and Variable.LNG when the class initializes; every station request
	 * in this class appends them as baidu_latitude and baidu_longitude.
	 */
	public static String BIKE_LAT = Variable.LAT;
	public static String BIKE_LNG = Variable.LNG; //用户位置经纬度
	/**
	 * Child 0 is the list view and child 1 is the map view; roadTrunSwitch rotates this whole
	 * container and flips which child is visible.
	 */
	private LinearLayout mBikeListMapLayout;//list 和 地图公用一个布局

	private BaseDataList dataView;
	private View bikeMapView;
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView mapModleView; //地图列表切换按钮
	
	private Button mapZoomDown;// 缩小
	private Button mapZoomUp;// 放大
	
	private LinearLayout title_container;//tabs container
	private ArrayList<String> tag_list; //tabs
	
	/**
	 * Stays false until the first onLoadMore response finishes; onStart only schedules loadTab
	 * while it is false.
	 */
	private boolean dataIsInView = false;
	/**
	 * Set by addMarker to the first station whose coordinates parse; the map recentres on it.
	 */
	private LatLng firstll ;
	private InfoWindow mInfoWindow; 
	/**
	 * Id registered with addMenu in initActionBar and matched in onMenuClick.
	 */
	private  final int MENU_INFO = 1;    // 右上角信息图标
	
	WeatherView weather;
	
	@Override
	public void back() {
		// Navigates home only when dataView.isNonLeftView() is true; under the tabbed template it
		// also requires ConfigureUtils.isMoreModule for this module id, and other templates do
		// nothing.
		if(dataView.isNonLeftView()){
			if("drawer".equals(ConfigureUtils.temp_name)){
				((HomeEvent)getActivity()).toHome();
			}else if("magazine".equals(ConfigureUtils.temp_name)){
				((HomeEvent)getActivity()).toHome();
			}else if("tabbed".equals(ConfigureUtils.temp_name)){
				if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
					((HomeEvent)getActivity()).toHome();
				}
			}
		}
	}

	
	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// The list/map container goes in at index 0, so it draws beneath the request and
		// loading-failure layouts from the XML.
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		
		mBikeListMapLayout = new LinearLayout(mContext);
		mBikeListMapLayout.setOrientation(LinearLayout.VERTICAL);
		mBikeListMapLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		mContentView.addView(mBikeListMapLayout,0);
		
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		
		// This fragment registers as the DataLoadListener, so every tab load on the list arrives
		// in onLoadMore.
		dataView = new BikeDataList(mContext, true);
		dataView.getTagLayout().setShowType(1);
		dataView.setDataLoadListener(this);
		dataView.enableTabBar(true);
		dataView.getView().setBackgroundColor(moduleData.getListBackground());
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		ImageView cursor_underline = (ImageView)(dataView.getTagLayout().getCursorView().findViewById(R.id.cursor_underline));
		cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(moduleData));
		cursor_underline.setImageDrawable(null);
		dataView.getTagLayout().setTabStateList(ConfigureUtils.getTabTextColor(moduleData));
		mBikeListMapLayout.addView(dataView.getView(),0);
		
		bikeMapView = inflater.inflate(R.layout.bike_map_style, null);
		
		mMapView = (MapView) bikeMapView.findViewById(R.id.bike_map_style_wbv);
		mBaiduMap = mMapView.getMap();
		// Starting zoom 15 lies inside the 12–18 range that initMap sets.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);   //地图的大小范围
		mBaiduMap.setMapStatus(msu);
		
		//map tab 
		title_container = (LinearLayout) bikeMapView.findViewById(R.id.six_layout);
		//map status button
		mapZoomDown = (Button) bikeMapView.findViewById(R.id.map_zoomdown);
		mapZoomUp   = (Button) bikeMapView.findViewById(R.id.map_zoomup);	
		
		// The map starts hidden behind the list; only roadTrunSwitch changes this.
		bikeMapView.setVisibility(View.GONE);
		mBikeListMapLayout.addView(bikeMapView,1);
		//地图列表切换按钮
		mapModleView = new TextView(mContext);
		// The toggle stays hidden until onLoadMore first runs; the notices tab and empty responses
		// hide it again.
		mapModleView.setVisibility(View.GONE);
		mapModleView.setBackgroundResource(R.drawable.switch_map_selector);
		// A 44×34 dip button pinned bottom-right, 48 dip above the bottom edge, and inserted above
		// the list/map container.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.toDip(44), Util.toDip(34));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.bottomMargin = Util.toDip(48);
		mContentView.addView(mapModleView, 1, params);
		
		// Reset for each new content view, so the following onStart schedules loadTab again.
		dataIsInView = false;
		setListener();
		// Both calls dereference mBaiduMap and the views found above, so they must run after all
		// of them are assigned.
		initMap();
		
		Util.openGPSSettings(mContext);
		return mContentView;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before super.onCreateView so that the content and action-bar code sees this
		// module rather than one left by an earlier instance.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	
	@Override
	public void onPause() {
		// Forwards the pause to the MapView, as the Baidu SDK expects its host to do.
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override  
	protected void initActionBar() {
		
		// The action bar depends on the ConfigureUtils.temp_name template; any name not matched
		// here gets only the title and background below.
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if(ConfigureUtils.isHasUserCenter()){
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
			}else {
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}else if ("aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}else if("tabbed".equals(ConfigureUtils.temp_name)){
			if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
				actionBar.setActionView(R.drawable.back_selector);
			}else{
				if(ConfigureUtils.isHasUserCenter()){
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
				}else {
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
				}
				// In the tabbed template, a module outside More gets a logo image whose width is
				// 35 dip multiplied by navigate_magin_percent.
				ImageView img = new ImageView(mActivity);
				img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35)*ConfigureUtils.navigate_magin_percent, 
						ViewGroup.LayoutParams.MATCH_PARENT));
				img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setActionView(img);
			}
		}else if("wifisz".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.back_selector);
		} 
		
		actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
		// An empty module nav-bar colour falls back to the global navBarBackground; otherwise the
		// module's colour string is parsed.
		if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		}else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}		
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
	}
	
	@Override
	public void onMenuClick(int mid,View v) {
		switch (mid) {
		// With a MainTabActivity host, id -2 goes home for More modules and otherwise opens
		// WeatherActivity only if weather is enabled and already loaded; every other host goes
		// home.
		case -2:
			if(ConfigureUtils.getMainActivity().equals(MainTabActivity.class)){
				if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
					((HomeEvent)getActivity()).toHome();
				}else {
					//use weather
					if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather()) {
						if (weather != null && weather.isLoaded()) {
							getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
						}
					}
				}
			}else{
				((HomeEvent)getActivity()).toHome();
			}
			break;
		case MENU_INFO:
			((HomeEvent)getActivity()).rightClick();
			break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The 500 ms delay defers loadTab after start; the guard keeps a fragment that already
		// shows data from rebuilding its tabs, while reinit still runs on every start.
		if(!dataIsInView){
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					loadTab();
				}
			}, 500);
		}
		
		if (dataView != null) {
			dataView.reinit();
		}
	}
	
	protected void setListener(){
		
		// Tapping the failure view retries the whole tab load and shows the request spinner in its
		// place.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadTab();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
		
		mapModleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				roadTrunSwitch();
			}
		});
		
		mapZoomDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 地图缩小
				MapStatusUpdate status = MapStatusUpdateFactory.zoomOut();
				mBaiduMap.setMapStatus(status);
			}
		});
		
		mapZoomUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 放大
				MapStatusUpdate status = MapStatusUpdateFactory.zoomIn();
				mBaiduMap.setMapStatus(status);
			}
		});
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// An info window only appears once addMarker has stored a non-empty station list;
				// returning true consumes the tap either way.
				if (mCurrentTagBikeBeanList != null && mCurrentTagBikeBeanList.size() > 0) {
					View view = LayoutInflater.from(mContext).inflate(R.layout.bike_map_custom_pop, null);
					//创建一个InfoWindow对象
					ImageView img = (ImageView) view.findViewById(R.id.img);
					TextView name = (TextView) view.findViewById(R.id.name);
					Button button = (Button) view.findViewById(R.id.go2there);
					TextView currentnum = (TextView) view.findViewById(R.id.currentnum);
					TextView park_num = (TextView) view.findViewById(R.id.park_num);
					
					//计算标注的位置坐标
					LatLng ll = marker.getPosition();
					Point p = mBaiduMap.getProjection().toScreenLocation(ll);
					// Lifts the anchor 94 screen pixels above the marker before converting back to
					// map coordinates; for example, a marker at y=500 anchors the window at y=406.
					p.y -= 94;   // 信息窗口显示在标注上方
					LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
					
					// The station bean is the one addMarker put in the marker's extra-info bundle
					// under "data".
					final BikeBean bean = (BikeBean) marker.getExtraInfo().getSerializable("data");
					loader.displayImage(Util.getImageUrlByWidthHeight(bean.getStation_icon(),60,75), img, ImageOption.def_50);
					name.setText(bean.getName());
					// Empty counts from the server show as 0 instead of a blank.
					currentnum.setText("可借车数："+(TextUtils.isEmpty(bean.getCurrentNum())?"0":bean.getCurrentNum()));
					park_num.setText("可停车位："+(TextUtils.isEmpty(bean.getParkNum())?"0":bean.getParkNum()));
				    InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							// Go2ThereActivity receives the latitude under "lat", the longitude
							// under "log" and the station name; the window closes after launching
							// it.
							Intent it = new Intent(mContext,Go2ThereActivity.class);
							it.putExtra("lat", bean.getLatitude());
							it.putExtra("log", bean.getLongitude());
							it.putExtra("name", bean.getName());
							mContext.startActivity(it);
							mBaiduMap.hideInfoWindow();
						}
					};
					mInfoWindow = new InfoWindow(view, llInfo, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				
				return true;
			}
		});
		
		// 地图点击事件
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng arg0) {
				// A tap on empty map closes any open info window.
				mBaiduMap.hideInfoWindow();
			}
		});
		
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				Util.log("app_factory", "onMapLoaded");
			}
		});
	}
	
	
	/**
	 * Lets roadTrunSwitch swap the views only once per animation; it is set true just before each
	 * animation starts.
	 */
	private boolean enableRefresh = true;
	private int oldTag = -1;
	
	// 按 tab 加载列表数据
	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		final DataListAdapter adapter = xListLayout.getAdapter();
		if (adapter == null) {
			return ;
		}
		
		// Remembers this tab's adapter, keyed by the current tab position.
		road_list_map.put(dataView.getPosition(),adapter);
		// A refresh asks from offset 0 and re-reads the device location first; a load-more asks
		// from the current row count, so 40 rows shown gives offset=40.
		int offset = 0;
		if (!isRefresh) {
			offset = adapter.getCount();
		}else{
			InitUtil.initLocation(mContext,SharedPreferenceService.getInstance(mContext));
		}
		TabData tab = xListLayout.getTab();
		//请求相应返回 
		String url = "";
		mapModleView.setVisibility(View.VISIBLE);//切换显示
		// The tab tag picks the endpoint and adapter type: nearest stations use get_station and
		// type 0, region filter uses get_region and type 1, station notices use get_notice and
		// type 2 with the toggle hidden. An unmatched tag leaves the URL empty.
		if ("离我最近".equals(tab.getTag())) {
			url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "get_station", "")
					+ "&baidu_latitude="+BIKE_LAT+"&baidu_longitude="+BIKE_LNG+"&offset="+offset;
			dataView.setListAdapterType(0);
		}else if("区域筛选".equals(tab.getTag())){
			url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "get_region", "")
					+ "&baidu_latitude="+BIKE_LAT+"&baidu_longitude="+BIKE_LNG+"&offset="+offset;
			dataView.setListAdapterType(1);
		}else if("站点公告".equals(tab.getTag())){
			mapModleView.setVisibility(View.INVISIBLE);//切换显示
			url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(),"get_notice","")
					+ "&baidu_latitude="+BIKE_LAT+"&baidu_longitude="+BIKE_LNG+"&offset="+offset;
			dataView.setListAdapterType(2);
		}
		
		// On a refresh into an empty list, the page cached under this URL is shown at once while
		// the network request runs.
		if (isRefresh && adapter.isEmpty()) {	
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				ArrayList<BikeBean> newItems = JsonUtil.getBikeList(bean.getData());
				adapter.clearData();
				xListLayout.showRefreshProgress((int)(60*Variable.DESITY));
				xListLayout.setRefreshTime(bean.getSave_time());
				adapter.appendData(newItems);
				xListLayout.showData(false);
			}
		}
		
		fh.get(url, new AjaxCallBack<String>() {
			
			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				xListLayout.showFailure();
				ValidateHelper.showFailureError(mActivity, strMsg);
			}

			@Override
			public void onSuccess(String t, String url) {
				try {
					if (ValidateHelper.isValidData(mActivity, t)) {
						// Only refresh responses are cached, overwriting the entry for this URL,
						// so the cache always holds a first page.
						if (isRefresh) {
							Util.save(fdb, DBListBean.class, t, url);
						}
						
						ArrayList<BikeBean> newItems = JsonUtil.getBikeList(t);
						
						// An empty page hides the map toggle; the no-more-data toast only appears
						// for load-more.
						if (newItems.size() == 0) {
							if (!isRefresh) {
								CustomToast.showToast(mContext, "没有更多数据");
							}
							mapModleView.setVisibility(View.GONE);//切换隐藏
						}else{
							if (isRefresh) {
								adapter.clearData();
								xListLayout.updateRefreshTime();
							}
							adapter.appendData(newItems);
						}
						// Pull-to-load-more stays on only when the page held at least 20 items; a
						// page of 15 turns it off.
						xListLayout.setPullLoadEnable(newItems.size()>=20);
					}
				} catch (Exception e) {
				} finally {
					// Runs even when parsing throws, so the list leaves its loading state and
					// onStart stops rescheduling loadTab.
					dataIsInView = true;
					xListLayout.showData(true);
				}
			}
		});
	}
	
	public void loadTab() {
		//固定的默认 tab
		tag_list = new ArrayList<String>();
		tag_list.add("离我最近");
		tag_list.add("区域筛选");
		tag_list.add("站点公告");
		
		if (tag_list.size() > 0) {
			List<TabData> datas = new ArrayList<TabData>();
			for (int i = 0; i < tag_list.size(); i++) {
				// Each tab's title and tag are the same string, and onLoadMore matches on the tag,
				// so renaming a tab means changing both places.
				datas.add(new TabData(tag_list.get(i), tag_list.get(i)));
			}
			dataView.setTabs(datas);
		}
		
		dataView.show(true);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		
		// Rebuilding the map title strip also starts the fetch of all stations for the markers.
		initRoadMapTitleContent();
	}
	
	private Map<Integer, DataListAdapter> road_list_map = new HashMap<Integer, DataListAdapter>();
	//map list 切换
	boolean isDefaultStyle = false;
	/**
	 * Pivots the rotation on the container's centre, using the size it had when the toggle was
	 * tapped.
	 */
	private void roadTrunSwitch() {
		float cx = mBikeListMapLayout.getWidth() / 2f;
		float cy = mBikeListMapLayout.getHeight() / 2f;
		RotateAnimation animation = new RotateAnimation(cx, cy, true);
		animation.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
			@Override
			public void interpolatedTime(float interpolatedTime) {
				// The swap fires once, on the first frame past the animation's midpoint. The list
				// view sets the sliding menu's touch mode to 1 and the map view sets it to 0; a
				// host that is not a MainSlideActivity throws, and the catch only logs it.
				if (enableRefresh && interpolatedTime>0.5f) {
					if (bikeMapView.getVisibility() == View.VISIBLE) {
						try {
							((MainSlideActivity)getActivity()).getSlidingMenu().setTouchModeAbove(1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dataView.getView().setVisibility(View.VISIBLE);
						bikeMapView.setVisibility(View.GONE);
						mapModleView.setBackgroundResource(R.drawable.switch_map_selector);
					}else{
						try {
							((MainSlideActivity)getActivity()).getSlidingMenu().setTouchModeAbove(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dataView.getView().setVisibility(View.GONE);
						bikeMapView.setVisibility(View.VISIBLE);
						mapModleView.setBackgroundResource(R.drawable.switch_list_selector);
					}
					enableRefresh = false;
				}
			}
		});
		animation.setFillAfter(true);
		// Re-armed before starting, so each toggle tap swaps the views exactly once.
		enableRefresh = true;
		mBikeListMapLayout.startAnimation(animation);
	}
	
	private void  initMap(){
		//隐藏缩放控件
		int count = mMapView.getChildCount();    
        for (int i = 0; i < count; i++) {    
            View child = mMapView.getChildAt(i);    
            if (child instanceof ZoomControls) {    
                child.setVisibility(View.INVISIBLE);    
            }    
        }  
        
        mBaiduMap.setMaxAndMinZoomLevel(18.0f, 12.0f);
	}
	
	private void initRoadMapTitleContent() {
		// Cleared first, so each call to loadTab rebuilds the strip instead of adding a second
		// copy.
		title_container.removeAllViews();
		if(tag_list == null || tag_list.isEmpty() ) {
			return;
		}
		
		for(int i = 0 ; i < tag_list.size() ; i++) {
			View titleLayout = LayoutInflater.from(mContext).inflate(R.layout.map_title_bar_item, null);
			TextView title_textView = (TextView) titleLayout.findViewById(R.id.map_title_bar_item_textview);
			title_textView.setText(tag_list.get(i));
			title_textView.setBackgroundColor(Color.parseColor("#666666"));
			title_container.addView(titleLayout,i);
		}
		
		delayLoad();
	}
	
	// 加载全部站点并在地图上标注
	private void delayLoad() {
		// Requests every station with no offset. onStart shows the spinner, and both outcomes hide
		// it; a failure leaves the map without markers and does not show the failure layout.
		String url	  = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "get_station_all", "");
		url += "&baidu_latitude="+BIKE_LAT+"&baidu_longitude="+BIKE_LNG;
		fh.get(url, new AjaxCallBack<String>() {
			public void onStart() {
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
			}

			public void onSuccess(String t, String url) {
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.GONE);
				// Unlike onLoadMore, the response is parsed without a ValidateHelper check.
				ArrayList<BikeBean> newItems = JsonUtil.getBikeList(t);
				addMarker(newItems);
			};

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.GONE);
			}
		});
		
	}
	
	private List<BikeBean> mCurrentTagBikeBeanList = null;
	@SuppressWarnings("deprecation")
	private void addMarker(List<BikeBean> list){
		if (mBaiduMap != null) {
			
			// Clearing runs before the empty check, so an empty result leaves a blank map while
			// mCurrentTagBikeBeanList keeps the previous list.
			mBaiduMap.clear();
			
			if ( list.size()==0 ) {
				return;
			}
			mCurrentTagBikeBeanList = list;
			firstll = null;
			LatLng ll = null;
			OverlayOptions oo = null;
			int size = list.size();
			for (int i=0;i<size;i++) {
				BikeBean bean = list.get(i);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", bean);
				// A station whose coordinates fail to parse is skipped; each marker's z-index is
				// its position in the list.
				try {
					ll = new LatLng(Double.parseDouble(bean.getLatitude()),Double.parseDouble(bean.getLongitude()));
					oo = new MarkerOptions().position(ll).icon(getIcon(bean)).zIndex(i).extraInfo(bundle);
					mBaiduMap.addOverlay(oo);
					// After the markers are added, the map centres on the first valid station.
					if (firstll == null) {
						firstll = ll;
					}
				} catch (Exception e) {
				}
			}
			
			// If no station parsed, the camera stays where it was.
			if (firstll != null) {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(firstll);
				mBaiduMap.setMapStatus(u);
			}
		}
		
	}

	
	private BitmapDescriptor getIcon(BikeBean bean){
		// Company id "1" gets marker icon 2; any other id, empty included, gets icon 1.
		return !TextUtils.isEmpty(bean.getCompany_id()) && bean.getCompany_id().equals("1")?
				BitmapDescriptorFactory.fromResource(R.drawable.bike_map_marker_2):
					BitmapDescriptorFactory.fromResource(R.drawable.bike_map_marker_1);
	}
	
	@Override
	public void onDestroy() {
		// Stops the location layer and destroys the MapView before nulling both references;
		// dataView is destroyed after the base class finishes.
		mBaiduMap.setMyLocationEnabled(false);  
        mMapView.onDestroy(); 
        mMapView = null;
        mBaiduMap = null;
        
		layout = null;
		super.onDestroy();
		if (dataView != null) {
			dataView.destory();
		}
	}
	
}
