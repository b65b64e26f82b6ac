/*
 * Lets the user pick a location by dragging a Baidu map under a fixed center pin, then returns the
 * picked coordinates and address to the caller. When a map movement ends, the pin's screen point,
 * measured in onWindowFocusChanged, is turned into a map coordinate and reverse-geocoded;
 * onGetReverseGeoCodeResult stores the address and coordinates and swaps the progress bar back to
 * the confirm button. The confirm button finishes with result code 222 only once all three
 * selected values are set. Optional lat and lng extras center the map one second after start and
 * geocode that point. The locate button stores the device position and adds a marker there.
 */
package com.zenbefen.android.main.detail.discount;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.loc.LocationUtil;
import com.zenbefen.android.main.util.Util;

import java.util.List;

public class DiscountMapSelectLocationActivity extends BaseActivity implements OnGetGeoCoderResultListener {
	private ImageView mBackBtn;
	private ImageView mLocationBtn;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private String lat;
	private String lng;

	private BitmapDescriptor location_bd;

	/**
	 * Created in getViews with this activity as its result listener; both reverse-geocode requests
	 * in this class report to onGetReverseGeoCodeResult.
	 */
	private GeoCoder mSearch = null;
	private ImageView mCenterMark;
	private TextView mCenterText;
	/**
	 * These two are static, so they hold the views of the most recently created instance of this
	 * activity.
	 */
	private static ImageView mCenterBtn;
	private static ProgressBar mCenterBar;
	/**
	 * Window coordinates of the pin's top-left corner, set when window focus changes; they stay 0
	 * until then.
	 */
	private int x;
	private int y;
	/**
	 * Set only by a successful reverse geocode; the confirm button needs all three to be
	 * non-empty.
	 */
	private String selected_lat;
	private String selected_lng;
	private String selected_address;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Centers the map on the passed point and geocodes it directly, so an address can be
			// shown before the user drags.
			LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			super.handleMessage(msg);
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_map_select_location_layout);

		getViews();
		setListeners();
		// initMap needs mMapView and mBaiduMap, so it runs after getViews.
		initMap();

		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		// 设置搜索mark
		if(!Util.isEmpty(lat) && !Util.isEmpty(lng)){
			// Only sent when both coordinates are present, so the parse in handleMessage never
			// sees a missing value.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	/**
	 * 获取中心点的位置坐标
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// getLocationInWindow fills the array with x then y; if the pin's corner is at (500, 800),
		// later map stops geocode the map point under (500, 800).
		int location[] = new int[2];
		mCenterMark.getLocationInWindow(location);
		x = location[0];
		y = location[1];
		super.onWindowFocusChanged(hasFocus);
	}
	private void getViews() {
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mLocationBtn = (ImageView) findViewById(R.id.location_btn);
		mCenterMark = (ImageView) findViewById(R.id.near_map_center_mark);
		mCenterText = (TextView) findViewById(R.id.near_map_center_text);
		mCenterBtn = (ImageView) findViewById(R.id.near_map_center_confirm_btn);
		mCenterBar = (ProgressBar) findViewById(R.id.near_map_center_prgressbar);
		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfigeration(
				MyLocationConfigeration.LocationMode.NORMAL,
				true,
				null));
		location_bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	private void setListeners() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		mLocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				location();
			}
		});
		mCenterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until a reverse geocode has succeeded at least once, a tap does nothing;
				// otherwise the caller receives lat, lng and address with result code 222.
				if(!Util.isEmpty(selected_lat) && !Util.isEmpty(selected_lng) && !Util.isEmpty(selected_address)){
					Intent intent = new Intent();
					intent.putExtra("lat", selected_lat);
					intent.putExtra("lng", selected_lng);
					intent.putExtra("address", selected_address);
					setResult(222, intent);
					finish();
				}
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			/**
			 * 地图状态改变开始
			 * @param status 地图状态的描述信息
			 */
			public void onMapStatusChangeStart(MapStatus status) {
				// During movement the progress bar replaces the confirm button; only a successful
				// geocode swaps them back, so after a failed lookup the button stays hidden.
				mCenterBar.setVisibility(View.VISIBLE);
				mCenterBtn.setVisibility(View.GONE);
			}
			/**
			 * 地图状态变化中
			 * @param status 当前地图状态的描述信息
			 */
			public void onMapStatusChange(MapStatus status) {
			}
			/**
			 * 地图状态改变结束
			 * @param status 地图状态的描述信息
			 */
			public void onMapStatusChangeFinish(MapStatus status) {
				// Converts the stored pin point to a map coordinate and reverse-geocodes it; the
				// answer arrives in onGetReverseGeoCodeResult.
				LatLng ptCenter = mBaiduMap.getProjection().fromScreenLocation(new Point(x, y));
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			}
		});
	}
	private void initMap(){
		// 隐藏缩放控件
		int childCount = mMapView.getChildCount();
		// Hides every ZoomControls child of the MapView; INVISIBLE keeps the space it takes in the
		// layout.
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		// Starting zoom of 17, set before any location is shown.
		MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(17.0f);
		mBaiduMap.setMapStatus(status);
	}
	private void location(){
		LocationUtil.getLocation(this, true, new CurrentLocationListener() {
			@Override
			public void onReceiveLocationSuccess(String latitude, String longtitude) {
				super.onReceiveLocationSuccess(latitude, longtitude);
				// The fix is written to the global Variable fields and to shared preferences
				// before being drawn; each success adds another marker with the device icon.
				Variable.LAT = latitude;
				Variable.LNG = longtitude;

				mSharedPreferenceService.put("latitude", latitude);
				mSharedPreferenceService.put("longitude", longtitude);

				LatLng ll = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longtitude));
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));

				//构建MarkerOption，用于在地图上添加Marker
				OverlayOptions ovp = new MarkerOptions().position(ll).
						icon(location_bd);
				//在地图上添加Marker，并显示
				mBaiduMap.addOverlay(ovp);
			}
			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();
			}
			@Override
			public void onGetAccurateLocation(List<String> locList,
					String error) {
			}
		});
	}
	@Override
	protected void onPause() {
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
		// The map is destroyed before its bitmap is recycled, and the field is nulled afterwards.
		mMapView.onDestroy();
		mMapView = null;
		if(location_bd!=null){
			location_bd.recycle();
		}
		super.onDestroy();
	}
	@Override
	public void left2Right() {
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a null or failed result only a toast appears; the earlier selection is kept and the
		// progress bar and button are left as they were.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未能找到结果");
			return;
		}
		mCenterBar.setVisibility(View.GONE);
		mCenterBtn.setVisibility(View.VISIBLE);
		selected_address = result.getAddress();
		mCenterText.setText(selected_address);
		// Coordinates are kept as strings because they are passed back as string extras.
		selected_lat = result.getLocation().latitude+"";
		selected_lng = result.getLocation().longitude+"";
	}
}
