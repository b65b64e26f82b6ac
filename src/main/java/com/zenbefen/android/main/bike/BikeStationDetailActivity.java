/*
 * Shows one public-bike station in a two-page pager: the first page holds the station's overview
 * and a map marker, and the second holds its notices. onCreate reads the station id and name from
 * the intent, then builds the views and listeners. setTags then sends handler message 0 after 500
 * ms, which runs getDataFromDB, then getData, then getNoticeDataFromDB, then getNoticeData. Each
 * loader first reads cached text and falls back to it when the network request fails. The
 * requsetViews and noDataView maps, keyed 0 and 1, tie each page's loading and failure layouts to
 * its loader, so initViewPager must run before any load starts. showInfo2View stores the
 * coordinates, photo URL and share text that the buttons read later.
 */
package com.zenbefen.android.main.bike;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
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
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.adapter.MyPagerAdapter;
import com.zenbefen.android.main.bean.BikeBean;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.SlideViewPager;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自行车站点详情
 */
public class BikeStationDetailActivity extends BaseSimpleActivity {
	private Context mContext;
	private LayoutInflater mInflater;
	private SlideViewPager mPager;
	/**
	 * Pager pages in tab order: index 0 is the info page and index 1 is the notice page, matching
	 * the tab ids set in setTags.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Set in onPageSelected to true only while page 0 is shown, and read by left2Right.
	 */
	private boolean isCanScrollToRight = true;			//是否可以左划菜单（如果为false那么左划只转页）
	private LinearLayout mContentLayout;
	private TextView address, brief, imgNum, companyName, time, hotLine,
			currentNum, parkNum, headTv, company_brief,distanceTv;
	private ImageView mCursorBtn, indexPic, mShareImg;
	private Button infoGo2ThereBtn;
	LinearLayout mDetailFooter;
 
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	/**
	 * Coordinate strings from the last parsed station, null until showInfo2View runs; go2There
	 * needs both to be non-empty, and setMapData parses them as doubles.
	 */
	String lat = null;
	String log = null;
	private ProgressDialog mProgressDialog;

	// 公告部分
	private XListView noticeListView;

