/*
 * Shows a single place on a Baidu map with its name and address, all received as string extras,
 * and offers route buttons and a locate-me button. The place marker is drawn by a Handler message
 * posted 300 ms after onCreate, and only when both lat and lng are non-empty. The bus, drive and
 * walk buttons all open DiscountRouteSelectActivity with the same name and coordinates and differ
 * only in the position extra. The locate button asks LocationUtil for the device position, stores
 * it globally and in shared preferences, and adds a second marker there. The MapView receives the
 * activity's pause, resume and destroy calls, and both marker bitmaps are recycled on destroy.
 */
package com.zenbefen.android.main.detail.discount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.loc.LocationUtil;
import com.tencent.utils.Util;

import java.util.List;

public class DiscountDetailMapActivity extends BaseActivity {
	private ImageView mBackBtn;
	private ImageView mBusBtn;
	private ImageView mDriverBtn;
	private ImageView mWalkBtn;
	private ImageView mLocationBtn;
	private TextView mName;
	private TextView mAdress;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private String name;
	private String address;
	private String lat;
	private String lng;

	/**
	 * bd is the icon for the place marker and location_bd the icon for the device marker; both are
	 * created in getViews and recycled in onDestroy.
	 */
	private BitmapDescriptor bd;
	private BitmapDescriptor location_bd;

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity; any
	 * message centers the map on lat/lng and adds the place marker, and parseDouble throws
	 * NumberFormatException if the extras are not numbers.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));

			//构建MarkerOption，用于在地图上添加Marker
			OverlayOptions ovp = new MarkerOptions().position(ll).
					icon(bd);
			//在地图上添加Marker，并显示
			mBaiduMap.addOverlay(ovp);
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_detail_map_layout);

		// getViews must run first because setListeners attaches to the views and to mBaiduMap that
		// it looks up.
		getViews();
		setListeners();

		name = getIntent().getStringExtra("name");
		address = getIntent().getStringExtra("address");
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");

		// 设置名称
		if(!Util.isEmpty(name)){
			mName.setText(name);
		}else{
			mName.setVisibility(View.GONE);
		}
		// 设置地址
		if(!Util.isEmpty(address)){
			mAdress.setText(address);
		}else{
			mAdress.setVisibility(View.GONE);
		}
		// 设置搜索mark
		if(!Util.isEmpty(lat) && !Util.isEmpty(lng)){
			// Posted only when both coordinates are present, so handleMessage never parses a
			// missing value; the marker is added 300 ms later rather than directly here.
			handler.sendEmptyMessageDelayed(0, 300);
		}
	}

	private void getViews() {
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBusBtn = (ImageView) findViewById(R.id.bus_btn);
		mDriverBtn = (ImageView) findViewById(R.id.driver_btn);
		mWalkBtn = (ImageView) findViewById(R.id.walk_btn);
		mLocationBtn = (ImageView) findViewById(R.id.location_btn);
		mName = (TextView) findViewById(R.id.name);
		mAdress = (TextView) findViewById(R.id.address);
		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfigeration(
				MyLocationConfigeration.LocationMode.NORMAL,
				true,
				null));
		bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
		location_bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
	}

	private void setListeners() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		mBusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DiscountRouteSelectActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				// The three route buttons send the same extras except this one: 0 from the bus
				// button, 1 from the driver button, 2 from the walk button.
				intent.putExtra("position", 0);
				startActivity(intent);
			}
		});
		mDriverBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DiscountRouteSelectActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				intent.putExtra("position", 1);
				startActivity(intent);
			}
		});
		mWalkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DiscountRouteSelectActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				intent.putExtra("position", 2);
				startActivity(intent);
			}
		});
		mLocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				location();
			}
		});
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				//改变地图缩放级别
				MapStatusUpdate status2 = MapStatusUpdateFactory.zoomTo(15.0f);
				// The zoom is applied in the load callback, once the map reports it has loaded.
				mBaiduMap.setMapStatus(status2);
			}
		});
	}
	private void location(){
		LocationUtil.getLocation(this, true, new CurrentLocationListener() {
			@Override
			public void onReceiveLocationSuccess(String latitude, String longtitude) {
				super.onReceiveLocationSuccess(latitude, longtitude);
				// The fix is written to the global Variable fields and to shared preferences under
				// latitude and longitude before being drawn; each success adds another marker and
				// earlier ones are not removed.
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
		// The map is destroyed before the bitmaps it used are recycled, and the field is nulled
		// afterwards.
		mMapView.onDestroy();
		mMapView = null;
		if(bd!=null){
			bd.recycle();
		}
		if(location_bd!=null){
			location_bd.recycle();
		}
		super.onDestroy();
	}
	@Override
	public void left2Right() {
	}
}
