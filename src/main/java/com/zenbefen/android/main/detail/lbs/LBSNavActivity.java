/*
 * Shows a route on the Baidu map from the device's current position to a destination that arrives
 * as the intent extras name, lat and lng, by car, transit or on foot. onCreate binds the views,
 * sets up the map, builds the end node and asks for a location fix. The location callback stores
 * the start node and then either recentres the map with a marker or runs the search for the
 * checked travel mode. Route results come back through the OnGetRoutePlanResultListener callbacks,
 * which draw the first route and fill in the time, distance and taxi fare. sNode and eNode are
 * shared by the radio-group listener and the location callback, and isRequest decides what the
 * next location fix does.
 */
package com.zenbefen.android.main.detail.lbs;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOvelray;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.loc.LocationUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;

import java.util.List;

/**
 * Receives route-plan results because getViews registers it on mSearch; the three result callbacks
 * share one pattern: guard on error, draw an overlay, then show the taxi info.
 */
public class LBSNavActivity extends BaseSimpleActivity implements BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {

	private RelativeLayout mHeader;
	private RadioGroup mGroup;
	private RadioButton mDriveBtn;
	private RadioButton mTransitBtn;
	private RadioButton mWalkBtn;
	private TextView mName;
	private TextView mInfo;
	private TextView mFee;
	private Button mapZoomDown;
	private Button mapZoomUp;
	private ImageView mLocationBtn;
	private ImageView mBackBtn;
	
    private MapView mMapView; //地图控件
    private BaiduMap mBaiduMap;  //地图对象
    /**
     * Created in getViews and released in onDestroy; searches are asynchronous and their results
     * come back to this activity.
     */
    private RoutePlanSearch mSearch = null;
    
