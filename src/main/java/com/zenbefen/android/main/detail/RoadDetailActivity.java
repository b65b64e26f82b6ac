/*
 * Shows one road-condition report as text, an optional image and a marker on a Baidu map. The
 * report comes from the serialized RoadBean extra "data" when present; otherwise it is fetched by
 * id from the module's road_detail API, and the first parsed bean is used. Both paths end in
 * initData. initData fills the views at once but defers the marker to a map-loaded callback. The
 * lifecycle overrides forward to the MapView, and a text toggle switches the live traffic layer
 * and its legend together.
 */
package com.zenbefen.android.main.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.RoadBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 路况详情
 */
public class RoadDetailActivity extends BaseSimpleActivity {

	private TextView addressTextView;
	private TextView contextView;// 内容
	private TextView tagBtn;// 标签
	private ImageView msgImg;// 图片
	private TextView timeText;// 时间

	/**
	 * Report on screen, taken from the intent extra or from the first item of the fetched list;
	 * read by initData and by its map callback.
	 */
	private RoadBean bean;

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private TextView openRoadTextView;
	private LinearLayout openRoadLayout;

	/**
	 * Road id from the intent, sent as the road_id query parameter; only used when no bean extra
	 * was passed.
	 */
	private String id;

	/**
	 * Supplies the nav bar color in init and the sign used to build the API name in loadData, so
	 * loadData needs it non-null.
	 */
	private ModuleData moduleData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout mContentView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.road_detail_layout, null);
		moduleData = (ModuleData) getIntent().getSerializableExtra(Variable.MODULE_DATE);
		id = getIntent().getStringExtra("id");
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		mMapView = (MapView) mContentView.findViewById(R.id.road_bmapsView);
		mBaiduMap = mMapView.getMap();
		RelativeLayout roadItemView = (RelativeLayout) mContentView.findViewById(R.id.road_list_item_layout);
		// Drops the item background and divider so the embedded list-item layout stands alone as a
		// detail card.
		roadItemView.setBackgroundResource(0);
		mContentView.findViewById(R.id.road_item_line).setVisibility(View.GONE);
		contextView = (TextView) mContentView.findViewById(R.id.road_list_item_content_tv);
		tagBtn = (TextView) mContentView.findViewById(R.id.road_list_item_sortname_tv);
		msgImg = (ImageView) mContentView.findViewById(R.id.road_list_item_pic_img);
		timeText = (TextView) mContentView.findViewById(R.id.road_list_item_createtime_tv);
		addressTextView = (TextView) mContentView.findViewById(R.id.road_list_item_address_tv);
		openRoadTextView = (TextView) mContentView.findViewById(R.id.openordowntv);
		openRoadLayout = (LinearLayout) mContentView.findViewById(R.id.now_road_layout);
		setContentView(mContentView, false);
		init();
		// Posted so the scan of the map's child views runs after onCreate has returned, not during
		// layout inflation.
		new Handler().post(new Runnable() {
			public void run() {
				initMap();
			}
		});
		setListener();
		bean = (RoadBean) getIntent().getSerializableExtra("data");
		// A missing extra triggers a network load whose success path calls initData; otherwise the
		// views are filled at once.
		if (bean == null) {
			loadData();
		} else {
			initData();
		}
	}

	private void init() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.setTitle("路况详情");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	protected void setListener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});

		openRoadTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isShown is true only when the layout and all its ancestors are visible, so
				// label, legend and traffic layer always flip as one unit.
				if (!openRoadLayout.isShown()) {
					openRoadTextView.setText("关闭实时路况");
					openRoadLayout.setVisibility(View.VISIBLE);
					mBaiduMap.setTrafficEnabled(true); // 开启交通图
				} else {
					openRoadTextView.setText("打开实时路况");
					openRoadLayout.setVisibility(View.GONE);
					mBaiduMap.setTrafficEnabled(false); // 关闭交通图
				}
			}
		});
	}

	private void initMap() {
		// Hides the map's built-in zoom controls by finding them among the MapView's direct
		// children.
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}

		// Maximum first, minimum second: zoom stays between level 15 and 19.
		mBaiduMap.setMaxAndMinZoomLevel(19, 15);
	}

	private void initData() {
		if (bean != null) {
			// The marker waits until the map has loaded. The coordinates are strings, so a null or
			// non-numeric latitude or longitude throws in parseDouble, which is swallowed, leaving
			// no marker and no recentering.
			mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {
					try {
						LatLng ll = new LatLng(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean
								.getLongitude()));
						OverlayOptions oo = new MarkerOptions().position(ll).icon(getIcon(bean.getSort_name()));
						mBaiduMap.addOverlay(oo);
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
						mBaiduMap.animateMapStatus(u);
					} catch (Exception e) {
					}
				}
			});
			tagBtn.setText(bean.getSort_name());
			// getColor must be a string Color.parseColor accepts, such as #RRGGBB; any other value
			// throws here.
			tagBtn.setBackgroundColor(Color.parseColor(bean.getColor()));
			// updateTime is in seconds and convertTime receives milliseconds, so "120" becomes
			// 120000.
			timeText.setText(Util.convertTime(Long.parseLong(bean.getUpdateTime()) * 1000));
			contextView.setText(bean.getContent());
			if (!TextUtils.isEmpty(bean.getAddress())) {
				addressTextView.setText(bean.getAddress());
			}

			if (bean.getImgURI() != null) {
				msgImg.setVisibility(View.VISIBLE);
				// Half of Variable.WIDTH wide and 0.42 of it high; with WIDTH 1080 that is 540 by
				// 453 (453.6 truncated). The same size is requested from the image URL helper.
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int) (Variable.WIDTH * 0.5),
						(int) (Variable.WIDTH * 0.42));
				msgImg.setLayoutParams(ll);
				msgImg.setTag(bean.getImgURI());
				loader.displayImage(
						Util.getImageUrlByWidthHeight(bean.getImgURI(), (int) (Variable.WIDTH * 0.5),
								(int) (Variable.WIDTH * 0.42)), msgImg);
			} else {
				msgImg.setVisibility(View.INVISIBLE);
			}
		}

	}

	private void loadData() {
		// The API name is "moduleapi_" plus the module sign, with the road id appended as an extra
		// query parameter.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "road_detail", "")
				+ "&road_id=" + id;
		// Offline, the failure layout is shown directly; tapping it calls loadData again.
		if (!Util.isConnected()) {
			mRequestLayout.setVisibility(View.GONE);
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		} else {
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					mRequestLayout.setVisibility(View.VISIBLE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(String json, String strMsg) {
					if (TextUtils.isEmpty(json)) {
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
					} else {
						ArrayList<RoadBean> list = JsonUtil.getRoadBeanList(json);
						// Only the first bean is used. An empty list counts as a failure, and
						// content_layout is made visible only on this success path.
						if (list.size() > 0) {
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.GONE);
							RoadDetailActivity.this.findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
							bean = list.get(0);
							initData();
						} else {
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
					super.onFailure(t, strMsg, url);
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}

			});
		}
	}

	/**
	 * Maps the report's sort name to a marker icon; any unknown or null tag falls back to the
	 * accident icon.
	 */
	private BitmapDescriptor getIcon(String tag) {
		if ("事故".equals(tag)) {
			return BitmapDescriptorFactory.fromResource(R.drawable.road_accident);
		} else if ("拥堵".equals(tag)) {
			return BitmapDescriptorFactory.fromResource(R.drawable.road_congestion);
		} else if ("施工".equals(tag)) {
			return BitmapDescriptorFactory.fromResource(R.drawable.road_build);
		} else if ("管制".equals(tag)) {
			return BitmapDescriptorFactory.fromResource(R.drawable.road_control);
		} else if ("其他".equals(tag)) {
			return BitmapDescriptorFactory.fromResource(R.drawable.road_other);
		}
		return BitmapDescriptorFactory.fromResource(R.drawable.road_accident);
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			mMapView.onDestroy(); // 销毁地图
			// Nulling the field makes the null checks in onResume and onPause skip a destroyed
			// map.
			mMapView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

}
