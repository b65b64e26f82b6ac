/*
 * Shows one planned route between two coordinates on a Baidu map, with a pull-up panel that lists
 * the route's steps. onCreate reads the route bean, a mode code, a route index and the start and
 * end coordinates from the intent. setData binds the steps to the list and, when both endpoints
 * exist, posts the mode code to the handler, which starts the matching RoutePlanSearch query. The
 * search replies through the listener callbacks, which draw the route line at the stored index as
 * an overlay and zoom to it.
 */
package com.zenbefen.android.main.detail.discount;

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
import com.baidu.mapapi.overlayutil.DrivingRouteOvelray;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DiscountRouteBean;
import com.zenbefen.android.main.bean.DiscountStepBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.PanelBom;

import java.util.List;

public class DiscountRouteMapActivity extends BaseSimpleActivity implements
		OnGetRoutePlanResultListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private RoutePlanSearch mSearch = null;
	private DiscountRouteBean bean;
	/**
	 * Mode code from the intent, or -1 if it is missing; -1 makes setData skip both the list and
	 * the search. Codes 0, 1 and 2 select transit, driving and walking in the adapter and in the
	 * handler.
	 */
	private int type;
	/**
	 * Which route line of the search result to draw, defaulting to 0; it must be below the
	 * result's route line count or get() throws.
	 */
	private int index;
	/**
	 * Coordinates arrive as decimal strings and are parsed with Double.parseDouble, so a
	 * non-numeric value throws NumberFormatException in onCreate.
	 */
	private String start_lat;
	private String start_lng;
	private String end_lat;
	private String end_lng;
	private ListView mListView;
	private ImageView mArrow;
	/**
	 * Each node stays null unless both its latitude and longitude are non-empty; if either node is
	 * null, no search is started.
	 */
	private PlanNode sNode;
	private PlanNode eNode;
	private PanelBom mPanelBom;

	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

		View convertView = getLayoutInflater().inflate(
				R.layout.rout_map_layout, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		actionBar.setTitle("路线详情");

		// Must run before setData, which uses mListView, and before the handler fires, because the
		// handler uses mSearch.
		getView();// 获取视图

		bean = (DiscountRouteBean) getIntent().getSerializableExtra("data");
		type = getIntent().getIntExtra("type", -1);
		index = getIntent().getIntExtra("index", 0);
		start_lat = getIntent().getStringExtra("start_lat");
		start_lng = getIntent().getStringExtra("start_lng");
		end_lat = getIntent().getStringExtra("end_lat");
		end_lng = getIntent().getStringExtra("end_lng");

		if (!Util.isEmpty(start_lat) && !Util.isEmpty(start_lng)) {
			LatLng ll = new LatLng(Double.parseDouble(start_lat),
					Double.parseDouble(start_lng));
			sNode = PlanNode.withLocation(ll);
		}

		if (!Util.isEmpty(end_lat) && !Util.isEmpty(end_lng)) {
			LatLng ll = new LatLng(Double.parseDouble(end_lat),
					Double.parseDouble(end_lng));
			eNode = PlanNode.withLocation(ll);
		}

		setData();
	}

	/**
	 * 获取视图
	 */
	private void getView() {
		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();

		// Starting zoom only; once a route is drawn, zoomToSpan replaces it.
		MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(15);
		mBaiduMap.setMapStatus(status);

		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		mListView = (ListView) findViewById(R.id.route_step);
		mArrow = (ImageView) findViewById(R.id.arrow);

		mPanelBom = (PanelBom) findViewById(R.id.route_cont);

		// Sizes the panel from screen width: with WIDTH 1000, top is 1370, bom is 290 and top_max
		// is 1080. The bottom margin of -1080 pushes the 1370-px panel below the screen edge,
		// leaving 290 px visible.
		int top = (int) (Variable.WIDTH * 1.37);
		int bom = (int) (Variable.WIDTH * 0.29);
		int top_max = top - bom;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Variable.WIDTH, top);
		params.bottomMargin = -top_max;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mPanelBom.setMaxHeight(top_max);
		mPanelBom.setLayoutParams(params);

		// Swaps the arrow image when the panel is pulled up or down.
		mPanelBom.setOnPullListener(new PanelBom.OnPullListener() {

			@Override
			public void up() {
				mArrow.setImageResource(R.drawable.xiangxia_jiantou_2x);
			}

			@Override
			public void down() {
				mArrow.setImageResource(R.drawable.xianluxiangqing_jiantou);
			}
		});
	}

	private void setData() {
		if (bean != null && type != -1) {
			List<DiscountStepBean> list = bean.getSteps();

			adapter = new MyAdapter(type, list);
			mListView.setAdapter(adapter);

			if (sNode != null && eNode != null) {
				// The query is not run here; a message whose what equals the mode code is queued,
				// and the handler starts the search after onCreate returns.
				handler.sendEmptyMessage(type);
			}
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result or any error code shows a toast and draws nothing.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到结果");
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			DrivingRouteOvelray overlay = new DrivingRouteOvelray(mBaiduMap);
			// Marker taps on the map go to the newest overlay; each callback adds a new overlay
			// without removing earlier ones.
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(index));
			overlay.addToMap();
			overlay.zoomToSpan();
		}

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// Same handling as the driving callback, but draws a transit overlay.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到结果");
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(index));
			overlay.addToMap();
			overlay.zoomToSpan();
		}

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Same handling as the driving callback, but draws a walking overlay.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到结果");
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(index));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	/**
	 * MapView has to receive the activity's pause and resume calls to stop and restart its
	 * rendering.
	 */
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
		// Releases the map and the search object; after destroy the search listener is not used
		// again.
		mMapView.onDestroy();
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void left2Right() {

	}

	/**
	 * Renders one row per step: an icon for the step, a connector line to the next row, and the
	 * instruction text.
	 */
	private class MyAdapter extends BaseAdapter {
		private int type;
		private List<DiscountStepBean> list;

		public MyAdapter(int type, List<DiscountStepBean> list) {
			this.type = type;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null step list yields an empty list instead of a NullPointerException.
			return null == list ? 0 : list.size();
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
			ViewHolder holder;
			// Rows are recycled, so every branch below sets the icon and the line visibility
			// again, which stops state from a reused row showing up.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.discount_route_map_list_item, null);
				holder.mark = (ImageView) convertView
						.findViewById(R.id.item_mark);
				holder.line = (ImageView) convertView
						.findViewById(R.id.item_line);
				holder.route = (TextView) convertView
						.findViewById(R.id.item_route);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DiscountStepBean step = list.get(position);

			// In transit mode the icon follows the step type: 0 walking, 1 bus, 2 subway, anything
			// else a plain dot.
			if (type == 0) {
				// 公交
				if (step.getType() == 0) {
					// 步行
					holder.mark.setImageResource(R.drawable.xianluxiangqing_buxing);
				} else if (1 == step.getType()) {
					// 公交
					holder.mark.setImageResource(R.drawable.xianluxiangqing_gongjiao);
				} else if (2 == step.getType()) {
					// 地铁
					holder.mark.setImageResource(R.drawable.xianluxiangqing_ditie);
				} else {
					holder.mark.setImageResource(R.drawable.tuikuan_dot);
				}

				// The last row gets the arrival icon over the type icon and hides its connector;
				// with 5 steps this happens at position 4.
				if (position == list.size() - 1) {
					holder.mark
							.setImageResource(R.drawable.xianluxiangqing_daoda);
					holder.line.setVisibility(View.GONE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}

				holder.route.setText(step.getInstructions());
			} else if (type == 1) {
				// 驾车
				holder.mark.setImageResource(R.drawable.tuikuan_dot);

				if (position == list.size() - 1) {
					holder.mark
							.setImageResource(R.drawable.xianluxiangqing_daoda);
					holder.line.setVisibility(View.GONE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}

				holder.route.setText(step.getInstructions());
			} else if (type == 2) {
				// 步行
				holder.mark.setImageResource(R.drawable.tuikuan_dot);

				if (position == list.size() - 1) {
					holder.mark
							.setImageResource(R.drawable.xianluxiangqing_daoda);
					holder.line.setVisibility(View.GONE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}

				holder.route.setText(step.getInstructions());
			}

			return convertView;
		}

	}

	/**
	 * Holds a row's three child views in the row's tag so getView skips findViewById on reuse.
	 */
	static class ViewHolder {
		ImageView mark;
		ImageView line;
		TextView route;
	}

	/**
	 * Maps the message code to a query: 0 is transit, which also needs the city name from
	 * Variable.CITY_NAME; 1 is driving; 2 is walking. Other codes start nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mSearch.transitSearch(new TransitRoutePlanOption().from(sNode)
						.city(Variable.CITY_NAME).to(eNode));
				break;
			case 1:
				mSearch.drivingSearch(new DrivingRoutePlanOption().from(sNode)
						.to(eNode));
				break;
			case 2:
				mSearch.walkingSearch(new WalkingRoutePlanOption().from(sNode)
						.to(eNode));
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

}
