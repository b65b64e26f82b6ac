/*
 * Lets the user pick a place by panning a Baidu map under a fixed center mark, then returns that
 * place to the caller. When a pan or zoom ends, the mark's recorded window position is projected
 * to a LatLng and sent to the GeoCoder. A successful reverse-geocode result shows the address and
 * stores the address and coordinates. The confirm button sends these back with result code 222 and
 * finishes. Optional "lat"/"lng" extras start the same geocode one second after creation, and the
 * locate button centers on the device position and places a marker there.
 */
package com.zenbefen.android.factory;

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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.location.LocationUtil;
import com.zenbefen.android.factory.util.BaiduMapUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.List;

public class DiscountMapSelectLocationActivity extends BaseActivity implements OnGetGeoCoderResultListener{

	private ImageView mBackBtn;
	private ImageView mLocationBtn;
	private ImageView mCenterMark;
	private TextView mCenterText;
	private static ImageView mCenterBtn;
	private MapView mMapView;
	private BaiduMapUtils mMapUtils;
	private BaiduMap mBaiduMap;
	private BitmapDescriptor location_bd;
	/**
	 * Starting coordinates from the intent extras; they are parsed only inside the handler, which
	 * runs only when both are non-empty.
	 */
	private String lat;
	private String lng;
	/**
	 * Written only by a successful reverse geocode; the confirm button does nothing until all
	 * three are non-empty.
	 */
	private String selected_lat;
	private String selected_lng;
	private String selected_address;
	private static ProgressBar mCenterBar;
	/**
	 * Window position of the center mark's top-left corner. Both stay 0 until the first
	 * onWindowFocusChanged, so a map change before then projects the point (0,0).
	 */
	private int x,y;
	private GeoCoder mSearch = null; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_map_select_location_layout);
		getViews();
		setListeners();
		initMap();
		
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		if(!Util.isEmpty(lat)&&!Util.isEmpty(lng)){
			// The handler ignores the message code and uses the fields lat and lng directly.
			handler.sendEmptyMessageDelayed(0, 1000L);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int[] location = new int[2];
		// The position is measured again on every focus change, so the projected point follows any
		// layout change of the mark.
		mCenterMark.getLocationInWindow(location); 
		x = location[0];
		y = location[1];
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void getViews()
	{
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mLocationBtn = (ImageView) findViewById(R.id.location_btn);
		mCenterMark = (ImageView) findViewById(R.id.near_map_center_mark);
		mCenterText = (TextView) findViewById(R.id.near_map_center_text);
		mCenterBtn = (ImageView) findViewById(R.id.near_map_center_confirm_btn);
		mCenterBar = (ProgressBar) findViewById(R.id.near_map_center_prgressbar);
		mMapView = (MapView) findViewById(R.id.map);
		mMapUtils = new BaiduMapUtils(mMapView);
		mBaiduMap = mMapUtils.getBaiduMap();
		
		location_bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
		
		mSearch = GeoCoder.newInstance();
		// Reverse-geocode answers come back through onGetReverseGeoCodeResult below.
		mSearch.setOnGetGeoCodeResultListener(this);
	}
	
	private void setListeners()
	{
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
				if(!Util.isEmpty(selected_lat)&&!Util.isEmpty(selected_lng)&&!Util.isEmpty(selected_address)){
					Intent intent = new Intent();
					intent.putExtra("lat", selected_lat);
					intent.putExtra("lng", selected_lng);
					intent.putExtra("address", selected_address);
					// The caller receives lat, lng and address as strings under these keys, with
					// result code 222.
					setResult(222, intent);
					finish();
				}
			}
		});	
		
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				// The spinner stays up and confirm stays hidden until a reverse geocode succeeds;
				// a failed lookup leaves them this way.
				mCenterBar.setVisibility(View.VISIBLE);
				mCenterBtn.setVisibility(View.GONE);
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {

				// This converts the mark's recorded window point to map coordinates, so the
				// address describes what lies under the mark.
				LatLng ll = mBaiduMap.getProjection().fromScreenLocation(new Point(x, y));
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));

			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
			
			}
		});
	}
	
	private void initMap()
	{
		int count = mMapView.getChildCount();
		// The map view's built-in ZoomControls child is found by type and hidden.
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		// Zoom level 17 is applied once at start-up; later centering calls keep it.
		MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(17.0f);//设置地图显示比例
		mBaiduMap.setMapStatus(status);	
	}
	
	private void location()
	{
		LocationUtil.getLocation(this, true, new CurrentLocationListener() {
			
			@Override
			public void onReceiveLocationSuccess(String latitude, String longitude) {
				super.onReceiveLocationSuccess(latitude, longitude);
				// The fix is stored in the shared Variable fields and in preferences under
				// "latitude" and "longitude" for other screens.
				Variable.LAT = latitude;
				Variable.LNG = longitude;
				mSharedPreferenceService.put("latitude", latitude);
				mSharedPreferenceService.put("longitude", longitude);
				LatLng ll = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
				
				OverlayOptions ovp = new MarkerOptions().position(ll).icon(location_bd);
				// Each successful fix adds another marker, and earlier ones stay on the map.
				mBaiduMap.addOverlay(ovp);
			}
			
			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();
			}
			
			@Override
			public void onGetAccurateLocation(List<String> addresses, String province, String city, String district, String street) {
				super.onGetAccurateLocation(addresses, province, city, district, street);
			}
		});	
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Centering the map fires the status-change listener as well, and this call requests
			// the address directly too.
			LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onPause()
	{
		mMapView.onPause();
		super.onPause();
	}
	

	@Override
	protected void onResume()
	{
		mMapView.onResume();
		super.onResume();
	}
	

	@Override
	protected void onDestroy()
	{
		mMapView.onDestroy();
		mMapView = null;
		if (location_bd != null)
		{
			// The descriptor holds a bitmap, so it is recycled once the map is gone.
			location_bd.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure only a toast appears, and any earlier selection stays in the fields.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

        	showToast("抱歉，未能找到结果", 100);
        }else{
        	mCenterBar.setVisibility(View.GONE);
			mCenterBtn.setVisibility(View.VISIBLE);
			selected_address = result.getAddress();
			mCenterText.setText(selected_address);
			// Coordinates are stored as strings from double concatenation, e.g. 39.915 becomes
			// "39.915".
			selected_lat = result.getLocation().latitude+"";
			selected_lng = result.getLocation().longitude+"";
        }
	}

	@Override
	public void left2Right() {
		
	}
}
