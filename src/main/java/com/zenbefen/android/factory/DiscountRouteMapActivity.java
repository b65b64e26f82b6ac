/*
 * Shows one planned route on a Baidu map, with its step list in a bottom panel that can be pulled
 * up. The bundle supplies a route bean, a travel mode (0 transit, 1 driving, 2 walking), a route
 * index, and start and end coordinates. The coordinates become PlanNodes. setData fills the step
 * list, then posts a message whose what is the mode. The handler starts the matching
 * RoutePlanSearch, and the result callback draws the route line at index as an overlay and zooms
 * to fit it. getView must run before setData because it creates the list and the search object.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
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
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DiscountRouteBean;
import com.zenbefen.android.factory.bean.DiscountStepBean;
import com.zenbefen.android.factory.util.BaiduMapUtils;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.PanelBom;

import java.util.List;

public class DiscountRouteMapActivity extends BaseSimpleActivity implements OnGetRoutePlanResultListener{
	
	private DiscountRouteBean bean;
	/**
	 * Stays -1 when the bundle has no "type", and setData then shows nothing and starts no search.
	 */
	private int type;//0:公交 1:驾车 2:步行
	/**
	 * Selects which route line of the search result is drawn. Defaults to 0 and must be below the
	 * number of route lines returned.
	 */
	private int index;
	private MapView mMapView;
	private BaiduMapUtils mMapUtils;
	private BaiduMap mBaiduMap;
	private RoutePlanSearch mSearch = null;
	private ListView mListView;
	private ImageView mArrow;
	private PanelBom mPanelBom;
	private String start_lat,start_lng,end_lat,end_lng;
	/**
	 * Each node is built only when both of its coordinates are present; if either node is null the
	 * search is skipped.
	 */
	private PlanNode sNode,eNode;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		actionBar.setActionView(R.drawable.nav_back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.getMultiColor(
				ConfigureUtils.template_map, "navBarBackground", "#ffffff"));
		actionBar.setTitleColor(ConfigureUtils.getMultiColor(
				ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff"));
		View convertView = getLayoutInflater().inflate(R.layout.rout_map_layout,  null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
		actionBar.setTitle("路线详情");
		
		getView();
		
		// bundle is the extras bundle supplied by the base activity.
		bean = (DiscountRouteBean)bundle.getSerializable("data");
		type = bundle.getInt("type",-1);
		index = bundle.getInt("index",0);
		start_lat = bundle.getString("start_lat");
		start_lng = bundle.getString("start_lng");
		end_lat = bundle.getString("end_lat");
		end_lng = bundle.getString("end_lng");
		if(!Util.isEmpty(start_lat)&&!Util.isEmpty(start_lng)){
			LatLng ll = new LatLng(Double.parseDouble(start_lat), Double.parseDouble(start_lng));
			sNode = PlanNode.withLocation(ll);
		}
		if(!Util.isEmpty(end_lat)&&!Util.isEmpty(end_lng)){
			LatLng ll = new LatLng(Double.parseDouble(end_lat), Double.parseDouble(end_lng));
			eNode = PlanNode.withLocation(ll);
		}
		setData();
	}
	
	private void getView()
	{
		mMapView = (MapView) findViewById(R.id.map);
		mMapUtils = new BaiduMapUtils(mMapView);
		mBaiduMap = mMapUtils.getBaiduMap();
		// Zoom 15 is only the starting view; zoomToSpan in a result callback replaces it.
		MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(15.0f);//设置地图显示比例
		mBaiduMap.setMapStatus(status);
		
        mSearch = RoutePlanSearch.newInstance();  
        mSearch.setOnGetRoutePlanResultListener(this); 
        
        mListView = (ListView) findViewById(R.id.route_step);
        mArrow = (ImageView) findViewById(R.id.arrow);
        mPanelBom = (PanelBom) findViewById(R.id.route_cont);
        
        // Panel sizes scale with screen width. With WIDTH 1080, height is (int)1479.6 = 1479, the
        // bar is (int)313.2 = 313, and margin_h is 1166.
        int height = (int)(Variable.WIDTH*1.37);
        int height_bar = (int)(Variable.WIDTH*0.29);
        int margin_h = height - height_bar;
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Variable.WIDTH, height);
        // The negative bottom margin pushes the panel below the screen edge so that only
        // height_bar pixels show. In the example 313 px stay visible and 1166 px are hidden, and
        // the same 1166 is given to the panel as its max height.
        params.bottomMargin = -margin_h;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPanelBom.setMaxHeight(margin_h);
        mPanelBom.setLayoutParams(params);
        
        mPanelBom.setOnPullListener(new PanelBom.OnPullListener() {
			
			// The arrow image is swapped to match the panel's state after each pull up or down.
			@Override
			public void up() {
				mArrow.setImageResource(R.drawable.buybenefits_xiangxia_jiantou_2x);
			}
			
			@Override
			public void down() {
				mArrow.setImageResource(R.drawable.buybenefits_xianluxiangqing_jiantou);
			}
		});
	}
	
	private void setData()
	{
		if(bean==null||type==-1){
			return;
		}
		List<DiscountStepBean> list = bean.getSteps();
		adapter = new MyAdapter(type, list);
		mListView.setAdapter(adapter);
		
		// The step list still shows when coordinates are missing; only the map route is skipped.
		if(sNode==null||eNode==null){
			return;
		}
		
		// The mode is sent as the message code, so the handler's switch chooses the search kind.
		handler.sendEmptyMessage(type);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A transit search also needs a city, taken from Variable.CITY_NAME; the driving
				// and walking searches use only the two nodes.
				mSearch.transitSearch((new TransitRoutePlanOption()).from(sNode).city(Variable.CITY_NAME).to(eNode));	
				break;
			case 1:
				mSearch.drivingSearch(new DrivingRoutePlanOption().from(sNode).to(eNode));
				break;
			case 2:
				mSearch.walkingSearch(new WalkingRoutePlanOption().from(sNode).to(eNode));
				break;
			// Any other mode value starts no search, so no callback and no overlay follow.
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result or any error code gives a toast and leaves the map without an overlay.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

        	showToast("抱歉，未找到结果", 100);
        	return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
           DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
           // The overlay handles clicks on the markers it adds.
           mBaiduMap.setOnMarkerClickListener(overlay);
           // The bundle's index picks the route line, so the drawn route matches the step list the
           // caller chose.
           overlay.setData(result.getRouteLines().get(index));
           overlay.addToMap();
           // The camera is fitted to the whole route, replacing the starting zoom.
           overlay.zoomToSpan();
        }
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

        	showToast("抱歉，未找到结果", 100);
        	return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
           TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);
           mBaiduMap.setOnMarkerClickListener(overlay);
           overlay.setData(result.getRouteLines().get(index));
           overlay.addToMap();
           overlay.zoomToSpan();
        }
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

        	showToast("抱歉，未找到结果", 100);
        	return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
           WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
           mBaiduMap.setOnMarkerClickListener(overlay);
           overlay.setData(result.getRouteLines().get(index));
           overlay.addToMap();
           overlay.zoomToSpan();
        }
	}
	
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
		// The search object is released here, after the map, so no result arrives for a destroyed
		// screen.
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void left2Right() {
		
	}
	
	/**
	 * Builds one row per step. The icon depends on the screen's mode and, for transit, on each
	 * step's own type. The last row always shows the arrival icon and hides the connector line.
	 */
	private class MyAdapter extends BaseAdapter{
		
		private int type;
		private List<DiscountStepBean> list;
		
		public MyAdapter(int type,List<DiscountStepBean> list) {
			this.type = type;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A bean with no steps gives an empty list instead of an error.
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates its views once and keeps them in a ViewHolder tag; recycled rows
			// reuse that holder.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.discount_route_map_list_item, null);
				
				holder.mark = (ImageView) convertView.findViewById(R.id.item_mark);
				holder.line = (ImageView) convertView.findViewById(R.id.item_line);
				holder.route = (TextView) convertView.findViewById(R.id.item_route);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			DiscountStepBean step = list.get(position);
			if(type==0){//公交
				// Step types 0, 1 and 2 each get their own drawable, and any other value falls
				// back to the plain dot.
				if(step.getType() == 0){
					holder.mark.setImageResource(R.drawable.buybenefits_xianluxiangqing_buxing);
				}else if(1 == step.getType()){
					holder.mark.setImageResource(R.drawable.buybenefits_xianluxiangqing_gongjiao);
				}else if(2 == step.getType()){
					holder.mark.setImageResource(R.drawable.buybenefits_xianluxiangqing_ditie);
				}else{
					holder.mark.setImageResource(R.drawable.buybenefits_tuikuan_dot);
				}
				
				// The last row's arrival icon overrides the type icon. Other rows set the line
				// visible again, because a recycled view may have hidden it as a former last row.
				if(position==list.size()-1){
					holder.mark.setImageResource(R.drawable.buybenefits_xianluxiangqing_daoda);
					holder.line.setVisibility(View.GONE);
				}else{
					holder.line.setVisibility(View.VISIBLE);
				}
				
				holder.route.setText(step.getInstructions());
			}else if(type==1){//驾车
				// Driving and walking rows render alike: a dot, the arrival icon on the last row,
				// and the step's instruction text.
				holder.mark.setImageResource(R.drawable.buybenefits_tuikuan_dot);
				
				if(position==list.size()-1){
					holder.mark.setImageResource(R.drawable.buybenefits_xianluxiangqing_daoda);
					holder.line.setVisibility(View.GONE);
				}else{
					holder.line.setVisibility(View.VISIBLE);
				}
				
				holder.route.setText(step.getInstructions());
			}else if(type==2){//步行
				holder.mark.setImageResource(R.drawable.buybenefits_tuikuan_dot);
				
				if(position==list.size()-1){
					holder.mark.setImageResource(R.drawable.buybenefits_xianluxiangqing_daoda);
					holder.line.setVisibility(View.GONE);
				}else{
					holder.line.setVisibility(View.VISIBLE);
				}
				
				holder.route.setText(step.getInstructions());
			}
			return convertView;
		}
		
	}
	
	/**
	 * Static holder for a row's three views, stored as the row view's tag to avoid repeated
	 * findViewById.
	 */
	static class ViewHolder{
		ImageView mark;
		ImageView line;
		TextView route;
	}
}
