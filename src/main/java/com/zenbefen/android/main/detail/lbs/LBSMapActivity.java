/*
 * Shows the items passed in the "data" extra as numbered markers on a Baidu map, with a bottom
 * panel for the selected item's title and address and buttons that open its detail or navigation
 * screen. onCreate builds the action bar and views, reads the extras, and fills the panel from
 * item 0. The markers are built later, in setOverlays on window focus changes. A marker's z-index
 * is its list position: tapping one lets updateMarker highlight it and getData copy its id, name
 * and coordinates into the fields the two buttons read. The MapView's lifecycle follows the
 * activity's.
 */
package com.zenbefen.android.main.detail.lbs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.LBSSortBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.loc.LocationUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;

import java.util.ArrayList;
import java.util.List;

public class LBSMapActivity extends BaseSimpleActivity {

    private TextView mName,mAddress,mCommentImg;
    private MapView mMapView;
    private ImageView mapZoomDown, mapZoomUp,mLocationBtn;
    private LinearLayout mDetailBtn,mBottomLayout,mNavBtn;
    private Animation anim_bottom_in,anim_bottom_out;

    private BaiduMap mBaiduMap;
    private ArrayList<LBSSortBean> items;
    /**
     * Values of the currently selected item, written by getData and read by the detail and
     * navigation click handlers; they stay empty strings until an item is loaded.
     */
    private String title = "",id = "",name = "",lat = "",lng = "";
    /**
     * Icon for the user's own position marker, loaded once in getViews and recycled in onDestroy.
     */
    private BitmapDescriptor bd;
    /**
     * Position of item 0, on which the map is centred after the markers are added.
     */
    private LatLng firstll;
    /**
     * Inflated marker views, kept in the same order as markers so that index i in both lists is
     * list item i and zIndex i.
     */
    private List<View> views = new ArrayList<>();
    private List<Marker> markers = new ArrayList<>();
    private List<BitmapDescriptor> bds = new ArrayList<>();


