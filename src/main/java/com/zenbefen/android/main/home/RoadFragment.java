/*
 * Shows road-condition reports for one configured module, either as a tabbed list or as markers on
 * a Baidu map, with a floating button that swaps between the two. Loading starts in onStart, which
 * calls loadTab after a short delay. loadTab fills the tab bar from the local cache and then from
 * the network. The list then calls back into onLoadMore to page each tab's items, again cache
 * first and then network. onLoadMore records each tab's adapter in road_list_map, which
 * roadTrunSwitch later reads to plot that tab's items through addMarker; the map side shares
 * mBaiduMap, firstll, mCurrentTagRoadBeanList and the bto icon list that onDestroy recycles.
 */
package com.zenbefen.android.main.home;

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

import com.baidu.location.LocationClient;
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
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.RoadBean;
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.RoadDetailActivity;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.BaseDataList;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.viewstyle.RoadDataList;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.obdelin.pager.TabData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class RoadFragment extends BaseSimpleFragment implements
		DataLoadListener, ModuleBackEvent {

	/**
	 * Static, so the last fragment created sets it for every caller of getModuleData; it is filled
	 * from the "module" argument in onCreateView and read by almost every other method here.
	 */
	private static ModuleData moduleData;

	private BaseDataList dataView;
	/**
	 * Becomes true only in the finally block of a network page load in onLoadMore; while it stays
	 * false, onStart schedules loadTab again, so a fragment whose pages never arrived retries on
	 * each start.
	 */
	private boolean dataIsInView = false;
	/**
	 * Menu id passed to actionBar.addMenu and matched in onMenuClick to forward the tap to the
	 * activity's rightClick.
	 */
	private final int MENU_INFO = 1;

	public static ModuleData getModuleData() {
		return moduleData;
	}

	@Override
	public void back() {

	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	/**
	 * Builds the whole view tree: a vertical container at index 0 of the inflated main layout
	 * holds the tab list (index 0) and the hidden map panel (index 1), and a floating switch
	 * button sits above them at the bottom right. setListener and initMap run last because they
	 * use the map and buttons found here, and moduleData must already be set because it drives
	 * every style value.
	 */
	@Override
	protected View getContentView(LayoutInflater inflater) {
		
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(
				R.layout.main_layout, null);
		
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		
		mRoadListMapLayout = new LinearLayout(mContext);
		mRoadListMapLayout.setOrientation(LinearLayout.VERTICAL);
		mRoadListMapLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mContentView.addView(mRoadListMapLayout, 0);
		
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);

		dataView = new RoadDataList(mContext, true);
		dataView.setDataLoadListener(this);
		dataView.enableTabBar(true);
		// The list background colour is applied only when both card spacings are zero or negative,
		// that is, when cards sit edge to edge.
		if(moduleData.getCard_vertical_space() <= 0 && moduleData.getCard_horizontal_space() <= 0) {
			dataView.getView().setBackgroundColor(moduleData.getListBackground());
		}

		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		
		// Restyles the tab cursor underline as a plain colour bar: the image is removed and the
		// height is set from the configured underline height in dp.
		ImageView cursor_underline = (ImageView)dataView.getTagLayout().getCursorView().findViewById(R.id.cursor_underline);
		cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(moduleData));
		cursor_underline.setImageDrawable(null);
		RelativeLayout.LayoutParams cursor_paramgs = (RelativeLayout.LayoutParams) cursor_underline.getLayoutParams();
		cursor_paramgs.height = Util.dip2px(mContext, moduleData.getColumnUnderLineHeight());
		cursor_underline.setLayoutParams(cursor_paramgs);

		dataView.getTagLayout().setBackgroundColor(Color.parseColor(moduleData.getColumnBackgroundColor()));
		// Alpha settings are fractions scaled to 0-255 and truncated, e.g. 0.5 gives 127.
		dataView.getTagLayout().getBackground().setAlpha((int) (moduleData.getColumnBackgroundColorAlpha()*255));
		dataView.getTagLayout().getCursorView().setBackgroundColor(Color.parseColor(moduleData.getColumnCheckedBackgroundColor()));
		dataView.getTagLayout().getCursorView().getBackground().setAlpha((int) (moduleData.getColumnCheckedBackgroundColorAlpha()*255));
		dataView.getTagLayout().setTextSize(moduleData.getColumnFontSize());
		dataView.getTagLayout().setTabStateList(ConfigureUtils.getTabTextColor(moduleData));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataView
				.getTagLayout().getLayoutParams();
		params.height = Util.toDip(moduleData.getColumnHeight());
		dataView.getTagLayout().setLayoutParams(params);
		
		
		mRoadListMapLayout.addView(dataView.getView(), 0);

		roadMapView = inflater.inflate(R.layout.road_map_style,
				null);

		mMapView = (MapView) roadMapView
				.findViewById(R.id.road_map_style_wbv);
		mBaiduMap = mMapView.getMap();

		title_container = (LinearLayout) roadMapView
				.findViewById(R.id.six_layout);
		mOpenOrDownNowMap = (LinearLayout) roadMapView
				.findViewById(R.id.openordownlayout);
		mOpenOrDownTv = (TextView) roadMapView.findViewById(R.id.openordowntv);
		mNowRoadLayout = (LinearLayout) roadMapView
				.findViewById(R.id.now_road_layout);

		mMyLocationBtn = (ImageView) roadMapView
				.findViewById(R.id.road_my_location);
		mGotoRoadBtn = (ImageView) roadMapView.findViewById(R.id.road_go_to_road);

		mapZoomDown = (Button) roadMapView.findViewById(R.id.map_zoomdown);
		mapZoomUp = (Button) roadMapView.findViewById(R.id.map_zoomup);

		// The map panel starts hidden, and only roadTrunSwitch toggles it against the list.
		roadMapView.setVisibility(View.GONE);
		
		mRoadListMapLayout.addView(roadMapView, 1);

		this.mapModleView = new TextView(mContext);
		// The switch button stays hidden until onLoadMore has items to show, and it is hidden
		// again when a load returns none.
		mapModleView.setVisibility(View.GONE);
		mapModleView.setBackgroundResource(R.drawable.switch_map_selector);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				Util.toDip(44), Util.toDip(34));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The button is 44 by 34 dp, pinned to the bottom-right corner 48 dp above the bottom
		// edge.
		lp.bottomMargin = Util.toDip(48);
		
		mContentView.addView(mapModleView, 1, lp);

		dataIsInView = false;
		setListener();
		initMap();
		return mContentView;
	}

	/**
	 * Stores the "module" argument in the static moduleData before delegating, since the rest of
	 * this class reads it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		moduleData = (ModuleData) getArguments().getSerializable(
				"module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Chooses action-bar controls by the template name in ConfigureUtils.temp_name; a template
	 * matching no branch gets no action view or menu. The title is the logo image when
	 * shouldShowNavLogo is "1" and the module is not an app module; otherwise it is text
	 * (navBarTitle, falling back to the module name). The bar colour falls back to the global
	 * navBarBackground when the module gives none.
	 */
	@Override
	protected void initActionBar() {
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO,
						R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(MENU_INFO,
						R.drawable.navbar_icon_settingselector);
			}

		} else if ("magazine".equals(ConfigureUtils.temp_name)
				|| "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				if (ConfigureUtils.isHasUserCenter()) {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_info_selector);
				} else {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_settingselector);
				}
				if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					actionBar.setActionView(R.drawable.back_selector);
				} else {
					ImageView img = new ImageView(mActivity);
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35)
							* ConfigureUtils.navigate_magin_percent,
							RelativeLayout.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));

					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			}
		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}

		// equals is called on the value, so shouldShowNavLogo must not be null.
		if (moduleData.getShouldShowNavLogo().equals("1")) {
			if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(
						moduleData.getNavBarTitle(), moduleData.getName()));
			} else {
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
		
		if(TextUtils.isEmpty(moduleData.getNavBarBackground())){
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		}else{
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);

		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}
	
	/**
	 * For id -2 under MainTabActivity, modules counted as more or app modules go home; otherwise
	 * the weather screen opens only when weather is enabled, available and loaded. Under any other
	 * main activity, -2 always goes home.
	 */
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())
						|| ConfigureUtils
								.isAppModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				}else if(ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded()){
					getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
				}
			} else {
				((HomeEvent) getActivity()).toHome();
			}
			break;
		case MENU_INFO:
			((HomeEvent) getActivity()).rightClick();
			break;
		default:
			break;
		}
	}

	/**
	 * On a start before any page has been shown, the failure panel is hidden and loadTab is posted
	 * 500 ms later; the list is reinitialised on every start.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!dataIsInView) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadTab();
				}
			}, 500);
		}
		if (dataView != null) {
			dataView.reinit();
		}
	}

	/**
	 * Wires every click and map callback; it needs all views from getContentView and mBaiduMap, so
	 * it must run only after they are assigned.
	 */
	protected void setListener() {
		// Tapping the failure panel retries loadTab and shows the request panel again in its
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
		// These buttons stand in for the map's own zoom controls, which initMap hides; each tap
		// moves one zoom level within the 8 to 15 range that initMap sets.
		this.mapZoomDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MapStatusUpdate status = MapStatusUpdateFactory.zoomOut();
				mBaiduMap.setMapStatus(status);
			}
		});
		this.mapZoomUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MapStatusUpdate status = MapStatusUpdateFactory.zoomIn();
				mBaiduMap.setMapStatus(status);
			}
		});
		this.mOpenOrDownNowMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label text itself holds the toggle state. When it shows the open text, a tap
				// turns traffic on, shows mNowRoadLayout and switches the label to the close text;
				// the other branch reverses all three. If the label starts with any other text,
				// the first tap takes the off branch.
				if (mOpenOrDownTv.getText().equals("打开实时路况")) {
					mOpenOrDownTv.setText("关闭实时路况");
					mNowRoadLayout.setVisibility(View.VISIBLE);
					mBaiduMap.setTrafficEnabled(true);
				} else {
					mOpenOrDownTv.setText("打开实时路况");
					mNowRoadLayout.setVisibility(View.GONE);
					mBaiduMap.setTrafficEnabled(false);
				}
			}
		});
		this.mMyLocationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToMyLocation();
			}
		});
		
		// Recentres on firstll, the centre chosen by the last addMarker call, and swaps the
		// visible button back to my-location; with no plotted items it only shows a toast.
		mGotoRoadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(firstll != null) {
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(firstll);
					mBaiduMap.animateMapStatus(u);
					hideMyLocationLogo(false);
				}else {
					showToast("无相关数据");
				}
			}
		});

		// Only markers created by addMarker carry the "data" bundle, so the my-location marker
		// from goToMyLocation has no extra info and shows no popup. The click is consumed in
		// either case by returning true.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {

				if (mCurrentTagRoadBeanList != null
						&& mCurrentTagRoadBeanList.size() > 0
						&& marker.getExtraInfo() != null) {
					View view = LayoutInflater.from(mContext).inflate(
							R.layout.road_map_custom_pop, null);
					TextView roadTimeAndContent = (TextView) view
							.findViewById(R.id.road_pop_content_time);

					ImageView roadPopImg = (ImageView) view
							.findViewById(R.id.road_pop_img);

					LatLng ll = marker.getPosition();

					// The popup anchor is moved 94 screen pixels above the marker by converting to
					// screen coordinates and back, so the popup sits above the icon rather than on
					// it.
					Point p = mBaiduMap.getProjection().toScreenLocation(ll);
					p.y -= 94;
					LatLng llInfo = mBaiduMap.getProjection()
							.fromScreenLocation(p);

					final RoadBean bean = (RoadBean) marker.getExtraInfo()
							.getSerializable("data");

					SimpleDateFormat sf = new SimpleDateFormat("HH:mm");

					String time = bean.getUpdateTime();

					// updateTime holds Unix seconds, and multiplying by 1000 gives the
					// milliseconds SimpleDateFormat expects; e.g. 3600 becomes 3600000 and prints
					// as hour and minute in the device time zone. A non-numeric value throws
					// NumberFormatException here.
					time = sf.format(Long.parseLong(time) * 1000);

					roadTimeAndContent.setText(time + "  " + bean.getContent());

					if (bean.getImgURI() != null
							&& !bean.getImgURI().equals("")) {
						roadPopImg.setVisibility(View.VISIBLE);
						roadPopImg.setTag(bean.getImgURI());
						// The image is requested at half the screen width by 0.42 of it, so the
						// popup image keeps a 50:42 shape.
						loader.displayImage(Util.getImageUrlByWidthHeight( bean.getImgURI(), (int) (Variable.WIDTH * 0.5), (int) (Variable.WIDTH * 0.42)), roadPopImg, ImageOption.def_50);
					} else {
						roadPopImg.setVisibility(View.GONE);
					}

					// Tapping the popup opens RoadDetailActivity with the bean and the module
					// data, then closes the popup.
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							Intent intent = new Intent(mContext,
									RoadDetailActivity.class);
							intent.putExtra("data", bean);
							intent.putExtra(Variable.MODULE_DATE, moduleData);
							mContext.startActivity(intent);
							mBaiduMap.hideInfoWindow();
						}
					};

					mInfoWindow = new InfoWindow(view, llInfo, listener);

					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				return true;
			}
		});

		// Any tap on the map background closes an open popup; POI taps return false and are left
		// to the map.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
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
	 * Maps a tab position to the adapter last used to load that tab; roadTrunSwitch reads it to
	 * plot the current tab, and a tab that never loaded has no entry.
	 */
	private Map<Integer, DataListAdapter> road_list_map = new HashMap<Integer, DataListAdapter>();

	/**
	 * Loads one page of road items for the list's current tab, with the page size fixed at 20. A
	 * refresh starts at offset 0, and a load-more starts after the items already shown; e.g. 20
	 * loaded items give offset=20. A cached copy stored under the same URL is shown at once.
	 * Unless the list is local, the network result then replaces the list on refresh or extends it
	 * on load-more.
	 */
	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		final DataListAdapter adapter = xListLayout.getAdapter();
		if (adapter != null) {
			road_list_map.put(dataView.getPosition(), adapter);
			int offset = 0;
			if (!isRefresh) {
				offset = adapter.getCount();
			}
			String url = ConfigureUtils.getModuleDataUrl(
					"moduleapi_" + moduleData.getSign(), "road",
					moduleData.getModule_id());
			TabData tab = xListLayout.getTab();
			// The tab's tag must be a TagBean, as set in loadTab; its id selects the road
			// category.
			url += "&sort_id=" + ((TagBean) tab.getTag()).getId() + "&count=20&offset=" + offset;
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				ArrayList<RoadBean> newItems = JsonUtil.getRoadBeanList(bean.getData());

				adapter.clearData();
				xListLayout.showRefreshProgress((int)(60*Variable.DESITY));
				xListLayout.setRefreshTime(bean.getSave_time());
				adapter.appendData(newItems);
				xListLayout.showData(false);
				mapModleView.setVisibility(View.VISIBLE);
			}
			// A local list skips the network and keeps whatever the cache supplied.
			if (!xListLayout.isLocal()) {
				fh.get(url, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, String strMsg, String url) {
						xListLayout.showFailure();
						ValidateHelper.showFailureError(mActivity, strMsg);
					}

					@Override
					public void onSuccess(String t, String url) {
						try {
							if (!ValidateHelper.isValidData(mActivity, t)) {
								return;
							}

							if (isRefresh) {
								// Only refresh responses are stored, so only offset-0 URLs ever
								// have a cached copy for the next start.
								Util.save(fdb, DBListBean.class, t, url);
							}

							ArrayList<RoadBean> newItems = JsonUtil
									.getRoadBeanList(t);
							// An empty page hides the map switch button; the no-more-data toast
							// appears only for load-more, not for refresh.
							if (newItems.size() == 0) {
								if (!isRefresh) {
									CustomToast.showToast(mContext, "没有更多数据");
								}
								mapModleView.setVisibility(View.GONE);
							} else {
								if (isRefresh) {
									adapter.clearData();
									xListLayout.updateRefreshTime();
									mapModleView.setVisibility(View.VISIBLE);
								}
								adapter.appendData(newItems);
							}
							// Paging stays enabled only after a full page: 20 items keep it on, 7
							// turn it off.
							xListLayout.setPullLoadEnable(newItems.size() >= 20);
						} catch (Exception e) {
						} finally {
							// Runs even after invalid data or a parse error, so the list is shown
							// and onStart stops reloading once any successful network response
							// arrives.
							dataIsInView = true;
							xListLayout.showData(true);
						}
					}
				});
			}
		}
	}

	/**
	 * Category tags from the road_sort request, shared by loadTab, the map's category strip and
	 * the failure check.
	 */
	private ArrayList<TagBean> tag_list;
	private LinearLayout title_container;

	/**
	 * Fetches the road categories. A cached copy, if any, fills the tab bar immediately; the
	 * network request then refreshes the cache and rebuilds both the tabs and the map's category
	 * strip. Each tag becomes a TabData titled with the tag and carrying the TagBean, which
	 * onLoadMore reads back. Errors while applying data are caught, and the loading and failure
	 * panels are hidden either way.
	 */
	public void loadTab() {
		String url = ConfigureUtils.getModuleDataUrl(
				"moduleapi_" + moduleData.getSign(), "road_sort",
				moduleData.getModule_id());
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			try {
				tag_list = JsonUtil.getTagBeanList(bean.getData());
				if (tag_list.size() > 0) {
					List<TabData> datas = new ArrayList<TabData>();
					for (int i = 0; i < tag_list.size(); i++) {
						datas.add(new TabData(tag_list.get(i).getTitle(),
								tag_list.get(i)));
					}
					dataView.setTabs(datas);
				}
				dataView.show(true);
			} catch (Exception e) {
			} finally {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		}
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					if (!ValidateHelper.isValidData(mActivity, t)) {
						return;
					}

					Util.save(fdb, DBListBean.class, t, url);

					tag_list = JsonUtil.getTagBeanList(t);

					if (tag_list.size() > 0) {
						List<TabData> datas = new ArrayList<TabData>();
						for (int i = 0; i < tag_list.size(); i++) {
							datas.add(new TabData(tag_list.get(i).getTitle(),
									tag_list.get(i)));
						}
						dataView.setTabs(datas);
						initRoadMapTitleContent();
					}
					dataView.show(false);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(mActivity, strMsg);
				mRequestLayout.setVisibility(View.GONE);
				System.out.println(strMsg);
				// The failure panel is shown only when no tags exist from the cache or an earlier
				// load; otherwise the existing tabs stay usable.
				if (tag_list == null || tag_list.size() == 0) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				} else {
					dataView.show(false);
				}
			}
		});
	}

	private TextView mapModleView;
	private View roadMapView;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LinearLayout mOpenOrDownNowMap;
	private TextView mOpenOrDownTv;
	private LinearLayout mNowRoadLayout;
	private Button mapZoomDown, mapZoomUp;
	private LocationClient mLocClient;
	private ImageView mMyLocationBtn,mGotoRoadBtn;
	private InfoWindow mInfoWindow;
	private LinearLayout mRoadListMapLayout;
	/**
	 * Toggles between list and map. Showing the map changes the sliding menu's touch mode and
	 * swaps the button icon; going back to the list restores both, and errors from the sliding
	 * menu are only printed. Markers are rebuilt only when the current tab differs from oldTag, so
	 * returning to the map on the same tab keeps the markers already shown.
	 */
	private void roadTrunSwitch() {
		if (roadMapView.getVisibility() == View.VISIBLE) {
			if (getActivity() instanceof MainSlideActivity) {
				try {
					((MainSlideActivity) getActivity()).getSlidingMenu()
							.setTouchModeAbove(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dataView.getView().setVisibility(View.VISIBLE);
			roadMapView.setVisibility(View.GONE);
			mapModleView.setBackgroundResource(R.drawable.switch_map_selector);
			
		} else {
			if (getActivity() instanceof MainSlideActivity) {
				try {
					((MainSlideActivity) getActivity()).getSlidingMenu()
							.setTouchModeAbove(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dataView.getView().setVisibility(View.GONE);
			roadMapView.setVisibility(View.VISIBLE);
			mapModleView.setBackgroundResource(R.drawable.switch_list_selector);
			if (oldTag != dataView.getPosition()) {
				oldTag = dataView.getPosition();
				// Expects onLoadMore to have stored an adapter for this tab position, whose items
				// become the marker source.
				mCurrentTagRoadBeanList = road_list_map.get(
						dataView.getPosition()).getItems();
				addMarker(mCurrentTagRoadBeanList);
			}
		}
	}
	
	/**
	 * True hides the my-location button and shows the go-to-road button, and false does the
	 * reverse, so exactly one of the two is visible.
	 */
	private void hideMyLocationLogo(boolean flag) {
		mMyLocationBtn.setVisibility(flag ? View.GONE : View.VISIBLE);
		mGotoRoadBtn.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	/**
	 * Hides the MapView's built-in ZoomControls child so only the custom buttons remain, and
	 * limits zoom to levels 8 through 15.
	 */
	private void initMap() {
		
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}

		mBaiduMap.setMaxAndMinZoomLevel(15.0f, 8.0f);
	}

	/**
	 * Reads the coordinates stored as strings in Variable.LAT and Variable.LNG and only shows a
	 * toast when either is empty. Each call adds one more location marker, which stays until
	 * addMarker clears the map.
	 */
	private void goToMyLocation() {

		if (!TextUtils.isEmpty(Variable.LAT)
				&& !TextUtils.isEmpty(Variable.LNG)) {
			LatLng mylocation = new LatLng(Double.parseDouble(Variable.LAT),
					Double.parseDouble(Variable.LNG));
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory
					.newLatLng(mylocation));
			OverlayOptions ovp = new MarkerOptions().position(mylocation).icon(
					getIcon("我的"));
			mBaiduMap.addOverlay(ovp);
			hideMyLocationLogo(true);
		} else {
			showToast("无法获取当前位置");
		}

	}

	/**
	 * Rebuilds the map's category strip with one item per tag, coloured by the tag's colour or
	 * grey #666666 when it has none. An unparsable colour leaves the item's default background.
	 * Tapping an item loads that category's markers 50 ms later through delayLoad.
	 */
	private void initRoadMapTitleContent() {
		title_container.removeAllViews();
		if (tag_list == null || tag_list.isEmpty()) {
			return;
		}
		int l = tag_list.size();
		for (int i = 0; i < l; i++) {
			// Copied to a final local so each click listener keeps its own index.
			final int num = i;
			View titleLayout = LayoutInflater.from(mContext).inflate(
					R.layout.map_title_bar_item, null);
			TextView title_textView = (TextView) titleLayout
					.findViewById(R.id.map_title_bar_item_textview);
			title_textView.setText(tag_list.get(i).getTitle());

			if (tag_list.get(i).getColor() != null) {
				try {
					title_textView.setBackgroundColor(Color.parseColor(tag_list
							.get(i).getColor()));
				} catch (Exception e) {
				}
			} else {
				title_textView.setBackgroundColor(Color
						.parseColor("#666666"));
			}
			
			title_container.addView(titleLayout, i);
			titleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delayLoad(tag_list.get(num), 50);
				}
			});
		}
	}

	/**
	 * After delayTime ms, requests the first 20 road items of the given category and plots them
	 * with addMarker. The request panel shows while the request runs, and both panels are hidden
	 * when it ends. The list and road_list_map are left untouched, so only the map changes.
	 */
	private void delayLoad(final TagBean bean, long delayTime) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					String url = ConfigureUtils.getModuleDataUrl(
							"moduleapi_" + moduleData.getSign(),
							"road", moduleData.getModule_id());
					url += "&sort_id=" + bean.getId() + "&count=20";

					fh.get(url, new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							mLoadingFailureLayout
									.setVisibility(View.GONE);
							mRequestLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSuccess(String t, String url) {
							mLoadingFailureLayout
									.setVisibility(View.GONE);
							mRequestLayout.setVisibility(View.GONE);
							ArrayList<RoadBean> newItems = JsonUtil
									.getRoadBeanList(t);
							addMarker(newItems);
						}

						@Override
						public void onFailure(Throwable t, String strMsg,
								String url) {
							mLoadingFailureLayout
									.setVisibility(View.GONE);
							mRequestLayout.setVisibility(View.GONE);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, delayTime);

	}

	/**
	 * Centre for the map and the go-to-road button. It is set by addMarker and never cleared, so
	 * it keeps the previous value when a later list has no plottable item.
	 */
	private LatLng firstll;

	/**
	 * Replaces all map overlays with one marker per item that has a non-zero latitude and
	 * longitude. The icon follows the category name, the z-order follows the list index, and the
	 * bean is stored in the marker bundle for the click popup. An empty list clears the map and
	 * returns, keeping the previous mCurrentTagRoadBeanList.
	 */
	private void addMarker(List<RoadBean> list) {
		mBaiduMap.clear();
		if (list.size() == 0) {
			return;
		}
		mCurrentTagRoadBeanList = list;

		int size = list.size();
		int makerNum = 0;
		for (int i = 0; i < size; i++) {
			final RoadBean bean = list.get(i);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", bean);
			try {
				// A coordinate of exactly 0 counts as no position, so such items get no marker; a
				// null or non-numeric value throws, and the catch below logs it and skips the
				// item.
				if (Double.valueOf(bean.getLatitude()) != 0 && Double.valueOf(bean.getLongitude()) != 0) {
					// 经纬度
					LatLng ll = new LatLng(Double.parseDouble(bean.getLatitude()),
							Double.parseDouble(bean.getLongitude()));
					OverlayOptions oo = new MarkerOptions().position(ll)
							.icon(getIcon(bean.getSort_name())).zIndex(i).extraInfo(bundle);
					mBaiduMap.addOverlay(oo);
					makerNum++;
					// ll is a freshly built object here, so the test passes for every plotted item
					// and firstll ends as the position of the last one.
					if(i == 0 || ll != null){
						firstll = ll;
					}
				}
			} catch (Exception e) {
				Util.log("app_factory", "e = " + e);
			}
		}

		// Only when no call so far has plotted anything does the view fall back to the user's
		// location, after 500 ms.
		if(firstll != null){
			// 设置地图中心点
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(firstll);
			mBaiduMap.setMapStatus(u);
		}else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					goToMyLocation();
				}
			}, 500);
		}
		// The toast reports only that nothing was plotted; the items may still be present in the
		// list.
		if(makerNum == 0) {
			showToast("无相关数据");
		}
	}

	/**
	 * Maps a fixed set of category names, plus the name goToMyLocation passes for the user's own
	 * marker, to drawables; any other name, including null, gets the accident icon. Every call
	 * creates a new descriptor and records it in bto, so bto grows by one per marker until
	 * onDestroy recycles them.
	 */
	private BitmapDescriptor getIcon(String tag) {
		BitmapDescriptor bitmp = null;
		if ("我的".equals(tag)) {
			bitmp = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
		} else if ("事故".equals(tag)) {
			bitmp = BitmapDescriptorFactory
					.fromResource(R.drawable.road_accident);
		} else if ("拥堵".equals(tag)) {
			bitmp = BitmapDescriptorFactory
					.fromResource(R.drawable.road_congestion);
		} else if ("施工".equals(tag)) {
			bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_build);
		} else if ("管制".equals(tag)) {
			bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_control);
		} else if ("其他".equals(tag)) {
			bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_other);
		} else {
			bitmp = BitmapDescriptorFactory.fromResource(R.drawable.road_accident);
		}
		bto.add(bitmp);
		return bitmp;
	}

	/**
	 * Tab position last plotted by roadTrunSwitch; -1 makes the first switch to the map always
	 * plot.
	 */
	private int oldTag = -1;
	
	/**
	 * Items behind the current markers; the marker click handler requires this list to be
	 * non-empty before it shows a popup.
	 */
	private List<RoadBean> mCurrentTagRoadBeanList = null;
	private List<BitmapDescriptor> bto = new ArrayList<BitmapDescriptor>();
	
	WeatherView weather;

	boolean isDefaultStyle = false;

	/**
	 * Forwards the host's pause and resume to the MapView, as the Baidu map SDK requires.
	 */
	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * Tears down the map before the base class, then the list, then recycles every tracked icon
	 * and drops bto; errors while recycling are ignored.
	 */
	@Override
	public void onDestroy() {
		// 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        layout = null;
		super.onDestroy();
		if (dataView != null) {
			dataView.destory();
		}
		try {
			if (bto != null && bto.size() > 0) {
				for (BitmapDescriptor bitmp : bto) {
					if (bitmp != null) {
						bitmp.recycle();
					}
				}
				bto = null;
			}
		} catch (Exception e) {
		}
	}

	private boolean enableRefresh = true;
}
