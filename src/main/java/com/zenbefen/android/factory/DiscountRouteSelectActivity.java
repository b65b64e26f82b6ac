/*
 * Plans a transit, driving or walking route between the user's position (or a point picked on a
 * map) and a destination passed in through the bundle's name, lat and lng, then lists the
 * alternatives. Location fixes from location() and picks returned to onActivityResult set sNode,
 * and the destination sets eNode. Whenever both exist, a search for the checked mode goes to the
 * Baidu RoutePlanSearch, whose three result callbacks turn each route line into a
 * DiscountRouteBean and hand the list to MyAdapter with a mode code. The isReverse flag sets the
 * direction of every search and which text field shows which end, and the exchange icon flips it.
 * Tapping a row forwards the chosen bean, its mode, its index and both endpoints to the route map
 * screen.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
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
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DiscountRouteBean;
import com.zenbefen.android.factory.bean.DiscountStepBean;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.location.LocationUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.MMProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself with mSearch in onCreate, so the onGet...Result methods below run for every
 * search this screen sends.
 */
@SuppressLint("InflateParams") public class DiscountRouteSelectActivity extends BaseSimpleActivity
		implements  OnGetRoutePlanResultListener{
	/**
	 * Layout params for circle_icon and location_icon, rebuilt on every swap so the two icons
	 * trade size and margins when the direction flips.
	 */
	@SuppressWarnings("deprecation") private android.widget.RelativeLayout.LayoutParams params1;
	@SuppressWarnings("deprecation") private android.widget.RelativeLayout.LayoutParams params2;
	/**
	 * Destination coordinates from the bundle, kept as strings. Both must be non-empty for eNode
	 * to be built and for them to be forwarded on row taps.
	 */
	private String lat = "";
	private String lng = "";
	private String name = "";
	/**
	 * Coordinates of the start point, filled by a location fix or a map pick. They are also passed
	 * back to the map picker as its initial point.
	 */
	private String selected_lat = "";
	private String selected_lng = "";
	private int position = 0; // 路线方式：0 公交，1 驾车，2步行
	/**
	 * When false, searches run from sNode to eNode and my_location shows the start. When true,
	 * searches run from eNode to sNode and target_location takes over the user's side.
	 */
	private boolean isReverse = false;			//是否反向
	/**
	 * sNode is the user's point and eNode the destination. Every search below is sent only when
	 * both are non-null.
	 */
	private PlanNode sNode, eNode;
	/**
	 * Last converted results per mode. Each successful callback replaces its list whole.
	 */
	private List<DiscountRouteBean> driver_route;
	private List<DiscountRouteBean> walking_route;
	private List<DiscountRouteBean> transit_route;

	private Animation anim_bottom_in, anim_bottom_out;

	@InjectByName private RadioGroup radio_group;
	@InjectByName private RadioButton bus_btn;
	@InjectByName private RadioButton driver_btn;
	@InjectByName private RadioButton walk_btn;
	@InjectByName private FrameLayout bus_btn_selected;
	@InjectByName private FrameLayout driver_btn_selected;
	@InjectByName private FrameLayout walk_btn_selected;

	@InjectByName private ListView list_view;
	@InjectByName private TextView my_location;
	@InjectByName private TextView target_location;
	@InjectByName private RelativeLayout selectro_layout;
	@InjectByName private TextView selector_my_location_btn;
	@InjectByName private TextView selector_select_location_btn;
	@InjectByName private TextView selector_cancel_btn;
	@InjectByName private ImageView exchange_icon;		//路线交替图标
	@InjectByName private ImageView circle_icon;			//路线"我的位置"左侧小圆圈
	@InjectByName private ImageView location_icon;		//路线的目标位置图标

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the position lookup first. Its success callback builds sNode and sends a search
		// once eNode exists and a mode is checked.
		this.location();
		anim_bottom_in = AnimationUtils.loadAnimation(DiscountRouteSelectActivity.this, R.anim.anim_bottom_in);
		anim_bottom_out = AnimationUtils.loadAnimation(DiscountRouteSelectActivity.this, R.anim.anim_bottom_out);
		
		// The search object must exist before any location or radio callback reaches it.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		actionBar.setActionView(R.drawable.nav_back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "navBarBackground", "#ffffff"));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff"));
        View convertView = getLayoutInflater().inflate(R.layout.discount_route_select_layout, null);
        setContentView(convertView);
        convertView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
		actionBar.setTitle("查看路线");
		// Binds the @InjectByName fields from the inflated layout. It must follow setContentView
		// and come before setListeners, which uses those views.
		Injection.init(this);
		setListeners();
		
		// A null list with type -1 gives zero rows and makes row taps do nothing until a result
		// arrives.
		adapter = new MyAdapter(null, -1);
		list_view.setAdapter(adapter);
		
		name = bundle.getString("name");
		lat = bundle.getString("lat");
		lng = bundle.getString("lng");
		// Selects the initial mode: 1 is driving, 2 is walking, and any other value, including a
		// missing one, is transit.
		position = bundle.getInt("position", 0);
		if(!Util.isEmpty(name)){
			target_location.setText(name);
		}
		if(!Util.isEmpty(lat) && !Util.isEmpty(lng)){
			// parseDouble throws NumberFormatException if either string is not a number.
			LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			eNode = PlanNode.withLocation(ll);
		}
		
		// Changing the checked button fires the radio group listener set in setListeners, which
		// shows the matching indicator and searches if both nodes already exist.
		switch (position) {
		case 1:
			driver_btn.setChecked(true);
			break;
		case 2:
			walk_btn.setChecked(true);
			break;
		default:
			bus_btn.setChecked(true);
			break;
		}
		
	}

	/**
	 * Handles the point picked on the map screen, whatever the request code. The intent must carry
	 * lat and lng, because a missing extra makes parseDouble fail. The picked point always becomes
	 * sNode, and its address goes into whichever field currently stands for the user's side.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(intent != null){
			selected_lat = intent.getStringExtra("lat");
			selected_lng = intent.getStringExtra("lng");
			
			LatLng ll = new LatLng(Double.parseDouble(selected_lat), Double.parseDouble(selected_lng));
			sNode = PlanNode.withLocation(ll);
			
			if(isReverse){
				target_location.setText(intent.getStringExtra("address"));
				target_location.setTextColor(Color.parseColor("#000000"));
				target_location.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}else{
				my_location.setText(intent.getStringExtra("address"));
				my_location.setTextColor(Color.parseColor("#000000"));
				my_location.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			
			// Reruns the search for the checked mode in the direction given by isReverse, so the
			// list matches the new start point.
			if(driver_btn.isChecked() && sNode != null && eNode != null){
				if(isReverse){
					mSearch.drivingSearch((new DrivingRoutePlanOption())
							.from(eNode).to(sNode));
				}else{
					mSearch.drivingSearch((new DrivingRoutePlanOption())
							.from(sNode).to(eNode));
				}
				
			}else if(bus_btn.isChecked() && sNode != null && eNode != null){
				if(isReverse){
					mSearch.transitSearch((new TransitRoutePlanOption())
							.from(eNode).city(Variable.CITY_NAME).to(sNode));
				}else{
					mSearch.transitSearch((new TransitRoutePlanOption())
							.from(sNode).city(Variable.CITY_NAME).to(eNode));
				}
				
			}else if(walk_btn.isChecked() && sNode != null && eNode != null){
				if(isReverse){
					mSearch.walkingSearch((new WalkingRoutePlanOption())
							.from(eNode).to(sNode));
				}else{
					mSearch.walkingSearch((new WalkingRoutePlanOption())
							.from(sNode).to(eNode));
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Wires every click handler. The selector panel opens only from the field that currently
	 * stands for the user's side, so the destination side is never replaced by a pick.
	 */
	private void setListeners() {
		my_location.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if(!isReverse){
					selectro_layout.setVisibility(View.VISIBLE);
					selectro_layout.startAnimation(anim_bottom_in);
				}
			}
		});

		target_location.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if(isReverse){
					selectro_layout.setVisibility(View.VISIBLE);
					selectro_layout.startAnimation(anim_bottom_in);
				}
			}
		});

		exchange_icon.setOnClickListener(new View.OnClickListener() {

			// Sends the search for the direction about to take effect, then swaps the texts,
			// arrows, icons and layout params, and flips isReverse last. Leaving reverse mode
			// searches sNode to eNode; entering it searches eNode to sNode.
			@Override public void onClick(View v) {
				mDialog = MMProgress.showProgressDlg(mContext, "", "Loading...", true, true, null);
				if(isReverse){
					if(driver_btn.isChecked() && sNode != null && eNode != null){
						mSearch.drivingSearch((new DrivingRoutePlanOption())
								.from(sNode).to(eNode));
					}else if(bus_btn.isChecked() && sNode != null && eNode != null){
						mSearch.transitSearch((new TransitRoutePlanOption())
								.from(sNode).city(Variable.CITY_NAME).to(eNode));
					}else if(walk_btn.isChecked() && sNode != null && eNode != null){
						mSearch.walkingSearch((new WalkingRoutePlanOption())
								.from(sNode).to(eNode));
					}
					
					target_location.setText(name);
					target_location.setTextColor(Color.parseColor("#8a8a8a"));
					target_location.setCompoundDrawables(null, null, null, null);
					
					my_location.setText("我的位置");
					my_location.setTextColor(Color.parseColor("#000000"));
					my_location.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.buybenefits_shaixuan_xiala), null);

					// Util.toDip sets the icon sizes (15x22 and 10x10) and dip2px the margins. In
					// this orientation the 10x10 params go to circle_icon below dotted_line.
					params1 = new RelativeLayout.LayoutParams(Util.toDip(15), Util.toDip(22));
					params2 = new RelativeLayout.LayoutParams(Util.toDip(10), Util.toDip(10));
					
					params2.leftMargin = Util.dip2px(19);
					params2.topMargin = Util.dip2px(5);
					params2.addRule(RelativeLayout.BELOW, R.id.dotted_line);
					circle_icon.setLayoutParams(params2);
					params1.leftMargin = Util.dip2px(15.5F);
					params1.topMargin = Util.dip2px(16.5F);
					location_icon.setLayoutParams(params1);
					
					circle_icon.setImageResource(R.drawable.buybenefits_xianluxiangqing_daoda);
					location_icon.setImageResource(R.drawable.buybenefits_zuobiao_2x);
					
					isReverse = false;
				}else{
					if(driver_btn.isChecked() && sNode != null && eNode != null){
						mSearch.drivingSearch((new DrivingRoutePlanOption())
								.from(eNode).to(sNode));
					}else if(bus_btn.isChecked() && sNode != null && eNode != null){
						mSearch.transitSearch((new TransitRoutePlanOption())
								.from(eNode).city(Variable.CITY_NAME).to(sNode));
					}else if(walk_btn.isChecked() && sNode != null && eNode != null){
						mSearch.walkingSearch((new WalkingRoutePlanOption())
								.from(eNode).to(sNode));
					}
					
					my_location.setText(name);
					my_location.setTextColor(Color.parseColor("#8a8a8a"));
					my_location.setCompoundDrawables(null, null, null, null);
					
					target_location.setText("我的位置");
					target_location.setTextColor(Color.parseColor("#000000"));
					target_location.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.buybenefits_shaixuan_xiala), null);
					
					// Same two sizes as in the other branch, but here the 15x22 params move to
					// circle_icon and the 10x10 ones to location_icon, and the two images swap to
					// match.
					params1 = new RelativeLayout.LayoutParams(Util.toDip(15), Util.toDip(22));
					params2 = new RelativeLayout.LayoutParams(Util.toDip(10), Util.toDip(10));
					
					params1.leftMargin = Util.dip2px(15.5F);
					params1.topMargin = Util.dip2px(5);
					params1.addRule(RelativeLayout.BELOW, R.id.dotted_line);
					circle_icon.setLayoutParams(params1);
					params2.leftMargin = Util.dip2px(19);
					params2.topMargin = Util.dip2px(22);
					location_icon.setLayoutParams(params2);
					
					location_icon.setImageResource(R.drawable.buybenefits_xianluxiangqing_daoda);
					circle_icon.setImageResource(R.drawable.buybenefits_zuobiao_2x);
					
					isReverse = true;
				}
			}
		});
		
		// Returns to the device position: location() rebuilds sNode and reruns the search, while
		// the field for the user's side gets back the default label and dropdown arrow.
		selector_my_location_btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				location();
				if(isReverse){
					target_location.setText("我的位置");
					target_location.setTextColor(Color.parseColor("#000000"));
					target_location.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.buybenefits_shaixuan_xiala), null);
				}else{
					my_location.setText("我的位置");
					my_location.setTextColor(Color.parseColor("#000000"));
					my_location.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.buybenefits_shaixuan_xiala), null);
				}
				selectro_layout.setVisibility(View.GONE);
				selectro_layout.startAnimation(anim_bottom_out);
			}
		});

		// Opens the map picker seeded with the current start coordinates. Its result comes back
		// through onActivityResult.
		selector_select_location_btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(mContext, DiscountMapSelectLocationActivity.class);
				intent.putExtra("lat", selected_lat);
				intent.putExtra("lng", selected_lng);
				startActivityForResult(intent, 111);
				
				selectro_layout.setVisibility(View.GONE);
				selectro_layout.startAnimation(anim_bottom_out);
			}
		});

		selector_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				selectro_layout.setVisibility(View.GONE);
				selectro_layout.startAnimation(anim_bottom_out);
			}
		});

		// A tap on the panel's backdrop dismisses it, the same way cancel does.
		selectro_layout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				selectro_layout.setVisibility(View.GONE);
				selectro_layout.startAnimation(anim_bottom_out);
			}
		});

		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// Shows the progress dialog, searches in the newly checked mode if both ends are set,
			// and makes only that mode's indicator frame visible. The result callback dismisses
			// the dialog.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 注意这里面的参数checkedId就代表你选中的RadioButton的id
				mDialog = MMProgress.showProgressDlg(mContext, "", "Loading...", true, true, null);
				if (R.id.driver_btn == checkedId) {
					if( sNode != null && eNode != null){
						if(isReverse){
							mSearch.drivingSearch((new DrivingRoutePlanOption())
									.from(eNode).to(sNode));
						}else{
							mSearch.drivingSearch((new DrivingRoutePlanOption())
									.from(sNode).to(eNode));
						}
					}
					bus_btn_selected.setVisibility(View.GONE);
					driver_btn_selected.setVisibility(View.VISIBLE);
					walk_btn_selected.setVisibility(View.GONE);
				} else if (R.id.walk_btn == checkedId) {
					if( sNode != null && eNode != null){
						if(isReverse){
							mSearch.walkingSearch((new WalkingRoutePlanOption())
									.from(eNode).to(sNode));
						}else{
							mSearch.walkingSearch((new WalkingRoutePlanOption())
									.from(sNode).to(eNode));
						}
					}
					bus_btn_selected.setVisibility(View.GONE);
					driver_btn_selected.setVisibility(View.GONE);
					walk_btn_selected.setVisibility(View.VISIBLE);
				} else if (R.id.bus_btn == checkedId) {
					if(sNode != null && eNode != null){
						if(isReverse){
							mSearch.transitSearch((new TransitRoutePlanOption())
									.from(eNode).city(Variable.CITY_NAME).to(sNode));
						}else{
							mSearch.transitSearch((new TransitRoutePlanOption())
									.from(sNode).city(Variable.CITY_NAME).to(eNode));
						}
					}
					
					bus_btn_selected.setVisibility(View.VISIBLE);
					driver_btn_selected.setVisibility(View.GONE);
					walk_btn_selected.setVisibility(View.GONE);
				}
			}
		});
		
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Does nothing while the adapter still holds the placeholder type -1. The endpoint
			// extras follow isReverse: normally the selected point is the start and the
			// destination is the end, and when reversed the two swap. Each pair is added only if
			// both of its strings are non-empty.
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(adapter != null && adapter.getType() != -1){
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", (DiscountRouteBean) adapter.getItem(position));
					bundle.putInt("type", adapter.getType());
					bundle.putInt("index", position);
					if(isReverse){
						if(!Util.isEmpty(lat) && !Util.isEmpty(lng)){
							bundle.putString("start_lat", lat);
							bundle.putString("start_lng", lng);
						}
						if(!Util.isEmpty(selected_lat) && !Util.isEmpty(selected_lng)){
							bundle.putString("end_lat", selected_lat);
							bundle.putString("end_lng", selected_lng);
						}
					}else{
						if(!Util.isEmpty(lat) && !Util.isEmpty(lng)){
							bundle.putString("end_lat", lat);
							bundle.putString("end_lng", lng);
						}
						if(!Util.isEmpty(selected_lat) && !Util.isEmpty(selected_lng)){
							bundle.putString("start_lat", selected_lat);
							bundle.putString("start_lng", selected_lng);
						}
					}
					// The route map screen is reached through a target built from sign and the
					// BuyBenefitsRouteMap name, and receives the bundle built above.
					Go2Util.goTo(mContext, 
							Go2Util.join(sign, "BuyBenefitsRouteMap", null), "", "", bundle);
				}
			}
		});
	}
	/**
	 * 查询当前位置
	 */
	private void location(){
		// Requests a fix. On success the coordinates become selected_lat/lng and the shared
		// Variable.LAT/LNG, are saved to preferences, and rebuild sNode before a search in the
		// checked mode.
		LocationUtil.getLocation(this, true, new CurrentLocationListener(){
			@Override
			public void onReceiveLocationSuccess(final String latitude, final String longitude) {
				super.onReceiveLocationSuccess(latitude, longitude);
				selected_lat = latitude;
				selected_lng = longitude;
				Variable.LAT = latitude;
				Variable.LNG = longitude;
				mSharedPreferenceService.put("latitude", latitude);
				mSharedPreferenceService.put("longitude", longitude);
				
				// parseDouble throws if the listener delivers a non-numeric string.
				LatLng ll = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
				sNode = PlanNode.withLocation(ll);
				
				if(driver_btn.isChecked() && sNode != null && eNode != null){
					if(isReverse){
						mSearch.drivingSearch((new DrivingRoutePlanOption())
								.from(eNode).to(sNode));
					}else{
						mSearch.drivingSearch((new DrivingRoutePlanOption())
								.from(sNode).to(eNode));
					}
					
				}else if(bus_btn.isChecked() && sNode != null && eNode != null){
					if(isReverse){
						mSearch.transitSearch((new TransitRoutePlanOption())
								.from(eNode).city(Variable.CITY_NAME).to(sNode));
					}else{
						mSearch.transitSearch((new TransitRoutePlanOption())
								.from(sNode).city(Variable.CITY_NAME).to(eNode));
					}
					
				}else if(walk_btn.isChecked() && sNode != null && eNode != null){
					if(isReverse){
						mSearch.walkingSearch((new WalkingRoutePlanOption())
								.from(eNode).to(sNode));
					}else{
						mSearch.walkingSearch((new WalkingRoutePlanOption())
								.from(sNode).to(eNode));
					}
				}
			}

			@Override
			public void onReceiveLocationFail() {
				// A failed fix leaves sNode and the current list unchanged, so no search is sent.
				super.onReceiveLocationFail();
			}

			@Override
			public void onGetAccurateLocation(List<String> addrList,
					String province, String city, String district,String street) {
				super.onGetAccurateLocation(addrList, province, city,district, street);
			}
		});
	}
	

	/**
	 * Created in onCreate. Every search result comes back to the three callbacks below.
	 */
	private RoutePlanSearch mSearch = null;	// 搜索模块
	/**
	 * Shown by the exchange icon and by mode switches. Each result callback dismisses it first,
	 * whether the search succeeded or not.
	 */
	private ProgressDialog mDialog;
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Any null or non-NO_ERROR result only shows a toast and keeps the list as it was.
		// Otherwise each route line becomes one bean and the adapter switches to type 1.
		if (mDialog != null) mDialog.dismiss();
		
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到结果", 100);
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			//起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<DrivingRouteLine> list = result.getRouteLines();
			driver_route = new ArrayList<DiscountRouteBean>();
			for (DrivingRouteLine route : list) {
				DiscountRouteBean bean = new DiscountRouteBean();
				if(route.getDistance() > 0){
					// Distance in metres becomes kilometres with two decimals via convert: 1234
					// gives 1.23公里. A zero distance leaves the field unset, and getView then hides
					// it.
					bean.setDistance(convert(route.getDistance() / 1000.0) + "公里");
				}
				if(route.getDuration() > 0){
					// Seconds become minutes with the 分钟 suffix. A zero duration leaves the field
					// unset so getView hides it.
					bean.setDuration(((int) Math.ceil(route.getDuration() / 60)) + "分钟");
				}
				List<DrivingRouteLine.DrivingStep> steps = route.getAllStep();
				String s = "";
				List<DiscountStepBean> step_list = new ArrayList<DiscountStepBean>();
				for (DrivingRouteLine.DrivingStep step : steps) {
					String instructions = step.getInstructions();
					// Road names come from the text after the first 进入 in each instruction: an
					// instruction ending in 进入X adds "X-", and instructions without 进入 add
					// nothing.
					if(!Util.isEmpty(instructions) && instructions.contains("进入"))
						s += instructions.substring(instructions.indexOf("进入") + 2) + "-";
					DiscountStepBean step_bean = new DiscountStepBean();
					step_bean.setInstructions(step.getInstructions());
					// -1 marks steps that carry no transit step type. Every instruction is kept as
					// a step, not only those that name a road.
					step_bean.setType(-1);
					step_list.add(step_bean);
				}
				bean.setSteps(step_list);
				if(!Util.isEmpty(s)){
					// Drops the trailing separator, so "A-B-" becomes "A-B". If no step named a
					// road, the route stays unset.
					bean.setRoute(s.substring(0, s.lastIndexOf("-")));
				}
				driver_route.add(bean);
			}
			// Either branch leaves the adapter showing driver_route with type 1, which row taps
			// forward as the mode.
			if(adapter == null){
				adapter = new MyAdapter(driver_route, 1);
				list_view.setAdapter(adapter);
			}else{
				adapter.refreshData(driver_route, 1);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Same error handling as the driving callback. Besides distance and duration, it sums the
	 * walking legs into one 步行N米 label, builds the route from vehicle titles and types each step,
	 * then shows the list as type 0.
	 */
	@Override public void onGetTransitRouteResult(TransitRouteResult result) {
		if (mDialog != null) mDialog.dismiss();
		
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到结果", 100);
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			//起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<TransitRouteLine> list = result.getRouteLines();
			transit_route = new ArrayList<DiscountRouteBean>();
			for (TransitRouteLine route : list) {
				DiscountRouteBean bean = new DiscountRouteBean();
				if(route.getDistance() > 0){
					bean.setDistance(convert(route.getDistance() / 1000.0) + "公里");
				}
				if(route.getDuration() > 0){
					bean.setDuration(((int) Math.ceil(route.getDuration() / 60)) + "分钟");
				}
				List<TransitRouteLine.TransitStep> steps = route.getAllStep();
				String s = "";
				int distance = 0;
				List<DiscountStepBean> step_list = new ArrayList<DiscountStepBean>();
				for (TransitRouteLine.TransitStep step : steps) {
					// Walking legs add their metres: an instruction with 米 such as 步行120米 adds 120
					// through pickUpNumber. One with 公里 but no 米, such as 步行1.2公里, goes through
					// pickUpKilometres and adds 1200.
					if(step.getStepType() != null && step.getStepType().equals(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING)){
						if(step.getInstructions().contains("米")){
							distance += pickUpNumber(step.getInstructions());
						}else if(step.getInstructions().contains("公里")){
							distance += (int) Math.round(pickUpKilometres(step.getInstructions()) * 1000);
						}
					}
					
					// Each step with a titled vehicle adds its title, so the route reads like
					// "title1-title2" once the trailing dash is cut.
					if(step.getVehicleInfo() != null && !Util.isEmpty(step.getVehicleInfo().getTitle())){
						s += step.getVehicleInfo().getTitle() + "-";
					}
					
					DiscountStepBean step_bean = new DiscountStepBean();
					// Step types map to 0 for walking, 1 for bus and 2 for subway. A null or other
					// type keeps whatever type the step bean starts with.
					if(step.getStepType() != null){
						if(step.getStepType().equals(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING)){
							step_bean.setType(0);
						}
						if(step.getStepType().equals(TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE)){
							step_bean.setType(1);
						}
						if(step.getStepType().equals(TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY)){
							step_bean.setType(2);
						}
					}
					step_bean.setInstructions(step.getInstructions());
					step_list.add(step_bean);
				}
				// With legs of 120 and 1200 metres the label reads 步行1320米. A total of zero leaves
				// it unset, and getView hides that row part.
				if(distance > 0){
					bean.setStep("步行" + distance + "米");
				}
				bean.setSteps(step_list);
				if(!Util.isEmpty(s)){
					bean.setRoute(s.substring(0, s.lastIndexOf("-")));
				}
				transit_route.add(bean);
			}
			if(adapter == null){
				adapter = new MyAdapter(transit_route, 0);
				list_view.setAdapter(adapter);
			}else{
				adapter.refreshData(transit_route, 0);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Same flow as the driving callback, ending with walking_route shown as type 2.
	 */
	@Override public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (mDialog != null) mDialog.dismiss();
		
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到结果", 100);
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			//起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<WalkingRouteLine> list = result.getRouteLines();
			walking_route = new ArrayList<DiscountRouteBean>();
			for (WalkingRouteLine route : list) {
				DiscountRouteBean bean = new DiscountRouteBean();
				if(route.getDistance() > 0){
					bean.setDistance(convert(route.getDistance() / 1000.0) + "公里");
				}
				if(route.getDuration() > 0){
					bean.setDuration(((int) Math.ceil(route.getDuration() / 60)) + "分钟");
				}
				List<WalkingRouteLine.WalkingStep> steps = route.getAllStep();
				String s = "";
				List<DiscountStepBean> step_list = new ArrayList<DiscountStepBean>();
				for (WalkingRouteLine.WalkingStep step : steps) {
					String instructions = step.getInstructions();
					if(!Util.isEmpty(instructions) && instructions.contains("进入"))
						s += instructions.substring(instructions.indexOf("进入") + 2) + "-";
					DiscountStepBean step_bean = new DiscountStepBean();
					step_bean.setInstructions(step.getInstructions());
					step_bean.setType(-1);
					step_list.add(step_bean);
				}
				if(!Util.isEmpty(s)){
					bean.setRoute(s.substring(0, s.lastIndexOf("-")));
				}
				bean.setSteps(step_list);
				walking_route.add(bean);
			}
			if(adapter == null){
				adapter = new MyAdapter(walking_route, 2);
				list_view.setAdapter(adapter);
			}else{
				adapter.refreshData(walking_route, 2);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 保留两位小数
	 */
	private double convert(double value){ 
		// Math.round on value*100 rounds to two decimals: 1.234 becomes 123.4, rounds to 123, and
		// returns 1.23.
		long l1 = Math.round(value*100); //四舍五入
		double ret = l1/100.0; 
		return ret;
	}
	
	private int pickUpNumber(String s){
		// Removes every non-digit and parses what remains, so 步行120米 gives 120. Digits are joined
		// across the whole string, so 1.5 gives 15, and a string with no digits makes parseInt
		// throw NumberFormatException.
		String regEx="[^0-9]"; 
		Pattern p = Pattern.compile(regEx);  
		Matcher m = p.matcher(s);  
		String str = m.replaceAll("").trim();
		return Integer.parseInt(str);
	}

	/**
	 * Reads the decimal number written before "公里", e.g. "步行1.2公里" gives 1.2; falls back to
	 * pickUpNumber when no such number is found.
	 */
	private double pickUpKilometres(String s){
		Matcher m = Pattern.compile("(\\d+(?:\\.\\d+)?)公里").matcher(s);
		if(m.find()){
			return Double.parseDouble(m.group(1));
		}
		// Only reached when no number directly precedes 公里. The digit-joining rules of
		// pickUpNumber then apply.
		return pickUpNumber(s);
	}
	private MyAdapter adapter;
	/**
	 * Holds the current mode's beans and its code: -1 for none, 0 transit, 1 driving, 2 walking.
	 * refreshData replaces both together, so the type always describes the list.
	 */
	private class MyAdapter extends BaseAdapter{
		private List<DiscountRouteBean> list;
		private int type;
		
		public MyAdapter(List<DiscountRouteBean> list, int type) {
			super();
			this.list = list;
			this.type = type;
		}
		
		public int getType() {
			return type;
		}

		@Override
		public int getCount() {
			return (list == null) ? 0 : list.size();
		}

		/**
		 * Unlike getCount, this does not guard a null list. It is only called for existing rows,
		 * and the list is non-null whenever the count is above zero.
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Replaces list and type in one step and notifies the ListView, so the rows redraw from
		 * the new list.
		 */
		public void refreshData(List<DiscountRouteBean> list, int type){
			this.type = type;
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.discount_route_select_list_item, null);
				holder.index = (TextView) convertView.findViewById(R.id.item_index);
				holder.route = (TextView) convertView.findViewById(R.id.item_route);
				holder.distance = (TextView) convertView.findViewById(R.id.item_distance);
				holder.duration = (TextView) convertView.findViewById(R.id.item_time);
				holder.walking_distance = (TextView) convertView.findViewById(R.id.item_walking_distance);
				holder.line1 = convertView.findViewById(R.id.item_line_1);
				holder.line2 = convertView.findViewById(R.id.item_line_2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Two-digit numbering: position 0 shows "01" and position 9 shows "10".
			if(position + 1 < 10){
				holder.index.setText("0" + (position + 1));
			}else{
				holder.index.setText(position + 1 + "");
			}
			DiscountRouteBean bean = list.get(position);
			
			if(!Util.isEmpty(bean.getRoute())){
				holder.route.setText(bean.getRoute());
			}
			// Duration and distance share the divider line1. Each hides its own text when the
			// value is empty.
			if(!Util.isEmpty(bean.getDuration())){
				holder.duration.setVisibility(View.VISIBLE);
				holder.line1.setVisibility(View.VISIBLE);
				holder.duration.setText(bean.getDuration());
			}else{
				holder.duration.setVisibility(View.GONE);
				holder.line1.setVisibility(View.GONE);
			}
			// line1 is set again here, so its final visibility follows the distance alone,
			// whatever the duration branch did.
			if(!Util.isEmpty(bean.getDistance())){
				holder.distance.setVisibility(View.VISIBLE);
				holder.line1.setVisibility(View.VISIBLE);
				holder.distance.setText(bean.getDistance());
			}else{
				holder.distance.setVisibility(View.GONE);
				holder.line1.setVisibility(View.GONE);
			}
			// The walking total set only by the transit callback controls the second divider line2
			// and its text.
			if(!Util.isEmpty(bean.getStep())){
				holder.walking_distance.setVisibility(View.VISIBLE);
				holder.line2.setVisibility(View.VISIBLE);
				holder.walking_distance.setText(bean.getStep());
			}else{
				holder.walking_distance.setVisibility(View.GONE);
				holder.line2.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's views in its tag so getView avoids findViewById on recycled rows.
	 */
	private static class ViewHolder {
		private View line1;
		private View line2;
		private TextView index;
		private TextView route;
		private TextView distance;
		private TextView duration;
		private TextView walking_distance;
	}

}