    /**
     * Id under which the text button is added as the action bar's custom menu.
     */
    private final int MENU_RIGHT = 3;
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        mCommentImg = new TextView(this);
        mCommentImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mCommentImg.setText("列表查看");
        int normal = Color.parseColor("#ffffff");
		int checked = Color.parseColor("#eeeeee");
		// The pressed colour comes first because a ColorStateList uses the first state set that
		// matches; the empty set matches every state and so gives the default white.
		int[] colors = new int[] { checked, normal };
		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_pressed };
		states[1] = new int[] {};
		ColorStateList selector = new ColorStateList(states, colors);
		mCommentImg.setTextColor(selector);
        mCommentImg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mCommentImg.setPadding(Util.toDip(15), 0, Util.toDip(15), 0);
        mCommentImg.setGravity(Gravity.CENTER);
        mCommentImg.setBackgroundResource(0);
        // Tapping this text button only finishes the activity, as set in setListeners.
        actionBar.addCustomerMenu(MENU_RIGHT, mCommentImg);
        View convertView = getLayoutInflater().inflate(R.layout.lbs_map, null);
        setContentView(convertView);
        convertView.setBackgroundColor(ConfigureUtils.globalBackground);
        getViews();
        setListeners();
        initMap();
        // The extras are read after the views exist, because getData writes into the text views.
        title = getIntent().getStringExtra("title");
		items = getIntent().getParcelableArrayListExtra("data");
		actionBar.setTitle(title);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
        // Fills the panel with item 0, the same item setOverlays draws highlighted.
        getData(0);
    }



    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setOverlays();
	}

	public void getViews(){
        mName = (TextView) findViewById(R.id.lbs_map_name);
        mAddress = (TextView) findViewById(R.id.lbs_map_address);
        mDetailBtn = (LinearLayout) findViewById(R.id.lbs_map_detail_btn);
        mNavBtn = (LinearLayout) findViewById(R.id.lbs_map_nav_btn);
        mapZoomDown = (ImageView) findViewById(R.id.map_zoomdown);
        mapZoomUp = (ImageView) findViewById(R.id.map_zoomup);
        mLocationBtn = (ImageView) findViewById(R.id.lbs_map_location_btn);
        mBottomLayout = (LinearLayout) findViewById(R.id.lbs_map_bottom_layout);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Loaded before setListeners and location can use it.
        bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
        anim_bottom_in = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
        anim_bottom_out = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
    }


    public void setListeners() {
        mapZoomDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Zoom steps stay inside the 8 to 15 range set in initMap.
                MapStatusUpdate status = MapStatusUpdateFactory.zoomOut();
                mBaiduMap.setMapStatus(status);
            }
        });
        mapZoomUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MapStatusUpdate status = MapStatusUpdateFactory.zoomIn();
                mBaiduMap.setMapStatus(status);
            }
        });
        mDetailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LBSMapActivity.this,LBSDetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
        mNavBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LBSMapActivity.this,LBSNavActivity.class);
                intent.putExtra("lng", lng);
                intent.putExtra("lat", lat);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });
        mCommentImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLocationBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                location();
            }
        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker arg0) {
				// setOverlays stores each item's list position as the marker's z-index, so it
				// serves as the index into items and views; returning true marks the tap as
				// handled.
				int index = arg0.getZIndex();
				updateMarker(index);
				getData(index);
				return true;
			}
		});

    }
	
	

	private void location() {
		// On success the coordinates are stored in Variable and in preferences, the map pans with
		// animation, and another marker with bd is added. Each success adds one more marker, until
		// setOverlays clears the map. Double.parseDouble throws on a non-numeric string.
		LocationUtil.getLocation(this, true, new CurrentLocationListener() {
			@Override
			public void onReceiveLocationSuccess(String latitude, String longitude) {
				super.onReceiveLocationSuccess(latitude, longitude);
				Variable.LAT = latitude;
				Variable.LNG = longitude;
				mSharedPreferenceService.put("latitude", latitude);
				mSharedPreferenceService.put("longitude", longitude);
				LatLng ll = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
				OverlayOptions ovp = new MarkerOptions().position(ll).icon(bd);
				mBaiduMap.addOverlay(ovp);
		}

			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();}
			@Override
			public void onGetAccurateLocation(List<String> addresses, String cityName) {}
        });
    }
	
	/**
	 * Does nothing when items is null or empty; otherwise index must be a valid position, or
	 * items.get throws. When the title is empty, name keeps its earlier value.
	 */
	private void getData(int index){
		if (items != null && items.size() > 0) {
			LBSSortBean bean = items.get(index);
			if (!Util.isEmpty(bean.getTitle())) {
				mName.setVisibility(View.VISIBLE);
				mName.setText(bean.getTitle());
				name = bean.getTitle();
			} else {
				mName.setVisibility(View.GONE);
			}
			if (!Util.isEmpty(bean.getAddress())) {
				mAddress.setVisibility(View.VISIBLE);
				mAddress.setText(bean.getAddress());
			} else {
				mAddress.setVisibility(View.GONE);
			}
			id = bean.getId();
			lng = bean.getBaidu_longitude();
			lat = bean.getBaidu_latitude();
			
		}
	}
	
	/**
	 * Leaves the map as it is when there are no items. Otherwise it clears the map and the lists
	 * first, so repeated focus changes do not stack duplicate markers.
	 */
	private void setOverlays(){
        if (items == null || items.size() <= 0) {
        	return;
        }
    	// Every marker view is sized 35 by 46 dp before being turned into a bitmap.
    	android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Util.dip2px(mContext, 35), Util.dip2px(mContext, 46));
    	//清除地图上的点和引用
    	views.clear();
    	markers.clear();
    	bds.clear();
    	mBaiduMap.clear();
    	int size = items.size();
    	for (int i = 0; i < size; i++) {
			View view = getLayoutInflater().inflate(R.layout.lbs_map_overlay,null);
			view.setLayoutParams(params);
			TextView index = (TextView) view.findViewById(R.id.overlay_index);
			ImageView img = (ImageView) view.findViewById(R.id.overlay_img);
			// Labels are one-based, so item 0 shows "1".
			index.setText((i+1)+"");
			if(i == 0){
				//selected style
				img.setImageResource(R.drawable.lbs_icon_poi_hl_2x);
			}else{
				//default style
				img.setImageResource(R.drawable.lbs_icon_poi_2x);
			}
			views.add(view);
			// fromView takes a bitmap snapshot of the view, so later changes to the view do not
			// reach the marker without a new setIcon.
			BitmapDescriptor bd = BitmapDescriptorFactory.fromView(view);
			LBSSortBean bean = items.get(i);
			Bundle bundle = new Bundle();
			// The item travels with the marker as its extra info under "data".
			bundle.putParcelable("data", bean);
			LatLng ll = new LatLng(Double.parseDouble(bean.getBaidu_latitude()), Double.parseDouble(bean.getBaidu_longitude()));
			// zIndex(i) is what the marker click handler reads back as the item index.
			OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).extraInfo(bundle).zIndex(i);
			Marker marker = (Marker) mBaiduMap.addOverlay(oo);
			markers.add(marker);
			if (i == 0 && ll != null) {
				firstll = ll;
			}
		}
    	//显示第一个点（添加完点之后地图中心定位到第一个点）
    	if (firstll != null) {
    		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(firstll);
            mBaiduMap.setMapStatus(u);
		}
	}
	
	/**
	 * Redraws the icon of every marker: for index 2, the third marker, labelled "3", gets the
	 * highlighted image and all others the default. Each view is changed, snapshotted again with
	 * fromView, and set on the marker in the same position. index must be below views.size() for
	 * any marker to be highlighted.
	 */
	private void updateMarker(int index){
		Log.d("wuxi", "index = "+index);
		int size = views.size();
		for (int i = 0; i < size; i++) {
			View view = views.get(i);
			ImageView img = (ImageView) view.findViewById(R.id.overlay_img);
			TextView text = (TextView) view.findViewById(R.id.overlay_index);
			text.setText((i+1)+"");
			if(i==index){
				//selected style
				img.setImageResource(R.drawable.lbs_icon_poi_hl_2x);
			}else{
				//default style
				img.setImageResource(R.drawable.lbs_icon_poi_2x);
			}
			BitmapDescriptor bd = BitmapDescriptorFactory.fromView(view);
			markers.get(i).setIcon(bd);
		}
	}
	
	
	
	

    /**
     * 对地图进行相关的参数设置
     */
    private void initMap() {
        // Hides the MapView's built-in ZoomControls, which are found among its direct children,
        // because the layout has its own zoom buttons.
        int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        // Limits zoom to levels 8 through 15, which also bounds the zoom buttons.
        mBaiduMap.setMaxAndMinZoomLevel(15f, 8f);
    }
    
    private void show(){
    	// Acts only when the panel is hidden, so calling it again does not restart the slide-in
    	// animation.
    	if (mBottomLayout.getVisibility() == View.INVISIBLE) {
			mBottomLayout.setVisibility(View.VISIBLE);
			mBottomLayout.setAnimation(anim_bottom_in);
		}
    }
    
    private void hide(){
    	// Acts only when the panel is visible, so the slide-out animation runs once.
    	if (mBottomLayout.getVisibility() == View.VISIBLE) {
			mBottomLayout.setVisibility(View.INVISIBLE);
			mBottomLayout.setAnimation(anim_bottom_out);
		}
    }

    @Override
    protected void onPause() {
        // The MapView is given each activity lifecycle event.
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
        super.onDestroy();
        //清除引用
        try {
			// Any exception while recycling is ignored so that destruction continues.
			for(BitmapDescriptor bd : bds){
				if (bd != null) {
					bd.recycle();
				}
			}
		} catch (Exception e) {
		}
		if (bd != null) {
			bd.recycle();
		}
    }

    

	/**
	 * Overrides the base class callback with an empty body.
	 */
	@Override
	public void left2Right() {
		
	}

}