    /**
     * name, lat and lng are overwritten in onCreate with the intent extras, so they become null
     * when an extra is absent.
     */
    private String name = "";
    private String lat = "";
    private String lng = "";
    /**
     * Icon for the current-position marker; recycled in onDestroy after the map view is destroyed.
     */
    private BitmapDescriptor bd;
    /**
     * Built only when both the lat and lng extras are non-empty; otherwise it stays null.
     */
    private PlanNode eNode;
	/**
	 * Assigned only in the location success callback, so it is null until the first fix arrives.
	 */
	private PlanNode sNode;
	/**
	 * True only between a tap on the locate button and the next successful fix, which reads it and
	 * resets it.
	 */
	private boolean isRequest;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbs_nav, false);
		// The layout's own header (mHeader) is used instead of the base action bar.
		actionBar.setVisibility(View.GONE);
		getViews();
		mHeader.setBackgroundColor(ConfigureUtils.navBarBackground);
		// Drawable alpha runs from 0 (transparent) to 255 (opaque).
		mHeader.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		setListeners();
		// Must follow getViews, because initMap reads mMapView and mBaiduMap, which getViews
		// assigns.
		initMap();
		name = this.getIntent().getStringExtra("name");
		lat = this.getIntent().getStringExtra("lat");
		lng = this.getIntent().getStringExtra("lng");
		
		mName.setText("我的位置   → "+name);
		
		if (!Util.isEmpty(lat) && !Util.isEmpty(lng)) {
			// Double.parseDouble throws NumberFormatException if an extra is not numeric text.
			LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			eNode = PlanNode.withLocation(ll);
		}
		
		// isRequest is still false here, so the first fix starts a search for whichever mode
		// button is checked.
		location();
	}
	
	private void getViews(){
		mHeader=(RelativeLayout) findViewById(R.id.detail_header);
		mGroup= (RadioGroup) findViewById(R.id.lbs_nav_group);
		mDriveBtn=(RadioButton) findViewById(R.id.lbs_nav_drive_btn);
		mTransitBtn=(RadioButton) findViewById(R.id.lbs_nav_transit_btn);
		mWalkBtn=(RadioButton) findViewById(R.id.lbs_nav_walk_btn);
		mName=(TextView) findViewById(R.id.lbs_nav_name);
		mInfo=(TextView) findViewById(R.id.lbs_nav_info);
		mFee=(TextView) findViewById(R.id.lbs_nav_fee);
		mapZoomDown=(Button) findViewById(R.id.map_zoomdown);
		mapZoomUp=(Button) findViewById(R.id.map_zoomup);
		mLocationBtn=(ImageView) findViewById(R.id.lbs_nav_location);
		mBackBtn=(ImageView) findViewById(R.id.detail_header_left);
		mMapView = (MapView) findViewById(R.id.map_view);
		mBaiduMap = mMapView.getMap();
		//初始化路径搜索路径   
		mSearch = RoutePlanSearch.newInstance();
		// The listener is attached before any search can start, so no result is missed.
		mSearch.setOnGetRoutePlanResultListener(this);
		
		bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
	}

	@Override
	public void left2Right() {
		
	}
	
	private void setListeners() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LBSNavActivity.this.finish();
			}
		});
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Clears the old figures and every overlay, including the position marker, so only
				// the new route is drawn.
				mFee.setText("");
				mInfo.setText("");
				mBaiduMap.clear();//清除所有覆盖物
				switch (checkedId) {
				case R.id.lbs_nav_drive_btn:
					// Returns at once; the route arrives later in onGetDrivingRouteResult.
					mSearch.drivingSearch((new DrivingRoutePlanOption())  // 驾车
							.from(sNode).to(eNode));
					break;
				case R.id.lbs_nav_transit_btn:
					mSearch.transitSearch((new TransitRoutePlanOption())  // 公交
							.from(sNode).city(Variable.CITY_NAME).to(eNode));
					break;
				case R.id.lbs_nav_walk_btn:
					mSearch.walkingSearch((new WalkingRoutePlanOption()) //步行
							.from(sNode).to(eNode));
					break;
				default:
					break;
				}
			}
		});
		
		mapZoomDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zooming stops at the range that initMap sets.
				MapStatusUpdate status=MapStatusUpdateFactory.zoomOut();
				mBaiduMap.setMapStatus(status);
			}
		});
		
		mapZoomUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapStatusUpdate status=MapStatusUpdateFactory.zoomIn();
				mBaiduMap.setMapStatus(status);
			}
		});
		
		mLocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Makes the coming fix recentre the map and drop a marker instead of re-running
				// the route search.
				isRequest = true;
				location();
			}
		});
	}
	
	private void location(){
		LocationUtil.getLocation(this, true, new CurrentLocationListener(){
			@Override
			public void onReceiveLocationSuccess(String latitude, String longitude) {
				super.onReceiveLocationSuccess(latitude, longitude);
				// The fix is stored in shared globals and preferences as text before it is parsed
				// here.
				Variable.LAT = latitude;
				Variable.LNG = longitude;
				mSharedPreferenceService.put("latitude", latitude);
				mSharedPreferenceService.put("longitude", longitude);
				
				LatLng ll = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
				sNode = PlanNode.withLocation(ll);
				
				// On a locate-button request the route is not searched again; the flag is cleared
				// so later fixes search as usual.
				if (isRequest) {
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
					OverlayOptions ovp = new MarkerOptions().position(ll).icon(bd);
					mBaiduMap.addOverlay(ovp);
					isRequest = false;
				} else {
					// Runs the search for the checked mode only; if no button is checked, no
					// search is made.
					if (mDriveBtn.isChecked()) {
						mSearch.drivingSearch((new DrivingRoutePlanOption())  // 驾车
						.from(sNode).to(eNode));
					} else if (mTransitBtn.isChecked()) {
						mSearch.transitSearch((new TransitRoutePlanOption())  // 公交
						.from(sNode).city(Variable.CITY_NAME).to(eNode));
					} else if (mWalkBtn.isChecked()) {
						mSearch.walkingSearch((new WalkingRoutePlanOption()) //步行
						.from(sNode).to(eNode));
					}
				}
			}
			
			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();
			}

			@Override
			public void onGetAccurateLocation(List<String> addresses, String cityName) {
			}
		});
	}
	
	
	private void initMap(){
		// Hides the map view's built-in ZoomControls child so that only the layout's own zoom
		// buttons remain.
		int count = mMapView.getChildCount(); // 屏蔽掉地图上的缩放按钮
		for (int i = 0; i < count; i++) {
		    View child = mMapView.getChildAt(i);
		    if (child instanceof ZoomControls) {
		        child.setVisibility(View.INVISIBLE);
		    }
		}
		// The first argument is the maximum zoom level and the second the minimum, so zoom stays
		// between 8 and 15.
		mBaiduMap.setMaxAndMinZoomLevel(15f, 8f);
	}
 
	@Override
	protected void onPause() {
		// Forwards the lifecycle to the MapView, as the Baidu map SDK expects.
		mMapView.onPause();
		super.onPause();
	}
 
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
 
	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		// Releases the route search so that no more results are delivered to a finished activity.
		mSearch.destroy();
		super.onDestroy();
		if (bd != null) {
			bd.recycle();
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		 // Hides any info window that is open when the map is tapped.
		 mBaiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		// Returning false leaves the POI click unconsumed.
		return false;
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result or any error code shows a "sorry, no result found" toast and stops here.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR ) {
			showToast("抱歉，未找到结果");
			return;
		}
		// Always true after the guard above.
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			DrivingRouteOvelray overlay = new DrivingRouteOvelray(mBaiduMap);
			// Marker taps go to the route overlay.
			mBaiduMap.setOnMarkerClickListener(overlay);
			// Only the first of the returned route lines is drawn.
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			// Moves the camera so that the whole route fits on screen.
			overlay.zoomToSpan();
			
			// Taxi info is optional; without it, the two text views keep their current text.
			if (result.getTaxiInfo() != null) {
				int distance = result.getTaxiInfo().getDistance();
				int duration = result.getTaxiInfo().getDuration();
				int totalPrice = result.getTaxiInfo().getTotalPrice();
				if (distance > 0 && duration > 0) {
					// Duration is divided by 60 and shown as minutes, with truncation: 1500 gives
					// 25, 89 gives 1. Distance is shown in metres.
					mInfo.setText(duration / 60 + "分钟" + "         " + distance + "米");
				} else {
					mInfo.setText("");
				}
				if (totalPrice > 0) {
					StringBuilder sb = new StringBuilder();
					// Grey "about ... by taxi" text around an orange price; totalPrice 36 renders
					// as 打车约36元.
					sb.append("<font color='#9b9b9b'>" + "打车约" + "</font>")
					  .append("<font color='#ecaa46'>"+totalPrice+"</font>")
					  .append("<font color='#9b9b9b'>" + "元" + "</font>");
					mFee.setText(Html.fromHtml(sb.toString()));
				} else {
					mFee.setText("");
				}
			}
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR ) {
			showToast("抱歉，未找到结果");
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Same flow as the driving result, using a transit overlay.
			TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
			if (result.getTaxiInfo() != null) {
				int distance = result.getTaxiInfo().getDistance();
				int duration = result.getTaxiInfo().getDuration();
				int totalPrice = result.getTaxiInfo().getTotalPrice();
				if (distance > 0 && duration > 0) {
					// Same minute and metre formatting as for driving: 600 gives 10 minutes.
					mInfo.setText(duration / 60 + "分钟" + "         " + distance + "米");
				} else {
					mInfo.setText("");
				}
				if (totalPrice > 0) {
					StringBuilder sb = new StringBuilder();
					sb.append("<font color='#9b9b9b'>" + "打车约" + "</font>")
					  .append("<font color='#ecaa46'>"+totalPrice+"</font>")
					  .append("<font color='#9b9b9b'>" + "元" + "</font>");
					mFee.setText(Html.fromHtml(sb.toString()));
				} else {
					mFee.setText("");
				}
			}
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR ) {
			showToast("抱歉，未找到结果");
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Same flow again, using a walking overlay; the fare is still read from the result's
			// taxi info.
			WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
			if (result.getTaxiInfo() != null) {
				int distance = result.getTaxiInfo().getDistance();
				int duration = result.getTaxiInfo().getDuration();
				int totalPrice = result.getTaxiInfo().getTotalPrice();
				if (distance > 0 && duration > 0) {
					// Integer division drops seconds: 119 gives 1 minute.
					mInfo.setText(duration / 60 + "分钟" + "         " + distance + "米");
				} else {
					mInfo.setText("");
				}
				if (totalPrice > 0) {
					StringBuilder sb = new StringBuilder();
					sb.append("<font color='#9b9b9b'>" + "打车约" + "</font>")
					  .append("<font color='#ecaa46'>"+totalPrice+"</font>")
					  .append("<font color='#9b9b9b'>" + "元" + "</font>");
					mFee.setText(Html.fromHtml(sb.toString()));
				} else {
					mFee.setText("");
				}
			}
		}
	}
}
