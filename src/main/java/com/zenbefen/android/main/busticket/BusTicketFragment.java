/*
 * Builds a two-page bus ticket screen inside a pager. Page 0 is a search form with departure,
 * destination, date, recent searches and a notice panel; page 1 is the user's order list. A radio
 * group and the pager keep each other in step, and a coloured cursor slides under the selected
 * tab. onCreateView reads the module's configuration into fields that getContentView then uses, so
 * they must be set before the views are built. Broadcasts from the calendar, the city list and the
 * payment flow update the form or refresh the orders. Orders load in pages of 20 through
 * onLoadMore, with a cached first page shown while the network request runs.
 */
package com.zenbefen.android.main.busticket;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.adapter.BusTicketOrderlistAdapter;
import com.zenbefen.android.main.adapter.MyPagerAdapter;
import com.zenbefen.android.main.bean.BusTicketOrderBean;
import com.zenbefen.android.main.bean.BusTicketTypeBean;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.SettingBean;
import com.zenbefen.android.main.calendar.CaldroidSampleActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.BeanUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.obdelin.pager.MyViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;

public class BusTicketFragment extends BaseSimpleFragment implements
		DataLoadListener, ModuleBackEvent {

	/**
	 * Menu id passed to actionBar.addMenu and matched again in onMenuClick.
	 */
	private final int MENU_INFO = 1;
	private RadioGroup busticket_tag_group;
	private RadioButton busticket_check, busticket_myticket;// 车票查询或者订单列表
	private ImageView busticket_cursor;
	private boolean dataIsInView = false; // 列表数据是否在界面中显示
	/**
	 * Index of the tab the cursor currently sits under; scrollLine animates from
	 * childs.get(oldIndex) and then updates it.
	 */
	private int oldIndex = 0;
	/**
	 * The two tab buttons in pager order, so an index here must be 0 or 1 to match a page.
	 */
	private ArrayList<RadioButton> childs = new ArrayList<RadioButton>();

	private BusTicketOrderlistAdapter myTicketAdapter;

	// 历史搜索
	public static String BUSTICKETHISTORY = "BUSTICKETHISTORY";
	/**
	 * Upper bound on how many history entries saveHistroy writes back to storage.
	 */
	public static int SHOWVALUE = 2;
	/**
	 * Defaults to 3 and is overwritten in onCreateView when the busticket_personnum config value
	 * parses as an integer; being static, the value is shared by every instance.
	 */
	public static int PASSENGERLISTSIZE = 3;// 可添加乘客个数
	/**
	 * In-memory copy of the stored search history, newest first, rebuilt from storage by
	 * checkOutHistory.
	 */
	private ArrayList<String> historylist = new ArrayList<String>();

	private MyViewPager busticket_pager;
	private List<View> views = new ArrayList<View>();

	/**
	 * Set from the fragment arguments in onCreateView; static, so the last created instance's
	 * module is what all instances see.
	 */
	public static ModuleData moduleData;
	/**
	 * True only while page 0 is selected; back() does nothing while the order list is showing.
	 */
	private boolean isCanScrollToRight = true;

	WeatherView weather;

	// 查询页面里面的变量
	@InjectByName
	private TextView busticket_start, busticket_date, busticket_date2;
	@InjectByName
	private EditText busticket_end;
	@InjectByName
	private LinearLayout busticket_comment_list, busticket_date_ll,
			busticket_comment_ll,busticket_top;
	@InjectByName
	private ImageView busticket_endtolist;
	@InjectByName
	private Button busticket_check_but;
	@InjectByName
	private View  busticket_checkedweb_line;
	@InjectByName
	private RelativeLayout busticket_checkedweb_ll;
	@InjectByName
	private WebView busticket_checkedweb_web;
	@InjectByName
	private View busticket_checkedweb_view;

	/**
	 * Departure stations from the server, in the same order as the names in the showDeparture
	 * dialog, so a dialog index selects the matching bean.
	 */
	private ArrayList<BusTicketTypeBean> startlist = new ArrayList<BusTicketTypeBean>();
	private BusTicketTypeBean startStation;

	/**
	 * busticket_datenum is forwarded to the calendar picker; busticket_defaultdes pre-fills the
	 * destination field when not empty.
	 */
	private String busticket_datenum, busticket_defaultdes;

	private ListViewLayout listViewLayout;

	private String busticket_personnum;

	/**
	 * Set in onCreateView from the module's button colour (or the fallback colour) and reused for
	 * tab text, cursor, search button and the list's login button.
	 */
	public static int busButtonColor = 0;

	@Override
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	protected View getContentView(LayoutInflater inflater) {
		mContentView = (RelativeLayout) inflater.inflate(
				R.layout.busticket_main, null);
		busticket_tag_group = (RadioGroup) mContentView
				.findViewById(R.id.busticket_tag_group);
		busticket_check = (RadioButton) mContentView
				.findViewById(R.id.busticket_check);
		busticket_myticket = (RadioButton) mContentView
				.findViewById(R.id.busticket_myticket);
		busticket_cursor = (ImageView) mContentView
				.findViewById(R.id.busticket_cursor);
		busticket_pager = (MyViewPager) mContentView
				.findViewById(R.id.busticket_pager);

		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);

		// ColorStateList uses the first state set that matches, so a checked tab gets
		// busButtonColor and the empty state set, which matches anything, gives every other state
		// the grey.
		int normal = Color.parseColor("#888888");
		int checked = busButtonColor;
		int[] colors = new int[] { checked, normal };
		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_checked };
		states[1] = new int[0];
		ColorStateList csl = new ColorStateList(states, colors);
		busticket_check.setTextColor(csl);
		busticket_myticket.setTextColor(csl);
		childs.add(busticket_check);
		childs.add(busticket_myticket);
		busticket_cursor.setBackgroundColor(busButtonColor);

		View mCheckView = inflater.inflate(R.layout.busticket_checked, null);
		// Fills the @InjectByName fields from the search page; every use of those fields below
		// depends on this running first.
		Injection.init(this, mCheckView);

		// Shows the current city until loadDeparture succeeds and replaces it with the first
		// server station.
		busticket_start.setText(Variable.CITY_NAME);
		if (!TextUtils.isEmpty(busticket_defaultdes)) {
			busticket_end.setText(busticket_defaultdes);
			busticket_end.setSelection(busticket_defaultdes.length());
		}

		busticket_checkedweb_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		busticket_check_but.setBackgroundColor(busButtonColor);
		// 这里需要设置默认日期
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 E");
		startdate = new Date();
		String selectdate = formatter.format(startdate).replace("周", "星期");
		busticket_date.setText(selectdate);
		busticket_date2.setText("今天");

		// The search page is added first and initList adds the order list second, giving the pager
		// indexes 0 and 1 that the tab listeners rely on.
		views.add(mCheckView);

		initList();
		busticket_pager.setAdapter(new MyPagerAdapter(views));

		initDate();
		return mContentView;
	}

	private void initList() {
		listViewLayout = new ListViewLayout(mContext, null,
				Util.toDip(0), Util.toDip(10), true);

		// Routes refresh and load-more requests from the list to onLoadMore in this fragment.
		listViewLayout.setListLoadCall(this);
		myTicketAdapter = new BusTicketOrderlistAdapter(mContext);
		listViewLayout.setAdapter(myTicketAdapter);
		listViewLayout.setBackgroundColor(moduleData.getListBackground());
		listViewLayout.setEmptyText("赶快去买票吧！");
		listViewLayout.setEmptyTextColor("#999999");
		listViewLayout.setLoginButColor(busButtonColor);
		listViewLayout.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
		listViewLayout.getListView().setPullLoadEnable(true);
		listViewLayout.getListView().setDividerHeight(0);
		views.add(listViewLayout);
	}

	/**
	 * Starts the notice and station requests, loads stored history and wires listeners; the cursor
	 * is placed 200 ms later because scrollLine reads getLeft and getWidth, which stay 0 until the
	 * tabs have been laid out.
	 */
	private void initDate() {

		setAboutBusTicket();
		loadDeparture();
		checkOutHistory();
		setListeners();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollLine(0);
			}
		}, 200);

	}

	@Override
	public void onResume() {
		super.onResume();
		// With no token the list is hidden behind a login prompt; with a token every resume
		// triggers a fresh reload of the orders.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			listViewLayout.getListView().setVisibility(View.GONE);
			listViewLayout.showLoginLayout(new ListViewLayout.ILogin() {

				@Override
				public void goLogin() {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				}
			});
		} else {
			listViewLayout.showContentLayout();
			startToRefresh();
		}

	}

	private void setListeners() {
		busticket_tag_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// Tab choice drives the pager; onPageSelected below drives the tabs back, so a
					// swipe and a tap leave both in the same state.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.busticket_check:
							busticket_pager.setCurrentItem(0);
							break;
						case R.id.busticket_myticket:
							busticket_pager.setCurrentItem(1);
							break;
						}
					}
				});

		busticket_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				scrollLine(position);
				switch (position) {
				case 0:
					busticket_check.setChecked(true);
					break;
				case 1:
					busticket_myticket.setChecked(true);
					break;
				}

				if (position == 0) {
					isCanScrollToRight = true;
				} else {
					isCanScrollToRight = false;
				}
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		busticket_date_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen date does not come back as a result; the calendar sends it through
				// the DATEACTION broadcast handled in MyBroadcastReciver.
				Intent it = new Intent(getActivity(),
						CaldroidSampleActivity.class);
				it.putExtra(CaldroidSampleActivity.CALENDARTYPE,
						CaldroidSampleActivity.STARTDATE);
				it.putExtra(CaldroidSampleActivity.CALENDARDATE,
						busticket_datenum);
				it.putExtra(CaldroidSampleActivity.MODULEDATE, moduleData);
				it.putExtra(CaldroidSampleActivity.TITLE, "请选择出发日期");
				startActivity(it);
			}
		});

		// The overlay over the inline notice opens the full popup on a tap or, through
		// MyOnTouchListener, on an upward swipe.
		busticket_checkedweb_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNoticePop();
			}
		});

		busticket_checkedweb_view.setOnTouchListener(new MyOnTouchListener());

		busticket_checkedweb_web.setWebViewClient(new WebViewClient() {

			// Keeps followed links inside the same WebView instead of handing them to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				busticket_checkedweb_web.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The notice container stays hidden until its content has loaded, then slides in
				// 300 ms later.
				super.onPageFinished(view, url);

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						busticket_checkedweb_ll.setVisibility(View.VISIBLE);
						busticket_checkedweb_ll.setAnimation(AnimationUtils
								.loadAnimation(mContext,
										R.anim.anim_bottom_in));
					}
				}, 300);
			}
		});

		busticket_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeparture();
			}
		});

		busticket_endtolist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picked city returns through the busticketcity broadcast, which fills
				// busticket_end.
				Intent it = new Intent(getActivity(), BusTicketCityActivity.class);
				it.putExtra("BUSTICKETCITY", busticket_end.getText());
				startActivity(it);
			}
		});

		busticket_check_but.setOnClickListener(new View.OnClickListener() {

			// Both ends must be non-empty; history is saved before the result screen opens so the
			// list is already updated when the user comes back.
			@Override
			public void onClick(View v) {
				String start = busticket_start.getText() + "";
				String end = busticket_end.getText() + "";
				if (TextUtils.isEmpty(start)) {
					return;
				}

				if (TextUtils.isEmpty(end)) {
					return;
				}

				saveHistroy(start, end);
				searchTicket(start, end);
			}
		});

	}

	@Override
	protected boolean isBelowActionBar() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The arguments must carry a ModuleData under "module". Config keys embed the module sign,
		// e.g. sign "abc" reads "api/moduleapi_abc/busticket_datenum".
		moduleData = (ModuleData) getArguments().getSerializable("module");
		registerBroadcast();
		busticket_datenum = ConfigureUtils.readString("api/moduleapi_"
				+ moduleData.getSign() + "/busticket_datenum", "");
		busticket_defaultdes = ConfigureUtils.readString("api/moduleapi_"
				+ moduleData.getSign() + "/busticket_defaultdes", "");
		busticket_personnum = ConfigureUtils.readString("api/moduleapi_"
				+ moduleData.getSign() + "/busticket_personnum", "");
		if (!TextUtils.isEmpty(moduleData.getButtonBgColor())) {
			busButtonColor = ConfigureUtils.parseColor(moduleData
					.getButtonBgColor());
		} else {
			busButtonColor = ConfigureUtils.parseColor("#36c3bd");
		}

		// An empty or non-numeric value throws and is ignored, leaving PASSENGERLISTSIZE at its
		// earlier value.
		try {
			PASSENGERLISTSIZE = Integer.valueOf(busticket_personnum);
		} catch (Exception e) {
		}

		if (oldIndex == 1 || oldIndex == 2) {
			scrollLine(oldIndex);

		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initActionBar() {

		// The navigation icons depend on the app template named in ConfigureUtils.temp_name;
		// unknown templates get only the title and colours set below.
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO,
						R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(MENU_INFO,
						R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				if (ConfigureUtils.isHasUserCenter()) {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_info_selector);
				} else {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_settingselector);
				}

				if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					actionBar.setActionView(R.drawable.back_selector);
				} else {
					// Logo width is 35 dp scaled by navigate_magin_percent, with 5 dp padding
					// above and below.
					ImageView img = new ImageView(mActivity);
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util
							.toDip(35) * ConfigureUtils.navigate_magin_percent,
							RelativeLayout.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}

			}
		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);

		}
		actionBar.setTitle(ConvertUtils.outFirstNotEmpty(
				moduleData.getNavBarTitle(), moduleData.getName()));

		if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData
					.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// 返回
		case -2:
			Util.hideSoftInput(busticket_end);
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())
						|| ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else {
					if (ConfigureUtils.showWeather
							&& ConfigureUtils.isHasWeather()) {
						if (weather != null && weather.isLoaded()) {
							getActivity().startActivity(
									new Intent(getActivity(),
											WeatherActivity.class));
						}
					}
				}
			} else {
				((HomeEvent) getActivity()).toHome();
			}
			break;
		case MENU_INFO:
			Util.hideSoftInput(busticket_end);
			((HomeEvent) getActivity()).rightClick();
			break;
		default:
			break;
		}
	}

	// 返回事件传递
	@Override
	public void back() {
		// Only the drawer and magazine templates always go home; tabbed goes home only for "more"
		// modules, and other templates do nothing.
		if (isCanScrollToRight) {
			if ("drawer".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("magazine".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
				// 判断是否是更多模块
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				}
			}
		}
	}

	/**
	 * Slides the cursor from the old tab's left edge to the new one's over 500 ms, e.g. from 0 to
	 * 360 px when the second tab starts at 360. fillAfter keeps it at the end position, and the
	 * cursor is resized to the new tab's width with a height of 4 dp scaled by density.
	 */
	private void scrollLine(int index) {
		RadioButton view = childs.get(index);
		RadioButton oldView = childs.get(oldIndex);
		TranslateAnimation showAction = new TranslateAnimation(
				oldView.getLeft(), view.getLeft(), 0, 0);
		oldIndex = index;

		showAction.setFillAfter(true);// 设置保持动画最后的状态
		showAction.setFillEnabled(true);
		showAction.setDuration(500);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				view.getWidth(), (int) (4 * Variable.DESITY));
		busticket_cursor.startAnimation(showAction);
		busticket_cursor.setLayoutParams(lp);

	}

	// 注册广播
	private void registerBroadcast() {
		// Listens for a picked date, a picked destination city and a completed payment; registered
		// against the activity and removed in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		// 广播为获取时间
		intentFilter.addAction(CaldroidSampleActivity.DATEACTION);
		// 广播车票城市
		intentFilter.addAction("cn.abel.action.broadcast.busticketcity");
		// 广播付款成功
		intentFilter.addAction("cn.abel.action.broadcast.payticketsuccess");
		mMyBroadcastReciver = new MyBroadcastReciver();
		getActivity().registerReceiver(mMyBroadcastReciver, intentFilter);
	}

	private MyBroadcastReciver mMyBroadcastReciver;

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// STRDATE is the display text and DATE is kept in startdate for searchTicket; when
			// getDaysBetween returns an empty label the second date line is hidden but keeps its
			// space.
			if (action.equals(CaldroidSampleActivity.DATEACTION)) {
				String datestr = intent
						.getStringExtra(CaldroidSampleActivity.STRDATE);
				startdate = (Date) intent.getSerializableExtra(
						CaldroidSampleActivity.DATE);
				busticket_date.setText(datestr);
				String daystr = Util.getDaysBetween(startdate);
				if (!TextUtils.isEmpty(daystr)) {
					busticket_date2.setVisibility(View.VISIBLE);
					busticket_date2.setText(daystr);
				} else {
					busticket_date2.setVisibility(View.INVISIBLE);
				}
			} else if (action.equals("cn.abel.action.broadcast.busticketcity")) {
				String citystr = intent.getStringExtra("BUSTICKETCITY");
				if (TextUtils.isEmpty(citystr)) {
					return;
				}
				busticket_end.setText(citystr);
			} else if (action.equals("cn.abel.action.broadcast.payticketsuccess")) {
				busticket_pager.setCurrentItem(1);
				listViewLayout.getListView().showRefreshProgress(
						(int) (60 * Variable.DESITY));
				listViewLayout.onRefresh();
				listViewLayout.getListView().setSelection(0);

			}
		}

	}

	private PopupWindow popWindow;
	private View noticeView;
	private WebView busticket_checked_pop_web;
	private View busticket_checked_pop_view, busticket_checked_pop_line;
	private LinearLayout busticket_checked_pop_rl;

	@SuppressLint("NewApi")
	private void initNoticePop(String weburl) {
		noticeView = getActivity().getLayoutInflater().inflate(
				R.layout.busticket_checked_pop, null);
		busticket_checked_pop_rl = (LinearLayout) noticeView
				.findViewById(R.id.busticket_checked_pop_rl);
		busticket_checked_pop_view = noticeView
				.findViewById(R.id.busticket_checked_pop_view);
		busticket_checked_pop_line = noticeView
				.findViewById(R.id.busticket_checked_pop_line);
		busticket_checked_pop_web = (WebView) noticeView
				.findViewById(R.id.busticket_checked_pop_web);
		// The top spacer spans the screen width and a fifth of its height, e.g. 384 px on a 1920
		// px screen; it is hidden on dismiss and shown again after each opening.
		busticket_checked_pop_view.setLayoutParams(new LinearLayout.LayoutParams(
				Variable.WIDTH, Variable.HEIGHT / 5));
		busticket_checked_pop_web.loadDataWithBaseURL(null, weburl, "text/html",
				"utf-8", null);

		busticket_checked_pop_rl.setOnTouchListener(new MyOnTouchListener());

		busticket_checked_pop_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismisssPop();
			}
		});

		busticket_checked_pop_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		busticket_checked_pop_web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				busticket_checked_pop_web.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * A call while the popup is open is ignored. Each opening creates a new focusable PopupWindow
	 * 45 dp taller than the content view and shows the spacer 500 ms later, after the bottom slide
	 * animation.
	 */
	private void showNoticePop() {
		if (popWindow != null && popWindow.isShowing()) {
			return;
		}
		popWindow = new PopupWindow(noticeView,
				Variable.WIDTH,
				(int) (mContentView.getHeight() + 45 * Variable.DESITY), true);
		popWindow.setFocusable(true);
		popWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#00000000")));
		popWindow.setAnimationStyle(R.style.AnimBottom);
		popWindow.showAtLocation(busticket_top, Gravity.BOTTOM, 0, 0);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				busticket_checked_pop_view.setVisibility(View.VISIBLE);
			}
		}, 500);

	}

	/**
	 * Hides the spacer before dismissing so the next opening starts with it hidden.
	 */
	private void dismisssPop() {
		busticket_checked_pop_view.setVisibility(View.INVISIBLE);
		if (popWindow != null) {
			popWindow.dismiss();
		}
	}

	/**
	 * Detects vertical swipes: movement must exceed 200 px vertically and stay within 15 degrees
	 * of vertical, i.e. absx/absy below tan 15° ≈ 0.268. E.g. down (100,900), up (140,600): absy
	 * 300, absx 40, ratio 0.13, upward, so the popup opens. Returning false lets the click
	 * handlers still run.
	 */
	private class MyOnTouchListener implements View.OnTouchListener {
		float x1 = 0, y1 = 0, x2 = 0, y2 = 0;

		public boolean onTouch(View v, MotionEvent ev) {

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x1 = ev.getX();
				y1 = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				x2 = (int) ev.getX();
				y2 = (int) ev.getY();
				int absy = (int) Math.abs((y1 - y2));
				int absx = (int) Math.abs((x1 - x2));
				double angle = Math.toRadians(15);
				if (absy > 200) {
					double tan = (double) absx / absy;
					if (tan < Math.tan(angle)) {
						// 向上扫动
						if (y1 > y2) {
							showNoticePop();
						} else {
							// 向下扫动
							dismisssPop();
						}
					}
				}
				break;
			}
			return false;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		if (mContentView != null) {
			ConfigureUtils.addIngoreView(mContentView);
		}
	}

	private void startToRefresh() {
		listViewLayout.getListView().showRefreshProgress(
				(int) (60 * Variable.DESITY));
		listViewLayout.onRefresh();

	}

	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		final BusTicketOrderlistAdapter adapter = (BusTicketOrderlistAdapter) xListLayout
				.getAdapter();

		if (adapter == null) {
			return;
		}
		int offset = 0;
		if (!isRefresh) {
			offset = adapter.getCount();
		}
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ moduleData.getSign(), "order_list", "")
				+ "&offset="
				+ offset
				+ "&count=" + 20 + "&access_token="
				+ Variable.SETTING_USER_TOKEN;
		// When refreshing an empty list, the copy stored under this exact URL is shown first so
		// the screen is not blank while the request runs; unparsable cached data is skipped.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				ArrayList<BusTicketOrderBean> myorderlist = null;
				try {
					myorderlist = JsonUtil.getBusTicketOrderList(bean
							.getData());
				} catch (Exception e) {
					
				}
				if (myorderlist != null) {
					adapter.clearData();
					adapter.appendData(myorderlist);
					xListLayout.setRefreshTime(bean.getSave_time());
					xListLayout.showData(true);
					dataIsInView = true;
					listViewLayout.getListView().showRefreshProgress(
							(int) (60 * Variable.DESITY));
				}
			}
		}

		// A local-only list stops here, after the cached data and without a network request.
		if (xListLayout.isLocal()) {
			return;
		}

		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				try {
					if (!ValidateHelper.isValidData(mActivity, t)) {
						return;
					}
					// Only refresh responses are stored, so the cache always holds the first page
					// for this user token.
					if (isRefresh) {
						Util.save(fdb, DBListBean.class, t, url);
					}

					ArrayList<BusTicketOrderBean> myorderlist = null;
					try {
						myorderlist = JsonUtil.getBusTicketOrderList(t);
					} catch (Exception e) {
						
					}
					// An empty or unparsable page disables pull-to-load; the "no more data" toast
					// appears only for load-more, not for refresh.
					if (myorderlist == null || myorderlist.size() == 0) {
						if (!isRefresh) {
							CustomToast.showToast(mContext, "没有更多数据");
						}
						listViewLayout.getListView().setPullLoadEnable(false);
					} else {
						if (isRefresh) {
							adapter.clearData();
							xListLayout.updateRefreshTime();
						}
						adapter.appendData(myorderlist);
						// A full page of 20 keeps load-more enabled; a shorter page, e.g. 7 rows,
						// marks the end of the list.
						listViewLayout
								.getListView()
								.setPullLoadEnable(
										myorderlist.size() >= 20 ? true : false);
					}

				} catch (Exception e) {
				} finally {
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// On failure the error is shown and the list leaves its loading state without
				// changing its rows.
				ValidateHelper.showFailureError(mActivity, strMsg);
				listViewLayout.showData(true);
			}

		});
	}

	// 出发日期
	private Date startdate;

	/**
	 * startdate is today unless a DATEACTION broadcast has replaced it.
	 */
	private void searchTicket(String startpoint, String endpoint) {
		Intent in = new Intent(getActivity(), BusTicketResultActivity.class);
		in.putExtra("STARTPOINT", startpoint);
		in.putExtra("ENDPOINT", endpoint);
		in.putExtra("STARTDATE", startdate);
		startActivity(in);
	}

	/**
	 * Entries are stored as "start:end" and new ones go first; a repeated pair stays where it was.
	 * Only the first SHOWVALUE entries are joined with a trailing comma, e.g. ["C:D","A:B","E:F"]
	 * becomes "C:D,A:B,". The stored row is deleted and saved again, and the view is rebuilt from
	 * storage 150 ms later.
	 */
	private void saveHistroy(String startpoint, String endpoint) {
		String saveDate = startpoint + ":" + endpoint;
		if (!historylist.contains(saveDate)) {
			historylist.add(0, saveDate);
		}
		StringBuilder listdate = new StringBuilder();

		for (int i = 0; i < historylist.size(); i++) {
			if (i < SHOWVALUE) {
				listdate.append(historylist.get(i) + ",");
			}
		}
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, BUSTICKETHISTORY);

		if (bean == null) {
			Util.save(fdb, DBDetailBean.class, listdate.toString(),
					BUSTICKETHISTORY);
		} else {
			Util.delete(fdb, DBDetailBean.class, BUSTICKETHISTORY);
			Util.save(fdb, DBDetailBean.class, listdate.toString(),
					BUSTICKETHISTORY);
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				checkOutHistory();
			}
		}, 150);

	}

	/**
	 * With nothing stored the history block is hidden but keeps its space, and the previous rows
	 * and historylist are left unchanged.
	 */
	private void checkOutHistory() {
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, BUSTICKETHISTORY);

		if (bean != null) {
			busticket_comment_ll.setVisibility(View.VISIBLE);
		} else {
			busticket_comment_ll.setVisibility(View.INVISIBLE);
			return;
		}

		// String.split drops trailing empty strings, so the trailing comma written by saveHistroy
		// adds no empty entry.
		String[] date_array = bean.getData().split(",");

		busticket_comment_list.removeAllViews();
		historylist.clear();
		String[] chile_array;
		for (int i = 0; i < date_array.length; i++) {
			historylist.add(date_array[i]);
			chile_array = date_array[i].split(":");
			View commentView = getActivity().getLayoutInflater().inflate(
					R.layout.busticket_commentlist_item, null);
			final TextView tv1 = (TextView) commentView
					.findViewById(R.id.busticket_commentlist_tv1);
			final TextView tv2 = (TextView) commentView
					.findViewById(R.id.busticket_commentlist_tv2);
			tv1.setText(chile_array[0]);
			// An entry with no ":" has only one part; the exception is swallowed and the
			// destination text stays empty.
			try {
				tv2.setText(chile_array[1]);
			} catch (Exception e) {
			}

			// Tapping a history row searches directly and does not reorder or save history.
			commentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					searchTicket(tv1.getText() + "", tv2.getText() + "");
				}
			});

			busticket_comment_list.addView(commentView,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							(int) (30 * Variable.DESITY)));
		}

	}

	// 加载出发地
	private void loadDeparture() {
		// On success the station list is replaced and the first station becomes the default
		// departure; a malformed array leaves whatever was parsed before the error.
		String url = ConfigureUtils.getModuleDataUrl(
				"moduleapi_" + moduleData.getSign(), "bus_start_stations", "");
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				try {
					startlist.clear();
					JSONArray array = new JSONArray(t);
					for (int i = 0; i < array.length(); i++) {
						BusTicketTypeBean bean = new BusTicketTypeBean();
						BeanUtils.parseBeanFromJson(bean,
								array.getJSONObject(i));
						startlist.add(bean);
					}
					if (startlist.size() > 0) {
						startStation = startlist.get(0);
						busticket_start.setText(startStation.getName());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			}
		});
	}

	/**
	 * Dialog items use startlist order, so `which` indexes both the names array and startlist.
	 */
	private void showDeparture() {
		if (startlist.size() == 0) {
			showToast("未获取到数据");
			return;
		}
		final String[] names = new String[startlist.size()];
		for (int i = 0; i < startlist.size(); i++) {
			names[i] = startlist.get(i).getName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				busticket_start.setText(names[which]);
				startStation = startlist.get(which);
			}
		});
		builder.create().show();

	}

	/**
	 * Skips the request while offline. The about text is wrapped in a style block and loaded into
	 * both the inline WebView and the popup; an empty settings list throws inside the try and
	 * nothing is shown.
	 */
	private void setAboutBusTicket() {
		if (!Util.isConnected()) {
			CustomToast.showToast(getActivity(), R.string.no_connection);
			return;
		}
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ moduleData.getSign(), "bus_info", "");
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				try {
					ArrayList<SettingBean> settinglist = JsonUtil
							.getSettingList(t);
					SettingBean bean = settinglist.get(0);
					if (!TextUtils.isEmpty(bean.getAbout())) {
						String s = "<style>*{background: #f6f6f6;} body, body.small{margin:0;padding-top:0; padding-left:10px; padding-right:10px; font-size:16px; line-height:1.5;word-wrap:break-word;word-break:break-all;}body.middle{font-size:26px;}body.big{font-size:38px;}p{text-indent:2em;}</style>"
								+ bean.getAbout();
						initNoticePop(s);
						busticket_checkedweb_web.loadDataWithBaseURL(null, s,
								"text/html", "utf-8", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {

			}
		});
	}

	/**
	 * Removes the receiver that registerBroadcast added in onCreateView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mMyBroadcastReciver);
	}
}
