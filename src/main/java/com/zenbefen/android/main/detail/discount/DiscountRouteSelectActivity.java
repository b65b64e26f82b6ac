/*
 * Shows candidate transit, driving and walking routes between a start point and a destination
 * passed in the launching intent, using the Baidu RoutePlanSearch with this activity as its result
 * listener. The start node sNode comes from a device location fix or from a point picked in
 * DiscountMapSelectLocationActivity, and the end node eNode comes from the intent's coordinates.
 * isReverse decides which of the two nodes a search treats as its origin. A radio change, a swap,
 * a relocation or a returned map pick each start a search for the checked mode once both nodes
 * exist. Each result callback turns route lines into DiscountRouteBean rows and swaps them into
 * the single MyAdapter, and a tapped row opens DiscountRouteMapActivity with its bean and
 * endpoints.
 */
package com.zenbefen.android.main.detail.discount;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DiscountRouteBean;
import com.zenbefen.android.main.bean.DiscountStepBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.loc.LocationUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiscountRouteSelectActivity extends BaseSimpleActivity implements OnGetRoutePlanResultListener{

	@InjectByName
	private TextView target_location;//当前目标
	@InjectByName
	private ImageView exchange_icon;
	@InjectByName
	private RadioGroup radio_group;
	@InjectByName
	private RadioButton bus_btn;
	@InjectByName
	private FrameLayout bus_btn_selected;
	@InjectByName
	private RadioButton driver_btn;
	@InjectByName
	private FrameLayout driver_btn_selected;
	@InjectByName
	private RadioButton walk_btn;
	@InjectByName
	private FrameLayout walk_btn_selected;
	@InjectByName
	private ListView list_view;
	@InjectByName
	private ImageView circle_icon;
	@InjectByName
	private ImageView location_icon;
	@InjectByName
	private TextView my_location;
	
	@InjectByName
	private RelativeLayout selectro_layout;
	@InjectByName
	private TextView selector_my_location_btn;
	@InjectByName
	private TextView selector_select_location_btn;
	@InjectByName
	private TextView selector_cancel_btn;
	
	/**
	 * One list adapter shared by all three modes; its type tells which mode's beans it holds, and
	 * -1 means no result has arrived yet.
	 */
	private MyAdapter adapter;
	/**
	 * Each list is rebuilt from scratch by the matching result callback on every successful
	 * search, and the adapter is then pointed at the newest one.
	 */
	private List<DiscountRouteBean> transit_route, driver_route, walking_route;//公交车、驾车、步行路线
	
	/**
	 * Destination coordinates and name, read as strings from the intent and not changed
	 * afterwards; if they are empty, eNode stays null and no search ever runs.
	 */
	private String lat = "";
	private String lng = "";
	private String name = "";
	/**
	 * Start coordinates, filled by a location fix or by the map picker's result; they are also
	 * sent to the picker so it can open at the current start.
	 */
	private String selected_lat = "";
	private String selected_lng = "";
	/**
	 * Initial mode index from the intent: 1 checks driving, 2 checks walking, and any other value
	 * checks transit.
	 */
	private int position = 0;
	
	/**
	 * Slide animations for the bottom address selector panel, loaded once in onCreate.
	 */
	private Animation anim_bottom_in;
	private Animation anim_bottom_out;
	
	/**
	 * Progress dialog shown when a search is requested and dismissed at the start of every result
	 * callback.
	 */
	private ProgressDialog mDialog;
	
	//搜索
	private RoutePlanSearch mSearch = null;
	private PlanNode sNode;//开始节点
	private PlanNode eNode;//结束节点
	
	/**
	 * When false, searches run from sNode to eNode and my_location is the selectable start label;
	 * when true, they run from eNode to sNode and target_location takes that role.
	 */
	private boolean isReverse = false;
	
	/**
	 * Rebuilt on each swap to move circle_icon and location_icon between the upper and lower
	 * marker slots.
	 */
	private RelativeLayout.LayoutParams params1, params2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Asks for a location fix first; the callback sets sNode later, and once eNode also exists
		// it starts a search for the checked mode.
		location();
		anim_bottom_in = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
		anim_bottom_out = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
		
		// Route results arrive through the OnGetRoutePlanResultListener methods implemented in
		// this activity.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		View contentView = getLayoutInflater().inflate(R.layout.discount_route_select_layout, null);
		setContentView(contentView);
		contentView.setBackgroundColor(ConfigureUtils.globalBackground);
		actionBar.setTitle("查看路线");
		
		// Fills the @InjectByName view fields; every view field is null before this call, so
		// listener and text setup must come after it.
		Injection.init(this);
		
		// Listeners are attached before the initial radio button is checked below, so that check
		// fires onCheckedChanged, which highlights the chosen tab and searches if both nodes are
		// already known.
		setListeners();
		
		// Starts with no data and type -1, so row taps are ignored until a route result replaces
		// the data.
		adapter = new MyAdapter(null, -1);
		list_view.setAdapter(adapter);
		
		name = getIntent().getStringExtra("name");
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		position = getIntent().getIntExtra("position", 0);
		
		if(!Util.isEmpty(name)) {
			target_location.setText(name);
		}
		
		//构建正常结点，根据地理坐标构建
		if(!Util.isEmpty(lat) && !Util.isEmpty(lng)) {
			LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			eNode = PlanNode.withLocation(ll);
		}
		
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the map picker is started for a result here; a null intent leaves the start point
		// unchanged, otherwise the returned coordinates replace sNode and the address goes into
		// whichever label stands for the selectable start.
		if(intent != null) {
			selected_lat = intent.getStringExtra("lat");
			selected_lng = intent.getStringExtra("lng");
			LatLng ll = new LatLng(Double.parseDouble(selected_lat), Double.parseDouble(selected_lng));
			sNode = PlanNode.withLocation(ll);
			
			if(isReverse) {
				target_location.setText(intent.getStringExtra("address"));
				target_location.setTextColor(Color.parseColor("#000000"));
				target_location.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				my_location.setText(intent.getStringExtra("address"));
				my_location.setTextColor(Color.parseColor("#000000"));
				my_location.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			
			// Reruns the search for the checked mode with the new start, keeping the current
			// direction.
			if (driver_btn.isChecked() && sNode != null && eNode != null) {
				if(isReverse) {
					mSearch.drivingSearch((new DrivingRoutePlanOption()).from(eNode).to(sNode));
				} else {
					mSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode).to(eNode));
				}
			}else if (bus_btn.isChecked() && sNode != null && eNode != null) {
				if (isReverse) {
					// Transit search also needs a city, which is taken from Variable.CITY_NAME.
					mSearch.transitSearch((new TransitRoutePlanOption()).from(eNode).city(Variable.CITY_NAME).to(sNode));
				} else {
					mSearch.transitSearch((new TransitRoutePlanOption()).from(sNode).city(Variable.CITY_NAME).to(eNode));
				}
			}else if (walk_btn.isChecked() && sNode != null && eNode != null) {
				if (isReverse) {
					mSearch.walkingSearch((new WalkingRoutePlanOption()).from(eNode).to(sNode));
				} else {
					mSearch.walkingSearch((new WalkingRoutePlanOption()).from(sNode).to(eNode));
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private void setListeners() {
		// The start selector opens only from the label that currently stands for the selectable
		// start: my_location when not reversed, target_location when reversed.
		my_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isReverse) {
					selectro_layout.setVisibility(View.VISIBLE);//展示底部选择地址栏
					selectro_layout.startAnimation(anim_bottom_in);
				}
			}
		});
		
		target_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isReverse) {
					selectro_layout.setVisibility(View.VISIBLE);//展示底部选择地址栏
					selectro_layout.startAnimation(anim_bottom_in);
				}
			}
		});
		
		exchange_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog is shown before the search starts so that the result callback can
				// dismiss it.
				mDialog = MMAlert.showProgressDlg(mContext, "", "Loading...", true, true, null);
				
				// The search uses the direction that holds after the swap: leaving the reversed
				// state searches sNode to eNode, and entering it searches eNode to sNode.
				if(isReverse) {
					if (driver_btn.isChecked() && sNode != null && eNode != null) {//驾车
						mSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode).to(eNode));
					} else if (bus_btn.isChecked() && sNode != null && eNode != null) {
						mSearch.transitSearch((new TransitRoutePlanOption()).from(sNode).city(Variable.CITY_NAME).to(eNode));
					} else if (walk_btn.isChecked() && sNode != null && eNode != null) {//步行
						mSearch.walkingSearch((new WalkingRoutePlanOption()).from(sNode).to(eNode));
					}
					
					// The labels trade roles: the destination name turns grey with no drawable,
					// and the other label shows "我的位置" with the dropdown arrow that marks it as
					// selectable.
					target_location.setText(name);
					target_location.setTextColor(Color.parseColor("#8a8a8a"));
					target_location.setCompoundDrawables(null, null, null, null);
					my_location.setText("我的位置");
					my_location.setTextColor(Color.parseColor("#000000"));
					my_location.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.shaixuan_xiala), null);
					
					// The marker icons trade images and layout slots; whichever icon gets the rule
					// placing it below R.id.dotted_line takes the lower slot.
					params1 = new RelativeLayout.LayoutParams(Util.toDip(15), Util.toDip(22));
					params2 = new RelativeLayout.LayoutParams(Util.toDip(10), Util.toDip(10));
					params2.leftMargin = Util.dip2px(mContext, 19);
					params2.topMargin = Util.dip2px(mContext, 5);
					params2.addRule(RelativeLayout.BELOW, R.id.dotted_line);
					circle_icon.setLayoutParams(params2);
					params1.leftMargin = Util.dip2px(mContext, 15.5F);
					params1.topMargin = Util.dip2px(mContext, 16.5F);
					location_icon.setLayoutParams(params1);
					
					circle_icon.setImageResource(R.drawable.xianluxiangqing_daoda);
					location_icon.setImageResource(R.drawable.zuobiao_2x);
					
					// The flag flips only after the search is issued, but that search already used
					// the new direction.
					isReverse = false;
				} else {
					if (driver_btn.isChecked() && sNode != null && eNode != null) {//驾车
						mSearch.drivingSearch((new DrivingRoutePlanOption()).from(eNode).to(sNode));
					} else if (bus_btn.isChecked() && sNode != null && eNode != null) {
						mSearch.transitSearch((new TransitRoutePlanOption()).from(eNode).city(Variable.CITY_NAME).to(sNode));
					} else if (walk_btn.isChecked() && sNode != null && eNode != null) {//步行
						mSearch.walkingSearch((new WalkingRoutePlanOption()).from(eNode).to(sNode));
					}
					
					my_location.setText(name);
					my_location.setTextColor(Color.parseColor("#8a8a8a"));
					my_location.setCompoundDrawables(null, null, null, null);
					target_location.setText("我的位置");
					target_location.setTextColor(Color.parseColor("#000000"));
					target_location.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.shaixuan_xiala), null);
					
					params1 = new RelativeLayout.LayoutParams(Util.toDip(15), Util.toDip(22));
					params2 = new RelativeLayout.LayoutParams(Util.toDip(10), Util.toDip(10));
					params1.leftMargin = Util.dip2px(mContext, 15.5F);
					params1.topMargin = Util.dip2px(mContext, 5);
					params1.addRule(RelativeLayout.BELOW, R.id.dotted_line);
					circle_icon.setLayoutParams(params1);
					params2.leftMargin = Util.dip2px(mContext, 19);
					params2.topMargin = Util.dip2px(mContext, 22);
					location_icon.setLayoutParams(params2);
					
					location_icon.setImageResource(R.drawable.xianluxiangqing_daoda);
					circle_icon.setImageResource(R.drawable.zuobiao_2x);
					
					isReverse = true;
				}
			}
		});
		
		selector_my_location_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh fix overwrites selected_lat/lng and sNode in the callback, which then
				// reruns the search; the label is reset right away without waiting for the fix.
				location();
				
				if(isReverse) {
					target_location.setText("我的位置");
					target_location.setTextColor(Color.parseColor("#000000"));
					target_location.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.shaixuan_xiala), null);
				} else {
					my_location.setText("我的位置");
					my_location.setTextColor(Color.parseColor("#000000"));
					my_location.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.shaixuan_xiala), null);
				}
				
				// The panel is hidden first, and then the slide-out animation plays on it.
				selectro_layout.setVisibility(View.GONE);//隐藏底部选择地址栏
				selectro_layout.startAnimation(anim_bottom_out);
			}
		});
		
		selector_select_location_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current start coordinates are passed so the picker can begin there; its
				// reply arrives in onActivityResult under request code 111.
				Intent intent = new Intent(mContext, DiscountMapSelectLocationActivity.class);
				intent.putExtra("lat", selected_lat);
				intent.putExtra("lng", selected_lng);
				startActivityForResult(intent, 111);
				
				selectro_layout.setVisibility(View.GONE);//隐藏底部选择地址栏
				selectro_layout.startAnimation(anim_bottom_out);
			}
		});
		
		selector_cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectro_layout.setVisibility(View.GONE);//隐藏底部选择地址栏
				selectro_layout.startAnimation(anim_bottom_out);
			}
		});
		
		// Tapping the panel's backdrop dismisses it in the same way as the cancel button.
		selectro_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectro_layout.setVisibility(View.GONE);//隐藏底部选择地址栏
				selectro_layout.startAnimation(anim_bottom_out);
			}
		});
		
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each mode change shows the dialog and reruns the search, and the matching
				// *_selected frame becomes the only visible highlight among the three.
				mDialog = MMAlert.showProgressDlg(mContext, "", "Loading...", true, true, null);
				
				switch (checkedId) {
					case R.id.bus_btn: 
						if (sNode != null && eNode != null) {//公交车
							if (isReverse) {
								mSearch.transitSearch((new TransitRoutePlanOption()).from(eNode).city(Variable.CITY_NAME).to(sNode));
							} else {
								mSearch.transitSearch((new TransitRoutePlanOption()).from(sNode).city(Variable.CITY_NAME).to(eNode));
							}
						}
						bus_btn_selected.setVisibility(View.VISIBLE);
						driver_btn_selected.setVisibility(View.GONE);
						walk_btn_selected.setVisibility(View.GONE);
						break;
					case R.id.driver_btn: 
						if (sNode != null && eNode != null) {//驾车
							if (isReverse) {
								mSearch.drivingSearch((new DrivingRoutePlanOption()).from(eNode).to(sNode));
							} else {
								mSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode).to(eNode));
							}
						}
						bus_btn_selected.setVisibility(View.GONE);
						driver_btn_selected.setVisibility(View.VISIBLE);
						walk_btn_selected.setVisibility(View.GONE);
						break;
					case R.id.walk_btn: 
						if (sNode != null && eNode != null) {//步行
							if (isReverse) {
								mSearch.walkingSearch((new WalkingRoutePlanOption()).from(eNode).to(sNode));
							} else {
								mSearch.walkingSearch((new WalkingRoutePlanOption()).from(sNode).to(eNode));
							}
						}
						bus_btn_selected.setVisibility(View.GONE);
						driver_btn_selected.setVisibility(View.GONE);
						walk_btn_selected.setVisibility(View.VISIBLE);
						break;
				}
			}
		});
		
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// Taps made before any route result has arrived (type -1) are ignored.
				if(adapter == null || adapter.getType() == -1) {
					return;
				}
				
				Intent intent = new Intent(mContext, DiscountRouteMapActivity.class);
				// The bean is passed with the mode type (0 transit, 1 driving, 2 walking) and the
				// row index; putExtra accepts it only as a Serializable or Parcelable.
				intent.putExtra("data", (DiscountRouteBean)adapter.getItem(position));
				intent.putExtra("type", adapter.getType());
				intent.putExtra("index", position);
				// The endpoints follow the direction: when reversed, the destination is sent as
				// the start and the selectable point as the end, otherwise the opposite; an
				// endpoint with an empty coordinate is left out.
				if(isReverse) {
					if (!Util.isEmpty(lat) && !Util.isEmpty(lng)) {
						intent.putExtra("start_lat", lat);
						intent.putExtra("start_lng", lng);
					} 
					if(!Util.isEmpty(selected_lat) && !Util.isEmpty(selected_lng)) {
						intent.putExtra("end_lat", selected_lat);
						intent.putExtra("end_lng", selected_lng);
					}
				} else {
					if (!Util.isEmpty(lat) && !Util.isEmpty(lng)) {
						intent.putExtra("end_lat", lat);
						intent.putExtra("end_lng", lng);
					} 
					if(!Util.isEmpty(selected_lat) && !Util.isEmpty(selected_lng)) {
						intent.putExtra("start_lat", selected_lat);
						intent.putExtra("start_lng", selected_lng);
					}
				}
				
				startActivity(intent);
				
			}
		});
		
	}
	
	//定位
	private void location() {
		// Requests a device location fix; results come back through the listener below.
		LocationUtil.getLocation(this, true,
                new CurrentLocationListener() {

                    @Override
                    public void onReceiveLocationSuccess(String lat, String lng) {
                        super.onReceiveLocationSuccess(lat, lng);
                        // A successful fix becomes the start point, and it is also stored in
                        // Variable.LAT/LNG and in shared preferences under "latitude" and
                        // "longitude".
                        selected_lat = lat;
        				selected_lng = lng;
        				Variable.LAT = lat;
        				Variable.LNG = lng;
        				mSharedPreferenceService.put("latitude", lat);
    					mSharedPreferenceService.put("longitude", lng);
    					
        				LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
    					sNode = PlanNode.withLocation(ll);
    					
                    	// Same mode dispatch as onActivityResult: the checked button picks the
                    	// search type, and isReverse picks its direction.
                    	if (driver_btn.isChecked() && sNode != null && eNode != null) {
            				if(isReverse) {
            					mSearch.drivingSearch((new DrivingRoutePlanOption()).from(eNode).to(sNode));
            				} else {
            					mSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode).to(eNode));
            				}
            			}else if (bus_btn.isChecked() && sNode != null && eNode != null) {
            				if (isReverse) {
            					mSearch.transitSearch((new TransitRoutePlanOption()).from(eNode).city(Variable.CITY_NAME).to(sNode));
            				} else {
            					mSearch.transitSearch((new TransitRoutePlanOption()).from(sNode).city(Variable.CITY_NAME).to(eNode));
            				}
            			}else if (walk_btn.isChecked() && sNode != null && eNode != null) {
            				if (isReverse) {
            					mSearch.walkingSearch((new WalkingRoutePlanOption()).from(eNode).to(sNode));
            				} else {
            					mSearch.walkingSearch((new WalkingRoutePlanOption()).from(sNode).to(eNode));
            				}
            			}
                    }

                    @Override
                    public void onReceiveLocationFail() {
                        // A failed fix leaves sNode as it was, so no search starts from here.
                        super.onReceiveLocationFail();

                    }

                    @Override
                    public void onGetAccurateLocation(final List<String> addresses, final String cityName) {
                        // Only the city name is logged; the address list is not used.
                        Log.d("app_factory", "cityName = " + cityName);
                    }
                });
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		
		// The dialog is dismissed first so the spinner goes away whatever the outcome.
		if(mDialog != null) {
			mDialog.dismiss();
		}
		
		// A null result shows the toast and stops; any other error also shows the toast and then
		// falls through, and since only NO_ERROR builds rows, the previous list stays on screen.
		if(result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
			showToast("抱歉，未找到结果");
			if(result == null) {
				return;
			}
		}
		if(result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
			//起终点或途经点地址有岐义
			return;
		}
		if(result.error == SearchResult.ERRORNO.NO_ERROR){
			List<DrivingRouteLine> list = result.getRouteLines();
			// A new list is built each time, and the adapter is pointed at it below, replacing
			// whatever mode it showed before.
			driver_route = new ArrayList<DiscountRouteBean>();
			for(DrivingRouteLine route : list) {
				DiscountRouteBean bean = new DiscountRouteBean();
				
				// Distance arrives in meters and is shown in kilometers rounded to two decimals; a
				// zero distance leaves it unset, so the row hides that field.
				if(route.getDistance() > 0) {//获得距离
					bean.setDistance(convert(route.getDistance() / 1000.0) + "公里");//总距离单位米
				}
				if(route.getDuration() > 0) {//获得时间
					// Duration arrives in seconds and is shown in minutes; a zero duration leaves
					// it unset.
					bean.setDuration((int)Math.ceil(route.getDuration() / 60) + "分钟");//总时间单位秒
				}
				
				List<DrivingRouteLine.DrivingStep> steps = route.getAllStep();
				// Collects the text after each "进入" marker, joined with "-", as the row's route
				// summary; steps without the marker add nothing.
				String s = "";
				List<DiscountStepBean> step_list = new ArrayList<DiscountStepBean>();
				for(DrivingRouteLine.DrivingStep step : steps) {
					String instructions = step.getInstructions();
					if(!Util.isEmpty(instructions)) {
						if(instructions.contains("进入")) {
							// The +2 skips the two characters of the marker itself.
							s += instructions.substring(instructions.indexOf("进入") + 2) + "-";
						}
					}
					
					DiscountStepBean step_bean = new DiscountStepBean();
					step_bean.setInstructions(step.getInstructions());
					// Type -1 marks a driving or walking step, unlike the 0, 1 and 2 types used
					// for transit steps.
					step_bean.setType(-1);
					step_list.add(step_bean);
				}
				bean.setSteps(step_list);
				
				if(!Util.isEmpty(s)) {
					// Drops the trailing "-" left by the loop, so "A-B-" becomes "A-B".
					bean.setRoute(s.substring(0, s.lastIndexOf("-")));
				}
				
				driver_route.add(bean);
			}
			
			// The adapter is created in onCreate, so this branch normally refreshes the existing
			// adapter with mode 1.
			if(adapter == null) {
				adapter = new MyAdapter(driver_route, 1);
				list_view.setAdapter(adapter);
			} else {
				adapter.refreshData(driver_route, 1);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		
		if(mDialog != null) {
			mDialog.dismiss();
		}
		
		if(result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
			showToast("抱歉，未找到结果");
			if(result == null) {
				return;
			}
		}
		if(result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
			//起终点或途经点地址有岐义
			return;
		}
		if(result.error == SearchResult.ERRORNO.NO_ERROR){
			List<TransitRouteLine> list = result.getRouteLines();
			transit_route = new ArrayList<DiscountRouteBean>();
			for(TransitRouteLine route : list) {
				DiscountRouteBean bean = new DiscountRouteBean();
				
				if(route.getDistance() > 0) {//获得距离
					bean.setDistance(convert(route.getDistance() / 1000.0) + "公里");//总距离单位米
				}
				if(route.getDuration() > 0) {//获得时间
					bean.setDuration((int)Math.ceil(route.getDuration() / 60) + "分钟");//总时间单位秒
				}
				
				List<TransitRouteLine.TransitStep> steps = route.getAllStep();
				
				// Sums the lengths of the route's walking steps in meters, parsed from their
				// instruction text.
				int distance = 0;
				String s = "";
				List<DiscountStepBean> step_list = new ArrayList<DiscountStepBean>();
				
				for(TransitRouteLine.TransitStep step : steps) {
					// A null step type skips both the walking sum and the type mapping below.
					if(step.getStepType() != null && step.getStepType().equals(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING)) {
						// Meter text is checked first; an instruction with "公里" and no "米" is
						// parsed as kilometers and scaled, so 1.2 gives 1200.
						if(step.getInstructions().contains("米")) {
							distance += (int) Math.round(pickUpDistance(step.getInstructions(), "米"));
						} else if(step.getInstructions().contains("公里")) {
							distance += (int) Math.round(pickUpDistance(step.getInstructions(), "公里") * 1000);
						}
					}
					// Vehicle line titles joined with "-" form the route summary; for example, a
					// bus titled A followed by a subway titled B gives "A-B".
					if(step.getVehicleInfo() != null && !Util.isEmpty(step.getVehicleInfo().getTitle())) {
						s += step.getVehicleInfo().getTitle() + "-";
					}
					
					DiscountStepBean step_bean = new DiscountStepBean();
					// Walking, bus and subway steps get types 0, 1 and 2; any other step type
					// keeps the bean's default type.
					if(step.getStepType() != null) {
						if(step.getStepType().equals(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING)) {
							step_bean.setType(0);
						}
						if(step.getStepType().equals(TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE)) {
							step_bean.setType(1);
						}
						if(step.getStepType().equals(TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY)) {
							step_bean.setType(2);
						}
					}
					step_bean.setInstructions(step.getInstructions());
					step_list.add(step_bean);
				}
				
				// Shown as the total walk in meters; for example, walking steps of 300 and 1200
				// give "步行1500米".
				if(distance > 0) {
					bean.setStep("步行" + distance + "米");
				}
				bean.setSteps(step_list);
				
				if(!Util.isEmpty(s)) {
					bean.setRoute(s.substring(0, s.lastIndexOf("-")));
				}
				
				transit_route.add(bean);
			}
			// Mode 0 marks transit rows.
			if(adapter == null) {
				adapter = new MyAdapter(transit_route, 0);
				list_view.setAdapter(adapter);
			} else {
				adapter.refreshData(transit_route, 0);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		
		if(mDialog != null) {
			mDialog.dismiss();
		}
		
		if(result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
			showToast("抱歉，未找到结果");
			if(result == null) {
				return;
			}
		}
		if(result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
			//起终点或途经点地址有岐义
			return;
		}
		if(result.error == SearchResult.ERRORNO.NO_ERROR){
			List<WalkingRouteLine> list = result.getRouteLines();
			// Mode 2 marks walking rows; the handling matches driving, with the route summary
			// taken from "进入" markers in the walking instructions.
			walking_route = new ArrayList<DiscountRouteBean>();
			for(WalkingRouteLine route : list) {
				DiscountRouteBean bean = new DiscountRouteBean();
				if(route.getDistance() > 0) {//获得距离
					bean.setDistance(convert(route.getDistance() / 1000.0) + "公里");//总距离单位米
				}
				if(route.getDuration() > 0) {//获得时间
					bean.setDuration((int)Math.ceil(route.getDuration() / 60) + "分钟");//总时间单位秒
				}
				List<WalkingRouteLine.WalkingStep> steps = route.getAllStep();
				String s = "";
				List<DiscountStepBean> step_list = new ArrayList<DiscountStepBean>();
				for(WalkingRouteLine.WalkingStep step : steps) {
					String instructions = step.getInstructions();
					if(!Util.isEmpty(instructions)) {
						if(instructions.contains("进入")) {
							s += instructions.substring(instructions.indexOf("进入") + 2) + "-";
						}
					}
					
					DiscountStepBean step_bean = new DiscountStepBean();
					step_bean.setInstructions(step.getInstructions());
					step_bean.setType(-1);
					step_list.add(step_bean);
				}
				
				if(!Util.isEmpty(s)) {
					bean.setRoute(s.substring(0, s.lastIndexOf("-")));
				}
				
				bean.setSteps(step_list);
				walking_route.add(bean);
			}
			if(adapter == null) {
				adapter = new MyAdapter(walking_route, 2);
				list_view.setAdapter(adapter);
			} else {
				adapter.refreshData(walking_route, 2);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	//保留两位小数
	private double convert(double value) {
        long l1 = Math.round(value * 100); // 四舍五入
        double ret = l1 / 100.0; // 注意:使用 100.0 而不是 100
        return ret;
	}
		
	//提取字符串中的数字
	private int pickUpNumber(String s) {
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		return Integer.parseInt(p.matcher(s).replaceAll("").trim());
	}
	
	//提取字符串中紧挨单位前的数字（可含小数）
	private double pickUpDistance(String s, String unit) {
		Matcher m = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*" + Pattern.quote(unit)).matcher(s);
		return m.find() ? Double.parseDouble(m.group(1)) : 0;
	}
	
	/**
	 * Backs the route list; refreshData replaces the list and the type together, so the type
	 * always describes the beans held.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<DiscountRouteBean> list;
		private int type;
		
		public MyAdapter(List<DiscountRouteBean> list, int type) {
			this.list = list;
			this.type = type;
		}
		
		public int getType() {
			return type;
		}
		
		@Override
		public int getCount() {
			// A null list, as in the initial placeholder, shows zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Relies on a non-null list; the click handler avoids calling it while the type is -1.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Also notifies the list view, so this call alone is enough to redraw the rows.
		 */
		public void refreshData(List<DiscountRouteBean> list, int type) {
			this.type = type;
			
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Newly inflated rows keep their child views in a ViewHolder tag, so recycled rows
			// skip findViewById.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView  = getLayoutInflater().inflate(R.layout.discount_route_select_list_item, null);
				holder.index = (TextView) convertView.findViewById(R.id.item_index);
				holder.route = (TextView) convertView.findViewById(R.id.item_route);
				holder.distance = (TextView) convertView.findViewById(R.id.item_distance);
				holder.duration = (TextView) convertView.findViewById(R.id.item_time);
				holder.walking_distance = (TextView) convertView.findViewById(R.id.item_walking_distance);
				holder.line1 = convertView.findViewById(R.id.item_line_1);
				holder.line2 = convertView.findViewById(R.id.item_line_2);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// One-based index padded to two digits: position 0 shows "01" and position 9 shows
			// "10".
			if(position+1 < 10) {
				holder.index.setText("0" + (position+1));
			} else {
				holder.index.setText((position+1) + "");
			}
			
			DiscountRouteBean bean = list.get(position);
			
			if(!Util.isEmpty(bean.getRoute())) {
				holder.route.setText(bean.getRoute());
			}
			
			if(!Util.isEmpty(bean.getDuration())) {
				holder.duration.setVisibility(View.VISIBLE);
				holder.line1.setVisibility(View.VISIBLE);
				holder.duration.setText(bean.getDuration());
			} else {
				holder.duration.setVisibility(View.GONE);
				holder.line1.setVisibility(View.GONE);
			}
			if(!Util.isEmpty(bean.getDistance())) {
				holder.distance.setVisibility(View.VISIBLE);
				holder.line1.setVisibility(View.VISIBLE);
				holder.distance.setText(bean.getDistance());
			} else {
				holder.distance.setVisibility(View.GONE);
				holder.line1.setVisibility(View.GONE);
			}
			// Only transit beans carry a walking total, so driving and walking rows hide that
			// field and line2.
			if(!Util.isEmpty(bean.getStep())) {
				holder.walking_distance.setVisibility(View.VISIBLE);
				holder.line2.setVisibility(View.VISIBLE);
				holder.walking_distance.setText(bean.getStep());
			} else {
				holder.walking_distance.setVisibility(View.GONE);
				holder.line2.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Per-row cache of child views, stored as the row view's tag.
	 */
	private static class ViewHolder {
		private TextView index;
		private TextView route;
		private TextView distance;
		private TextView duration;
		private TextView walking_distance;
		private View line1;
		private View line2;
	}

}