	/**
	 * sAddress and sBikeNum are filled by showInfo2View and joined into the share text; distance
	 * is passed on to Go2ThereActivity.
	 */
	private String stationName = "", sAddress = null, sBikeNum = null,distance=null;
	/**
	 * data and noticeData hold cached response text read from the database and are shown when the
	 * live request fails; a non-empty mIndexpicUrl lets a tap on the photo open the image list.
	 */
	private String mIndexpicUrl = "", station_id = "", data = "", noticeData = "";
	private RadioGroup mRadioGroup;
	private TextView emptyTv;
	private LinearLayout mTagLayout;
	private LinearLayout map_layout;
	private ScrollView myScrollView;
	/**
	 * Index of the tab the cursor currently sits under; scrollLine animates from this tab's left
	 * edge and then updates it.
	 */
	private int oldIndex = 0;
	/**
	 * Rebuilt by setTags; position i holds the RadioButton whose id is i.
	 */
	private ArrayList<RadioButton> childs = new ArrayList<RadioButton>();
	/**
	 * Tab labels; each label's position becomes both its RadioButton id and its pager index.
	 */
	private ArrayList<String> tagList = new ArrayList<String>() {
		{
			add("概括");
			add("公告");
		}
	};
	private DisplayImageOptions options;
	/**
	 * Both maps are keyed by page index (0 info, 1 notices) and filled by initInfoViews and
	 * initNoticeViews; getData, getNoticeData and setNoticeData read them and would hit a null
	 * layout if called before initViewPager.
	 */
	private Map<Integer, LinearLayout> requsetViews = new HashMap<Integer, LinearLayout>();
	private Map<Integer, LinearLayout> noDataView = new HashMap<Integer, LinearLayout>();
	/**
	 * Message 0 starts the whole load chain; setTags sends it with a 500 ms delay. Other messages
	 * are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getDataFromDB();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Full image URLs from the last get_station_img response, replaced on each success and handed
	 * to the image viewer.
	 */
	ArrayList<String> list = new ArrayList<String>();
	MainApplication app;
	/**
	 * Call order matters: initView finds mPager before initViewPager sets its adapter, and
	 * setListener needs the buttons created in initInfoViews.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		setContentView(R.layout.bike_station_detail_2);
		mInflater = LayoutInflater.from(this);
		station_id = getIntent().getStringExtra("station_id");
		stationName = getIntent().getStringExtra("station_name");
		// The default logo is shown while an image loads, for an empty URL and on failure; images
		// are cached in memory and on disc and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_logo_50)
				.showImageForEmptyUri(R.drawable.default_logo_50)
				.showImageOnFail(R.drawable.default_logo_50).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		initActionBar();
		initView();
		initViewPager();
		setListener();
		setTags();
	}

	/**
	 * The title starts as the intent's station name and is replaced by the server's name in
	 * showInfo2View.
	 */
	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle(stationName);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
	}

	/**
	 * Menu id -2 closes the screen; other ids are ignored.
	 */
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			finish();
			break;
		}
	};

	/**
	 * mRequestLayout and mLoadingFailureLayout are inherited fields; the tab cursor takes its
	 * colour from the bike module's data.
	 */
	private void initBaseView() {
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		mShareImg = (ImageView) findViewById(R.id.share_img);
		mTagLayout = (LinearLayout) findViewById(R.id.tag_layout);
		mRadioGroup = (RadioGroup) findViewById(R.id.bus_tag_group);
		mCursorBtn = (ImageView) findViewById(R.id.bus_cursor);
		mPager = (SlideViewPager) findViewById(R.id.bike_pager);
		mCursorBtn.setBackgroundColor(ConfigureUtils
				.getUnderLineColor(BikeFragment.moduleData));
	}

	private void initView() {
		initBaseView();
		// Tapping the screen-level failure view shows the loading view again and retries the
		// overview request.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getData();
			}
		});
	}

	/**
	 * Builds one RadioButton per label with weight 1.0, so the tabs share the width equally.
	 */
	private void setTags() {
		mRadioGroup.removeAllViews();
		childs = new ArrayList<RadioButton>();
		int size = tagList.size();
		for (int i = 0; i < size; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.tag_item, null);
			rb.setTextColor(ConfigureUtils.colorScheme_main);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.MATCH_PARENT, 1.0f);
			params.gravity = Gravity.CENTER;
			rb.setLayoutParams(params);
			mRadioGroup.addView(rb);
			childs.add(rb);
			rb.setId(i);
			rb.setText(tagList.get(i));
		}
		// scrollLine reads getLeft and getWidth, which are only meaningful after layout, so the
		// first tab selection is posted 100 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollLine(0);
				childs.get(0).setChecked(true);
				setTagTextColor(0);
			}
		}, 100);
		handler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Each page carries its own loading and failure layouts, so the screen-level ones are hidden
	 * once the pages exist.
	 */
	private void initViewPager() {
		views.clear();
		View infoView = mInflater.inflate(R.layout.bike_station_detail_info,
				null);
		initInfoViews(infoView);
		views.add(infoView);

		View noticeView = mInflater.inflate(R.layout.bike_station_detail_notice, null);
		initNoticeViews(noticeView);
		views.add(noticeView);

		mPager.setAdapter(new MyPagerAdapter(views));

		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}

	/**
	 * Binds the info page widgets and creates the MapView in code, then adds it to map_layout to
	 * fill that layout; zoom is limited to levels 8 through 15.
	 */
	private void initInfoViews(View v) {
		mContentLayout = (LinearLayout) v.findViewById(R.id.content_layout);
		address = (TextView) v.findViewById(R.id.address);
		imgNum = (TextView) v.findViewById(R.id.img_num);
		companyName = (TextView) v.findViewById(R.id.company_name);
		time = (TextView) v.findViewById(R.id.data_line);
		hotLine = (TextView) v.findViewById(R.id.hotline);
		currentNum = (TextView) v.findViewById(R.id.currentnum);
		parkNum = (TextView) v.findViewById(R.id.park_num);
		indexPic = (ImageView) v.findViewById(R.id.bike_station_detail_info_photo);
		infoGo2ThereBtn = (Button) v.findViewById(R.id.go_there_btn);
		distanceTv=(TextView) v.findViewById(R.id.distance_tv);
		brief = (TextView) v.findViewById(R.id.brief);
		company_brief = (TextView) v.findViewById(R.id.company_brief);
		map_layout = (LinearLayout) v.findViewById(R.id.map_layout);
		myScrollView = (ScrollView) v.findViewById(R.id.myscrollview);
		
		/**
		 * 不显示baidu专属的缩放控制按钮
		 */
		BaiduMapOptions mapOptions = new BaiduMapOptions();
		mapOptions.zoomControlsEnabled(false);
		mMapView = new MapView(this, mapOptions);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		map_layout.addView(mMapView, params);

		
	
		mBaiduMap = mMapView.getMap();
		mMapView.setClickable(true);
		mMapView.setFocusable(true);
		mMapView.setDuplicateParentStateEnabled(false);
		
		//设置地图缩放级别范围
		mBaiduMap.setMaxAndMinZoomLevel(15, 8);
		
		// These page-0 layouts are registered under key 0 so getData can switch between loading,
		// failure and content.
		LinearLayout requestLayout = (LinearLayout) v
				.findViewById(R.id.request_layout);
		LinearLayout noDataLayout = (LinearLayout) v
				.findViewById(R.id.loading_failure_layout);

		// 低版本不显示加载动画
		if (Build.VERSION.SDK_INT <= 10) {
			requestLayout.setVisibility(View.GONE);
		} else {
			requestLayout.setVisibility(View.VISIBLE);
		}

		requsetViews.put(0, requestLayout);
		noDataView.put(0, noDataLayout);
	}

	private void setListener() {
		// Tapping a tab moves the pager to that tab's page, and swiping re-checks the matching
		// tab, so the two stay in step.
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						mPager.setCurrentItem(checkedId);
					}
				});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}

			// Besides moving the cursor and colouring the tab, this enables the base swipe gesture
			// only on page 0.
			public void onPageSelected(int position) {
				scrollLine(position);
				childs.get(position).setChecked(true);
				if (position == 0) {
					isCanScrollToRight = true;
				} else {
					isCanScrollToRight = false;
				}
				setTagTextColor(position);
			}
		});
		infoGo2ThereBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				go2There();
			}
		});
		// Without a photo URL the tap does nothing; otherwise a progress dialog is shown and
		// closed in getBikeData's success callback.
		indexPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(mIndexpicUrl)){
					mProgressDialog = MMAlert.showProgressDlg(mContext,
							"", "正在加载...", false, true, null);
					getBikeData(station_id);
				}
			}
		});
		// Sharing needs a connection and a non-empty station name; the text joins the name, the
		// "地址:" address line and the bike-count sentence built in showInfo2View.
		mShareImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else if (!TextUtils.isEmpty(stationName)) {
					 
					AuthUtils authUtils = new AuthUtils();
					authUtils.share(BikeStationDetailActivity.this,
							"【公共自行车网点】", "【公共自行车网点】 "+stationName + " " + sAddress
									+ sBikeNum, "", TextUtils.isEmpty(mIndexpicUrl)?"":mIndexpicUrl, "");
				} else {
					showToast("无分享内容");
				}
			}
		});
	}
	
	/**
	 * 查看大图
	 * @param id
	 */
	private void getBikeData(String id) {
		// Builds the get_station_img URL for the station. Each object in the returned JSON array
		// contributes host + dir + filepath + filename, so "h/", "d/", "p/" and "f.jpg" give
		// "h/d/p/f.jpg". The list opens through an intent whose action is the package name plus
		// ".viewimgs". Parse errors are caught and ignored.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
					+ BikeFragment.moduleData.getSign(), "get_station_img", "");
			url += "&station_id=" + id;
			fh.get(url, new AjaxCallBack<String>() {
				public void onSuccess(String t) {
					try {
						list = new ArrayList<String>();
						JSONArray arr = new JSONArray(t);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject json = arr.getJSONObject(i);
							String host = json.getString("host");
							String dir = json.getString("dir");
							String filePath = json.getString("filepath");
							String filename = json.getString("filename");
							String path = host + dir + filePath + filename;
							list.add(path);
						}
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog.cancel();
						}
						Intent intent = new Intent(mContext.getPackageName()
								+ ".viewimgs");
						intent.putStringArrayListExtra("urls", list);
						startActivity(intent);
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					// On failure a toast is shown only while the device still reports a
					// connection.
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}

			});
		}
	}
	/**
	 * 去这里
	 */
	private void go2There() {
		// Opens Go2ThereActivity only when both coordinates are known, passing latitude,
		// longitude, station name and distance as strings.
		if (!Util.isConnected()) {
			showToast(getResources().getString(R.string.no_connection));
		} else {
			if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(log)) {
				Intent it = new Intent(mContext, Go2ThereActivity.class);
				it.putExtra("lat", lat);
				it.putExtra("log", log);
				it.putExtra("name",stationName);
				it.putExtra("distance", distance);
				startActivity(it);
			}
		}
	}

	private void getDataFromDB() {
		// Builds exactly the URL that getData requests and saves under, so the cached response
		// matches this station and reference position.
		String gkUrl = ConfigureUtils
				.getModuleDataUrl("moduleapi_" + BikeFragment.moduleData.getSign(),
						"get_station_detail", "");
		gkUrl += "&station_id=" + station_id 
				+ "&baidu_latitude=" + BikeFragment.BIKE_LAT + "&baidu_longitude="+ BikeFragment.BIKE_LNG;
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, gkUrl);
		if (bean != null) {
			data = bean.getData();
		}

		// getData runs whether or not a cached copy was found.
		getData();
	}

	private void getData() { 
		
		// Page-0 layouts registered in initInfoViews; tapping the failure layout hides the content
		// and reissues this request.
		final LinearLayout requestLayout = requsetViews.get(0);
		final LinearLayout noDataLayout = noDataView.get(0);
		noDataLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				noDataLayout.setVisibility(View.GONE);
				requestLayout.setVisibility(View.VISIBLE);
				mContentLayout.setVisibility(View.GONE);
				getData();
			}
		});

		String gkUrl = ConfigureUtils
				.getModuleDataUrl("moduleapi_" + BikeFragment.moduleData.getSign(),
						"get_station_detail", "");
		gkUrl += "&station_id=" + station_id 
				+ "&baidu_latitude=" + BikeFragment.BIKE_LAT + "&baidu_longitude="+ BikeFragment.BIKE_LNG;

		// A non-empty response is cached under its URL and shown; an empty one shows the failure
		// layout. On a network error the cached data is shown if there is any.
		fh.get(gkUrl, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				if (!TextUtils.isEmpty(t)) {
					Util.save(fdb, DBDetailBean.class, t, url);
					requestLayout.setVisibility(View.GONE);
					showInfo2View(t);

				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					requestLayout.setVisibility(View.GONE);
					mContentLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(
							R.string.error_connection));
				}
				if (!TextUtils.isEmpty(data)) {
					showInfo2View(data);
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					requestLayout.setVisibility(View.GONE);
					mContentLayout.setVisibility(View.GONE);
				}
			}

		});

		// The notice load starts right after the overview request is issued, without waiting for
		// its result.
		getNoticeDataFromDB();
	}

	/**
	 * Only the first parsed station is used. This fills the labels, records the coordinates, photo
	 * URL and share strings, moves the map and loads the photo.
	 */
	private void showInfo2View(String data) {
		requsetViews.get(0).setVisibility(View.GONE);
		mContentLayout.setVisibility(View.VISIBLE);

		BikeBean mBikeBean = (BikeBean) JsonUtil.getBikeStationList(data).get(0);
		actionBar.setTitle(String.valueOf(mBikeBean.getName()));
		sAddress = "地址:" + mBikeBean.getAddress();
		address.setText(sAddress);
		brief.setText(mBikeBean.getBrief());

		String num = mBikeBean.getImg_num();
		
		// The photo count is shown only for a non-empty value other than "0" or "1", so "3" shows
		// "3张" and "1" hides the label.
		if (!TextUtils.isEmpty(num) && !"0".equals(num) && !"1".equals(num)) {
			imgNum.setVisibility(View.VISIBLE);
			imgNum.setText((String.valueOf(num))
					+ "张");
		} else {
			imgNum.setVisibility(View.GONE);
		}
		distance=mBikeBean.getDistance();
		// Both an empty value and the literal string "null" count as no distance, which hides the
		// whole distance row.
		if(!TextUtils.isEmpty(distance)&&!"null".equals(distance)){
			distanceTv.setText(String.valueOf(distance));
			findViewById(R.id.distance_layout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.distance_layout).setVisibility(View.GONE);
		}
		company_brief.setText((String.valueOf(mBikeBean.getCompany_brief())));
		time.setText("数据更新于："
				+ mBikeBean.getDateline());

		//停车位和车辆数
		String cNumc = mBikeBean.getCurrentNum();
		String pNumc = mBikeBean.getParkNum();
		
		// An empty count is shown as 0, and the number is wrapped in a font tag so Html.fromHtml
		// renders it in the highlight colour; for example, an empty current count shows "可借车数：0".
		String cNum = "可借车数：<font color=#f5ad1a>" + (TextUtils.isEmpty(cNumc)?"0":cNumc)+ "</font>";
		String pNum = "可停车位：<font color=#f5ad1a>" + (TextUtils.isEmpty(pNumc)?"0":pNumc)+ "</font>";
		
		currentNum.setText(Html.fromHtml(cNum));
		parkNum.setText(Html.fromHtml(pNum));

		// Sentence appended to the share text, for example "，现有可借车数5辆，可停车位3个。" for counts 5 and 3.
		sBikeNum = "，现有可借车数"
				+ (TextUtils.isEmpty(cNumc)?"0":cNumc)+ "辆，可停车位"
				+ (TextUtils.isEmpty(pNumc)?"0":pNumc)+ "个。";

		// display运营单位
		if (TextUtils.isEmpty(mBikeBean.getCompany_name()))
			companyName.setVisibility(View.GONE);
		else
			companyName.setText("运营单位：" + mBikeBean.getCompany_name());

		// display customer_hotline
		if (TextUtils.isEmpty(mBikeBean.getCustomer_hotline()))
			hotLine.setVisibility(View.GONE);
		else
			hotLine.setText("服务热线：" + mBikeBean.getCustomer_hotline());
		// 百度地图(纬度 经度)
		lat = mBikeBean.getLatitude();
		log = mBikeBean.getLongitude();
		String company_id = mBikeBean.getCompany_id(); 
		mIndexpicUrl = mBikeBean.getStation_icon();
		// If the coordinates are missing or not numeric, the parse error is caught here, so the
		// map stays as it was and the photo still loads.
		try {
			setMapData(company_id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		loader.displayImage(mIndexpicUrl, indexPic, options,
				new AnimateFirstDisplayListener());
	}
	
	/**
	 * Centres the map on the station with an animation, then clears earlier overlays so one marker
	 * remains, drawn above zIndex 0.
	 */
	private void setMapData(String id) throws Exception {
		LatLng geo = new LatLng(Double.parseDouble(lat), Double.parseDouble(log));
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(geo);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.clear();
		OverlayOptions ooB = new MarkerOptions().position(geo).icon(getIcon(id))
				.zIndex(1);
		mBaiduMap.addOverlay(ooB);
	}

	/**
	 * 根据数据判断加载图标颜色
	 * @param id
	 * @return
	 */
	private BitmapDescriptor getIcon(String id){
		
		// Company id "1" selects marker 2; any other value, including null or empty, selects
		// marker 1.
		if(!TextUtils.isEmpty(id) && id.equals("1")){
			return BitmapDescriptorFactory
					.fromResource(R.drawable.bike_map_marker_2);
		}else{
			return BitmapDescriptorFactory
					.fromResource(R.drawable.bike_map_marker_1);
		}
	}
	private void getNoticeDataFromDB() {
		// The cache key is built with Util.getUrl from the station id; any text found becomes the
		// fallback for getNoticeData.
		String noticsUrl = Util.getUrl("get_notice.php?station_id="
				+ station_id, null);

		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, noticsUrl);

		if (bean != null) {
			noticeData = bean.getData();
		}
		getNoticeData();
	}

	private void getNoticeData() {
		// Page-1 layouts registered in initNoticeViews; tapping the failure layout shows the
		// loading view and requests the notices again.
		final LinearLayout requestLayout = requsetViews.get(1);
		final LinearLayout noDataLayout = noDataView.get(1);
		noDataLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				noDataLayout.setVisibility(View.GONE);
				requestLayout.setVisibility(View.VISIBLE);
				getNoticeData();
			}
		});

		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + BikeFragment.moduleData.getSign(),
				"get_notice", "");
		url += "&station_id=" + station_id;
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {

				// An empty response or the literal "null" counts as no data and shows the failure
				// layout.
				if (!TextUtils.isEmpty(t) && !t.equals("null")) {
					requestLayout.setVisibility(View.GONE);
					setNoticeData(t);
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					requestLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// Ends the list's pull-to-refresh state, shows a toast and then tries the cached
				// notices.
				noticeListView.stopRefresh();
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(
							R.string.error_connection));
				}

				if (!TextUtils.isEmpty(noticeData)) {
					try {
						setNoticeData(noticeData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Runs after the cached notices, if any, have been set.
				noDataLayout.setVisibility(View.VISIBLE);
				requestLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * A non-empty list ends the refresh, stamps the refresh time in milliseconds and installs a
	 * new adapter, with load-more turned off when fewer than 20 notices arrive. An empty or
	 * unparsable result hides the list and shows the empty text instead.
	 */
	private void setNoticeData(String data) { 
		LinearLayout requestLayout = requsetViews.get(1);
		LinearLayout noDataLayout = noDataView.get(1);
		requestLayout.setVisibility(View.GONE);
		emptyTv.setVisibility(View.GONE);
		ArrayList<BikeBean> list = JsonUtil.getBikeList(data);
		
		if (list != null && list.size() > 0) {
			noticeListView.stopRefresh();
			noticeListView.setRefreshTime(System.currentTimeMillis() + "");
			StationNoticeAdapter adapter = new StationNoticeAdapter(list);
			noticeListView.setAdapter(adapter);
			if (list.size() < 20) {
				noticeListView.setPullLoadEnable(false);
			}
		} else {
			noDataLayout.setVisibility(View.GONE);
			requestLayout.setVisibility(View.GONE);
			noticeListView.setVisibility(View.GONE);
			emptyTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Registers the page-1 layouts under key 1; pull-to-refresh reissues the notice request, and
	 * load-more does nothing.
	 */
	private void initNoticeViews(View v) {
		noticeListView = (XListView) v.findViewById(R.id.notice_listview);
		LinearLayout requestLayout = (LinearLayout) v
				.findViewById(R.id.request_layout);
		LinearLayout noDataLayout = (LinearLayout) v
				.findViewById(R.id.loading_failure_layout);
		emptyTv = (TextView) v.findViewById(R.id.empty_layout_foot);
		
		requsetViews.put(1, requestLayout);
		noDataView.put(1, noDataLayout);

		noticeListView.init(0, 0);

		Util.isConnected();

		noticeListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {

				getNoticeData();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	/**
	 * Slides the cursor from the old tab's left edge to the new one's over 500 ms, and fill-after
	 * keeps it there. For equal 360 px tabs, moving from 0 to 1 animates x from 0 to 360. The
	 * cursor is resized to the tab's width and 4 dp high.
	 */
	private void scrollLine(int index) {
		RadioButton view = childs.get(index);
		RadioButton oldView = childs.get(oldIndex);
		Animation showAction = new TranslateAnimation(oldView.getLeft(),
				view.getLeft(), 0, 0);
		oldIndex = index;
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		showAction.setDuration(500);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				view.getWidth(), dip2px(4));
		mCursorBtn.startAnimation(showAction);
		mCursorBtn.setLayoutParams(lp);
	}

	/**
	 * Lists notices with view holders cached in each row's tag, so recycled rows skip
	 * findViewById.
	 */
	class StationNoticeAdapter extends BaseAdapter {

		private ArrayList<BikeBean> list = new ArrayList<BikeBean>();

		public StationNoticeAdapter(ArrayList<BikeBean> list) {
			this.list = list;
		}

		class ViewHolder {

			TextView mNoticeTextTv;
			TextView mNoticeTimeTv;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.bike_station_detail_notice_list_item, null);
				holder = new ViewHolder();
				holder.mNoticeTextTv = (TextView) convertView.findViewById(R.id.notice_text);
				holder.mNoticeTimeTv = (TextView) convertView.findViewById(R.id.notice_time);
				convertView.setTag(holder);
			}

			final BikeBean bean = list.get(position);
			holder.mNoticeTextTv.setText(bean.getTitle());

			// create_time is in seconds, so appending "000" turns it into the millisecond string
			// that Date expects before formatting as MM-dd.
			String time = new SimpleDateFormat("MM-dd")
					.format(new Date(Long.parseLong(bean.getCreate_time()
							+ "000")));
			if(!TextUtils.isEmpty(time)){
				// A leading zero is dropped from the month and the day by keeping only the second
				// character when the value is under 10, so "09" shows as "9".
				String month = time.split("-")[0];
				String s = time.split("-")[1];
				holder.mNoticeTimeTv.setText((Integer.parseInt(month) < 10 ? month.charAt(1) : month)
						+ "月" + (Integer.parseInt(s) < 10 ? s.charAt(1) : s) + "日");
			}
			
			// Tapping a row opens BikeNoticeDetailActivity with the notice's data id.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, BikeNoticeDetailActivity.class);
					intent.putExtra("notice_id", bean.getDataId());
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}	
	}

	/**
	 * The map view gets the activity's pause, resume and destroy calls; any error from its destroy
	 * call is caught and printed.
	 */
	@Override
	protected void onPause() {
		if (mMapView != null)
			mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null)
			mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			if (null != mMapView)
				mMapView.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * The base class's left-to-right swipe action runs only while page 0 is shown.
	 */
	@Override
	public void left2Right() {
		if (isCanScrollToRight) {
			super.left2Right();
		}
	}

	/**
	 * Converts dp to pixels with rounding: at density 2.0, 4 dp gives 2.0 × 4 + 0.5 = 8.5, which
	 * truncates to 8.
	 */
	private int dip2px(float dipValue) {
		if (this == null) {
			return 0;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (int) (metrics.density * dipValue + 0.5f);
	}

	/*
	 * set tag's name color 
	 */
	private void setTagTextColor(int position) {
		for(RadioButton rb : childs){
			rb.setTextColor(Color.parseColor("#747474"));
		}
		
		if(childs.get(position)!=null){
			childs.get(position).setTextColor(ConfigureUtils.getUnderLineColor(BikeFragment.moduleData));
		}
	}
}
