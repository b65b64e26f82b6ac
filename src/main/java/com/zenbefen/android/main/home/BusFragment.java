/*
 * Builds a three-page bus query screen for lines, stops and transfers, each page with text inputs,
 * a query button, an HTML info panel and an image carousel inside a swipeable pager. onCreateView
 * reads moduleData from the fragment arguments before delegating to the base class, and
 * getContentView depends on it to style the tab strip and spacers before calling setListeners.
 * Selecting a page fetches that page's HTML panel and either reuses the shared imgs list or loads
 * it through getImg. Query buttons and suggestion lists send GET requests through fh; a full query
 * that returns error_message "0" opens a result activity carrying the raw response. The fragment
 * also sets up the action bar for the active template and sends left-button, right-menu and back
 * events to the hosting HomeEvent activity.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.adapter.MyPagerAdapter;
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyProgressDialog;
import com.zenbefen.android.main.detail.BusLineResultActivity;
import com.zenbefen.android.main.detail.BusStationResultActivity;
import com.zenbefen.android.main.detail.BusTransferResultActivity;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.MyChildViewPager;
import com.zenbefen.android.main.weather.WeatherView;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusFragment extends BaseSimpleFragment implements
		ModuleBackEvent {

	// 线路版
	private EditText mLineInput;
	private TextView mLineQueryBtn;
	private WebView mLinePlan;
	private MyChildViewPager mLinePager;
	private LinearLayout mLineLayout;
	// 站点版
	private EditText mStationInput;
	private TextView mStationQueryBtn;
	private ListView mStationList;
	private StationSuggestionAdapter mStatinAdapter;
	private WebView mStationPlan;
	private MyChildViewPager mStationPager;
	private LinearLayout mStationLayout;
	// 换乘版
	private EditText mTransferStartInput, mTransferEndInput;
	private TextView mTransferQueryBtn;
	private FrameLayout mTransferChangeBtn;
	private ListView mTransferList;
	private StationSuggestionAdapter mTransferAdapter;
	private WebView mTransferPlan;
	private MyChildViewPager mTransferPager;
	private LinearLayout mTransferLayout;
	/**
	 * Set to true while a picked suggestion is written into a transfer input, so that the two
	 * transfer text watchers skip the suggestion request the setText would otherwise trigger.
	 */
	private boolean mIgnoreTransferText = false;

	private SimplePagerView dataView;
	/**
	 * Holds the same NewsBean list for all three pages; it is filled once by getImg and then
	 * reused by setImg whenever a page is selected.
	 */
	private int oldIndex = 0;
	private ArrayList<RadioButton> childs = new ArrayList<RadioButton>();
	private ModuleData moduleData;
	private List<View> views = new ArrayList<View>();
	/**
	 * True only while page 0 (lines) is selected; back() does nothing on the other pages.
	 */
	private boolean isCanScrollToRight = true;

	WeatherView weather = null;

	private MyProgressDialog myProgressDialog;

	private ArrayList<NewsBean> imgs;

	/**
	 * Menu id of the right-hand action bar item; onMenuClick sends it to HomeEvent.rightClick.
	 */
	private final int MENU_INFO = 1;

	@Override
	protected View getContentView(LayoutInflater inflater) {
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(
				R.layout.main_layout, null);
		// Hides the request layout and the spacer of the shared main_layout, because this screen
		// shows its own pager content instead.
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mRequestLayout.setVisibility(View.GONE);
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);

		dataView = new SimplePagerView(mContext,
				R.layout.default_tag_pager_layout);
		// The cursor underline is filled with the module's underline colour and its image is
		// cleared so only that colour shows; its height is the module's dip value converted to
		// pixels.
		ImageView cursor_underline = (ImageView) dataView.getTagLayout()
				.getCursorView().findViewById(R.id.cursor_underline);
		cursor_underline.setBackgroundColor(ConfigureUtils
				.getUnderLineColor(moduleData));
		cursor_underline.setImageDrawable(null);
		RelativeLayout.LayoutParams cursor_paramgs = (RelativeLayout.LayoutParams) cursor_underline
				.getLayoutParams();
		cursor_paramgs.height = Util.dip2px(this.mContext,
				moduleData.getColumnUnderLineHeight());
		cursor_underline.setLayoutParams(cursor_paramgs);

		dataView.getTagLayout().setBackgroundColor(
				Color.parseColor(moduleData.getColumnBackgroundColor()));
		// The alpha is a 0..1 fraction scaled to 0..255, e.g. 0.5 gives (int) 127.5 = 127; the
		// cursor background below uses the same scaling.
		dataView.getTagLayout()
				.getBackground()
				.setAlpha(
						(int) (moduleData.getColumnBackgroundColorAlpha() * 255));
		dataView.getTagLayout()
				.getCursorView()
				.setBackgroundColor(
						Color.parseColor(moduleData
								.getColumnCheckedBackgroundColor()));
		dataView.getTagLayout()
				.getCursorView()
				.getBackground()
				.setAlpha(
						(int) (moduleData
								.getColumnCheckedBackgroundColorAlpha() * 255));
		dataView.getTagLayout().setTextSize(moduleData.getColumnFontSize());
		dataView.getTagLayout().setTabStateList(
				ConfigureUtils.getTabTextColor(moduleData));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataView
				.getTagLayout().getLayoutParams();
		params.height = Util.toDip(moduleData.getColumnHeight());
		dataView.getTagLayout().setLayoutParams(params);

		// The tab order must match the order of the views added to views below and the 0/1/2 cases
		// in onPageSelected: line, stop, transfer.
		List<TabData> tags = new ArrayList<TabData>();
		tags.add(new TabData("线路", "线路"));
		tags.add(new TabData("站台", "站台"));
		tags.add(new TabData("换乘", "换乘"));
		dataView.getTagLayout().setTags(tags);

		// One dialog is shared by getLineResult, getStationResult and getTransferResult; each
		// shows it before its request and dismisses it in both onSuccess and onFailure.
		myProgressDialog = new MyProgressDialog(this.getActivity(),
				R.style.MyDialogStyle);
		myProgressDialog.setCanceledOnTouchOutside(false);
		myProgressDialog.setMessage("正在查询");

		// 线路版
		View mLineView = inflater.inflate(R.layout.bus_line, null);
		mLineInput = (EditText) mLineView.findViewById(R.id.bus_line_input);
		mLineQueryBtn = (TextView) mLineView
				.findViewById(R.id.bus_line_query_btn);
		mLinePlan = (WebView) mLineView.findViewById(R.id.bus_line_plan);
		mLinePager = (MyChildViewPager) mLineView
				.findViewById(R.id.bus_line_pager);
		mLineLayout = (LinearLayout) mLineView.findViewById(R.id.bus_line_ll);
		// getButtonColor returns a new drawable on each call, so each of the three query buttons
		// gets its own background instance.
		this.mLineQueryBtn.setBackgroundDrawable(getButtonColor());
		TextView bus_line_space = (TextView) mLineView
				.findViewById(R.id.bus_line_space);
		LinearLayout.LayoutParams line_params = (LinearLayout.LayoutParams) bus_line_space
				.getLayoutParams();
		// Each page's spacer gets the same height as the tab strip set above, measured with the
		// same Util.toDip conversion; the stop and transfer pages repeat this step.
		line_params.height = Util.toDip(moduleData.getColumnHeight());
		bus_line_space.setLayoutParams(line_params);
		views.add(mLineView);
		// 站点版
		View mStationView = inflater.inflate(R.layout.bus_station, null);
		mStationInput = (EditText) mStationView
				.findViewById(R.id.bus_station_input);
		mStationQueryBtn = (TextView) mStationView
				.findViewById(R.id.bus_station_query_btn);
		mStationList = (ListView) mStationView
				.findViewById(R.id.bus_station_suggestion_list);
		this.mStationQueryBtn.setBackgroundDrawable(getButtonColor());

		mStationPlan = (WebView) mStationView
				.findViewById(R.id.bus_station_plan);
		mStationPager = (MyChildViewPager) mStationView
				.findViewById(R.id.bus_station_pager);
		mStationLayout = (LinearLayout) mStationView
				.findViewById(R.id.bus_station_ll);
		TextView bus_station_space = (TextView) mStationView
				.findViewById(R.id.bus_station_space);
		LinearLayout.LayoutParams station_params = (LinearLayout.LayoutParams) bus_station_space
				.getLayoutParams();
		station_params.height = Util.toDip(moduleData.getColumnHeight());
		bus_station_space.setLayoutParams(station_params);
		views.add(mStationView);
		// 换乘版
		View mTransferView = inflater.inflate(R.layout.bus_transfer, null);
		mTransferStartInput = (EditText) mTransferView
				.findViewById(R.id.bus_transfer_start_input);
		mTransferEndInput = (EditText) mTransferView
				.findViewById(R.id.bus_transfer_end_input);
		mTransferQueryBtn = (TextView) mTransferView
				.findViewById(R.id.bus_transfer_query_btn);
		mTransferChangeBtn = (FrameLayout) mTransferView
				.findViewById(R.id.bus_transfer_change_btn);
		mTransferList = (ListView) mTransferView
				.findViewById(R.id.bus_transfer_suggestion_list);
		this.mTransferQueryBtn.setBackgroundDrawable(getButtonColor());

		mTransferPlan = (WebView) mTransferView
				.findViewById(R.id.bus_transfer_plan);
		mTransferPager = (MyChildViewPager) mTransferView
				.findViewById(R.id.bus_transfer_pager);
		mTransferLayout = (LinearLayout) mTransferView
				.findViewById(R.id.bus_transfer_ll);
		TextView bus_transfer_space = (TextView) mTransferView
				.findViewById(R.id.bus_transfer_space);
		LinearLayout.LayoutParams transfer_params = (LinearLayout.LayoutParams) bus_transfer_space
				.getLayoutParams();
		transfer_params.height = Util.toDip(moduleData.getColumnHeight());
		bus_transfer_space.setLayoutParams(transfer_params);
		views.add(mTransferView);

		// The pager is inserted at child index 0, so Android draws it first and the layout's other
		// children draw on top of it.
		dataView.setViews(views);
		mContentView.addView(dataView, 0);

		// Must run after all the fields above are assigned, because every listener reads them.
		setListeners();
		return mContentView;
	}
	
	/**
	 * Picks the button colour in priority order: the module's button colour, then its nav bar
	 * background, then the global colorScheme_main. It pairs that colour with a fixed #dddddd
	 * drawable through ConfigureUtils.getButtonBgColor. Color.parseColor throws
	 * IllegalArgumentException on a string it cannot parse.
	 */
	private Drawable getButtonColor() {
		int buttonBgColor = ConfigureUtils.colorScheme_main;
		if (!Util.isEmpty(moduleData.getButtonBgColor())) {
			buttonBgColor = Color.parseColor(moduleData.getButtonBgColor());
		} else if (!Util.isEmpty(moduleData.getNavBarBackground())) {
			buttonBgColor = Color.parseColor(moduleData.getNavBarBackground());
		}
		
		return ConfigureUtils.getButtonBgColor(new ColorDrawable(Color.parseColor("#dddddd")), new ColorDrawable(buttonBgColor));
	}

	private void setListeners() {
		// On every page selection the page's HTML panel is fetched again; the carousel is filled
		// straight away if imgs already has entries, otherwise getImg loads them and places them
		// on whichever page is showing when the response arrives.
		dataView.getViewPager().setOnPageChangeListener(
				new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						dataView.getTagLayout().updatePosition(position, false);
						switch (position) {
						case 0:
							getLinePlan();
							if (imgs != null && imgs.size() > 0) {
								setImg(mLinePager);
							} else {
								getImg();
							}
							break;
						case 1:
							getStationPlan();
							if (imgs != null && imgs.size() > 0) {
								setImg(mStationPager);
							} else {
								getImg();
							}
							break;
						case 2:
							getTransferPlan();
							if (imgs != null && imgs.size() > 0) {
								setImg(mTransferPager);
							} else {
								getImg();
							}
							break;
						default:
							break;
						}
						// Only page 0 lets back() leave the module.
						if (position == 0) {
							isCanScrollToRight = true;
						} else {
							isCanScrollToRight = false;
						}
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// Slides the tab cursor by the fractional swipe offset, e.g. position 0
						// with offset 0.5 puts it halfway between the line and stop tabs.
						dataView.getTagLayout().move(position, positionOffset);
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}

				});
		// 线路版
		this.mLineQueryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The input is trimmed, so text made only of spaces counts as empty and gives the
				// toast instead of a request.
				String text = mLineInput.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					showToast("线路名不可以为空");
				} else {
					getLineResult(text);
				}
			}
		});
		// 站点版
		this.mStationInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the field hides the suggestion list and brings back the query button;
				// any other change sends one suggestion request per text change.
				if (s.length() == 0) {
					mStationList.setVisibility(View.GONE);
					mStationQueryBtn.setVisibility(View.VISIBLE);
				} else {
					getStationSuggestions(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		this.mStationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is created only after the first suggestion response, so a click
				// before that is ignored. Clearing the input fires the watcher with length 0,
				// which keeps the list hidden, and the chosen name is then queried directly.
				if (mStatinAdapter != null) {
					mStationList.setVisibility(View.GONE);
					mStationQueryBtn.setVisibility(View.VISIBLE);
					mStationInput.setText("");
					String name = mStatinAdapter.getItem(position).toString();
					getStationResult(name);
				}
			}
		});
		this.mStationQueryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String stand = mStationInput.getText().toString().trim();
				if (TextUtils.isEmpty(stand)) {
					showToast("站台名不可以为空");
				} else {
					getStationResult(stand);
				}
			}
		});
		// 换乘版
		this.mTransferStartInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both transfer inputs share one suggestion list and one adapter, so the list
				// always shows results for whichever field was edited last.
				if (s.length() == 0) {
					mTransferList.setVisibility(View.GONE);
					mTransferQueryBtn.setVisibility(View.VISIBLE);
				} else if (!mIgnoreTransferText) {
					getTransferSuggestions(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.mTransferEndInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					mTransferList.setVisibility(View.GONE);
					mTransferQueryBtn.setVisibility(View.VISIBLE);
				} else if (!mIgnoreTransferText) {
					getTransferSuggestions(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.mTransferList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The flag is raised around setText because the text watchers run synchronously
				// inside it; only the field that has focus receives the chosen name, and the flag
				// is lowered again before returning.
				if (mTransferAdapter != null) {
					mTransferList.setVisibility(View.GONE);
					mTransferQueryBtn.setVisibility(View.VISIBLE);
					String name = mTransferAdapter.getItem(position).toString();
					mIgnoreTransferText = true;
					if (mTransferStartInput.hasFocus()) {
						mTransferStartInput.setText(name);
					}
					if (mTransferEndInput.hasFocus()) {
						mTransferEndInput.setText(name);
					}
					mIgnoreTransferText = false;
				}
			}
		});
		this.mTransferChangeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps start and end only when both are non-empty after trimming; otherwise the
				// click does nothing.
				String start = mTransferStartInput.getText().toString().trim();
				String end = mTransferEndInput.getText().toString().trim();
				if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
					mTransferStartInput.setText(end);
					mTransferEndInput.setText(start);
				}
			}
		});
		this.mTransferQueryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The query is skipped when the fragment is detached; empty names and equal start
				// and end names get a toast instead of a request.
				if (BusFragment.this.getActivity() != null) {
					String start = mTransferStartInput.getText().toString()
							.trim();
					String end = mTransferEndInput.getText().toString().trim();
					if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
						showToast("站点名不能为空");
					} else {
						if (start.equals(end)) {
							showToast("站点名不能一样");
						} else {
							getTransferResult(start, end);
						}
					}
				}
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
		// moduleData must be set before super.onCreateView, since getContentView reads it through
		// the base class.
		moduleData = (ModuleData) getArguments().getSerializable(
				"module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initActionBar() {
		// The left action view and the right menu depend on the template name in
		// ConfigureUtils.temp_name; a template that matches none of these branches gets no left
		// view or right menu here, but still gets the title and colours below.
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO,
						R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(MENU_INFO,
						R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name)
				|| "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			// In the tabbed template, "more" modules only get a back button. Other modules get the
			// info or settings menu, plus either a back button for app modules or the logo image.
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
					ImageView img = new ImageView(mActivity);
					// The logo is 35dp wide scaled by navigate_magin_percent and fills the bar's
					// height, with 5dp padding at the top and bottom.
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35)
							* ConfigureUtils.navigate_magin_percent,
							RelativeLayout.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			}

		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}
		// The title is the first non-empty value of the nav bar title and the module name.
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
		case -2: // action view on the left of the action bar
			hideIME();
			// When the main activity is MainTabActivity, "more" and app modules go home; other
			// modules open WeatherActivity only when weather is enabled, available and the weather
			// view has loaded. Under any other main activity the left button always goes home.
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())
						|| ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else {
					if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather()) {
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
			hideIME();
			((HomeEvent) getActivity()).rightClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the soft keyboard for all four inputs before moving to another screen, whichever one
	 * has focus.
	 */
	private void hideIME() {
		Util.hideSoftInput(mLineInput);
		Util.hideSoftInput(mStationInput);
		Util.hideSoftInput(mTransferStartInput);
		Util.hideSoftInput(mTransferEndInput);
	}

	@Override
	public void back() {
		// Leaves the module only on page 0: always for drawer and magazine templates, and for the
		// tabbed template only for "more" modules.
		if (isCanScrollToRight) {
			if ("drawer".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("magazine".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				}
			}
		}
	}

	// 线路界面
	private void getLineResult(final String key) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			myProgressDialog.show();
			String url = "";
			// UTF-8 is a charset every Java runtime must support, so this exception is not raised
			// for it.
			try {
				url = ConfigureUtils
						.getModuleDataUrl("moduleapi_" + moduleData.getSign(),
								"line", moduleData.getModule_id())
						+ "&q=" + URLEncoder.encode(key, "utf-8");
			} catch (UnsupportedEncodingException e1) {
			}

			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					myProgressDialog.dismiss();
					try {
						JSONObject obj = new JSONObject(t);
						if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj,
								"error_message"))) {
							if ("0".equals(JsonUtil.parseJsonBykey(obj,
									"error_message"))) {
								if (BusFragment.this.getActivity() != null) {
									Intent intent = new Intent(mContext,
											BusLineResultActivity.class);
									intent.putExtra("data", t);
									intent.putExtra(Variable.MODULE_DATE,
											moduleData);
									BusFragment.this.getActivity()
											.startActivity(intent);
								}
							} else {
								showToast(JsonUtil.parseJsonBykey(obj,
										"error_message"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					myProgressDialog.dismiss();
					// The failure toast appears only if the device is still online, so a dropped
					// connection gives no error toast here.
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}

	// 站点界面
	private void getStationSuggestions(final String key) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			String url = "";
			try {
				url = ConfigureUtils
						.getModuleDataUrl("moduleapi_" + moduleData.getSign(),
								"stand", moduleData.getModule_id())
						+ "&q=" + URLEncoder.encode(key, "utf-8");
			} catch (UnsupportedEncodingException e1) {
			}

			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					try {
						JSONObject obj = new JSONObject(t);
						if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj,
								"error_message"))) {
							if ("站点列表".equals(JsonUtil.parseJsonBykey(obj,
									"error_message"))) {
								JSONObject data = obj.getJSONObject("data");
								JSONArray array = data
										.getJSONArray("station_list");
								ArrayList<String> stands = new ArrayList<String>();
								for (int i = 0, len = array.length(); i < len; i++) {
									stands.add(array.getString(i));
								}
								mStationList.setVisibility(View.VISIBLE);
								mStationQueryBtn.setVisibility(View.GONE);
								// The first response creates the adapter and attaches it to the
								// list; later responses swap its list and call
								// notifyDataSetChanged so the ListView redraws.
								if (mStatinAdapter == null) {
									mStatinAdapter = new StationSuggestionAdapter(
											stands);
									mStationList
											.setAdapter(mStatinAdapter);
								} else {
									mStatinAdapter.setList(stands);
									mStatinAdapter.notifyDataSetChanged();
								}
							} else {
								if (!"0".equals(JsonUtil.parseJsonBykey(obj,
										"error_message"))) {
									showToast(JsonUtil.parseJsonBykey(obj,
											"error_message"));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}

	/**
	 * Uses the same "stand" endpoint as the suggestions but treats error_message "0" as a full
	 * result. The queried name is passed to BusStationResultActivity as "name", together with the
	 * raw JSON as "data".
	 */
	private void getStationResult(final String key) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			myProgressDialog.show();
			String url = "";
			try {
				url = ConfigureUtils
						.getModuleDataUrl("moduleapi_" + moduleData.getSign(),
								"stand", moduleData.getModule_id())
						+ "&q=" + URLEncoder.encode(key, "utf-8");
			} catch (UnsupportedEncodingException e1) {
			}

			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					myProgressDialog.dismiss();
					try {
						JSONObject obj = new JSONObject(t);
						if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj,
								"error_message"))) {
							if ("0".equals(JsonUtil.parseJsonBykey(obj,
									"error_message"))) {
								if (BusFragment.this.getActivity() != null) {
									Intent intent = new Intent(mContext,
											BusStationResultActivity.class);
									intent.putExtra("name", key);
									intent.putExtra("data", t);
									intent.putExtra(Variable.MODULE_DATE,
											moduleData);
									BusFragment.this.getActivity()
											.startActivity(intent);
								}
							} else {
								showToast(JsonUtil.parseJsonBykey(obj,
										"error_message"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					myProgressDialog.dismiss();
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}

	// 换乘界面
	private void getTransferSuggestions(final String key) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			String url = "";
			try {
				url = ConfigureUtils
						.getModuleDataUrl("moduleapi_" + moduleData.getSign(),
								"stand", moduleData.getModule_id())
						+ "&q=" + URLEncoder.encode(key, "utf-8");
			} catch (UnsupportedEncodingException e1) {
			}

			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					try {
						JSONObject obj = new JSONObject(t);
						if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj,
								"error_message"))) {
							if ("站点列表".equals(JsonUtil.parseJsonBykey(obj,
									"error_message"))) {
								JSONObject data = obj.getJSONObject("data");
								JSONArray array = data
										.getJSONArray("station_list");
								ArrayList<String> stands = new ArrayList<String>();
								for (int i = 0, len = array.length(); i < len; i++) {
									stands.add(array.getString(i));
								}
								mTransferList.setVisibility(View.VISIBLE);
								mTransferQueryBtn.setVisibility(View.GONE);
								if (mTransferAdapter == null) {
									mTransferAdapter = new StationSuggestionAdapter(
											stands);
									mTransferList
											.setAdapter(mTransferAdapter);
								} else {
									mTransferAdapter.setList(stands);
									mTransferAdapter.notifyDataSetChanged();
								}
							} else {
								if (!"0".equals(JsonUtil.parseJsonBykey(obj,
										"error_message"))) {
									showToast(JsonUtil.parseJsonBykey(obj,
											"error_message"));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}

	/**
	 * Sends the start as q and the end as q1 to the "change" endpoint, both UTF-8 encoded. On "0"
	 * it opens BusTransferResultActivity with the raw JSON and both names.
	 */
	private void getTransferResult(final String start, final String end) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			myProgressDialog.show();
			String url = null;
			try {
				url = ConfigureUtils
						.getModuleDataUrl("moduleapi_" + moduleData.getSign(),
								"change", moduleData.getModule_id())
						+ "&q="
						+ URLEncoder.encode(start, "utf-8")
						+ "&q1="
						+ URLEncoder.encode(end, "utf-8");
			} catch (UnsupportedEncodingException e1) {
			}

			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String t) {
					myProgressDialog.dismiss();
					try {
						JSONObject obj = new JSONObject(t);
						if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj,
								"error_message"))) {
							// obj.getString throws JSONException when the key is missing, but the
							// non-empty check above already confirmed it is present.
							if ("0".equals(obj.getString("error_message"))) {
								if (BusFragment.this.getActivity() != null) {
									Intent intent = new Intent(getActivity(),
											BusTransferResultActivity.class);
									intent.putExtra("data", t);
									intent.putExtra("start", start);
									intent.putExtra("end", end);
									intent.putExtra(Variable.MODULE_DATE,
											moduleData);
									BusFragment.this.getActivity()
											.startActivity(intent);
								}
							} else {
								showToast(obj.getString("error_message"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					myProgressDialog.dismiss();
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}

	/**
	 * Shows plain station names from a list that it holds by reference. setList only replaces that
	 * reference, so the caller must call notifyDataSetChanged afterwards, as the suggestion
	 * callbacks do.
	 */
	private class StationSuggestionAdapter extends BaseAdapter {
		private ArrayList<String> list;

		public StationSuggestionAdapter(ArrayList<String> list) {
			this.list = list;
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
			// Every row reports id 0; the click handlers look up the item by position, not by id.
			return 0;
		}

		public void setList(ArrayList<String> list) {
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the TextView stored in their tag, so findViewById runs only once
			// for each inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.bus_suggestion_list_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.bus_list_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position));
			return convertView;
		}
	}

	/**
	 * Row cache that getView stores as the tag of each inflated suggestion row.
	 */
	static class ViewHolder {
		TextView name;
	}

	/**
	 * Fetches the line page's info HTML from the "aboutgj" endpoint with an empty module id. The
	 * panel is hidden before the request and shown again only when the first element of the
	 * returned JSON array has non-empty "content". That content is prefixed with a style block
	 * that clears backgrounds and sets padding and font sizes.
	 */
	private void getLinePlan() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ moduleData.getSign(), "aboutgj", "");
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			mLineLayout.setVisibility(View.GONE);
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t, String url) {
					try {
						JSONArray array = new JSONArray(t);
						JSONObject temp = array.getJSONObject(0);
						String content = JsonUtil.parseJsonBykey(temp,
								"content");
						if (!TextUtils.isEmpty(content)) {
							content = "<style>*{background: none;} body, body.small{margin:0;padding-top:23px; padding-left:18px; padding-right:18px; font-size:16px; line-height:1.5;word-wrap:break-word;word-break:break-all;}"
									+ "body.middle{font-size:26px;}body.big{font-size:38px;}p{padding:0;margin:0px; line-height:1.8;color:#5a5a5a}</style>"
									+ content;
							mLinePlan.loadDataWithBaseURL(null, content,
									"text/html", "utf-8", null);
							mLineLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {

				}
			});
		}
	}

	/**
	 * Works like getLinePlan for the stop page, using the "gjzd" endpoint, and logs the raw
	 * response under the tag "xz".
	 */
	private void getStationPlan() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ moduleData.getSign(), "gjzd", "");
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			mStationLayout.setVisibility(View.GONE);
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t, String url) {
					Log.d("xz", "t = " + t);
					try {
						JSONArray array = new JSONArray(t);
						JSONObject temp = array.getJSONObject(0);
						String content = JsonUtil.parseJsonBykey(temp,
								"content");
						if (!TextUtils.isEmpty(content)) {
							content = "<style>*{background: none;} body, body.small{margin:0;padding-top:23px; padding-left:18px; padding-right:18px; font-size:16px; line-height:1.5;word-wrap:break-word;word-break:break-all;}"
									+ "body.middle{font-size:26px;}body.big{font-size:38px;}p{padding:0;margin:0px; line-height:1.8;color:#5a5a5a}</style>"
									+ content;
							mStationPlan.loadDataWithBaseURL(null, content,
									"text/html", "utf-8", null);
							mStationLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {

				}
			});
		}
	}

	/**
	 * Works like getLinePlan for the transfer page, using the "gjhc" endpoint, and logs the raw
	 * response.
	 */
	private void getTransferPlan() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ moduleData.getSign(), "gjhc", "");
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			mTransferLayout.setVisibility(View.GONE);
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t, String url) {
					Log.d("xz", "t = " + t);
					try {
						JSONArray array = new JSONArray(t);
						JSONObject temp = array.getJSONObject(0);
						String content = JsonUtil.parseJsonBykey(temp,
								"content");
						if (!TextUtils.isEmpty(content)) {
							content = "<style>*{background: none;} body, body.small{margin:0;padding-top:23px; padding-left:18px; padding-right:18px; font-size:16px; line-height:1.5;word-wrap:break-word;word-break:break-all;}"
									+ "body.middle{font-size:26px;}body.big{font-size:38px;}p{padding:0;margin:0px; line-height:1.8;color:#5a5a5a}</style>"
									+ content;
							mTransferPlan.loadDataWithBaseURL(null, content,
									"text/html", "utf-8", null);
							mTransferLayout.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {

				}
			});
		}
	}

	/**
	 * Loads the carousel images from the "gjpic" endpoint into the shared imgs list through
	 * JsonUtil.getNewsBeanList with fdb. The carousel of the tab that is selected when the
	 * response arrives is filled; the other pages get the same list later from onPageSelected.
	 */
	private void getImg() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ moduleData.getSign(), "gjpic", "");
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					imgs = JsonUtil.getNewsBeanList(BusFragment.this.fdb, t);
					if (dataView.getTagLayout().getPostion() == 0) {
						setImg(mLinePager);
					} else if (dataView.getTagLayout().getPostion() == 1) {
						setImg(mStationPager);
					} else if (dataView.getTagLayout().getPostion() == 2) {
						setImg(mTransferPager);
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
				}
			});
		}
	}

	/**
	 * Builds one center-cropped ImageView per NewsBean; each view carries its bean as a tag so a
	 * click opens the bean's detail with its id, title, module id and outlink. A new
	 * MyPagerAdapter is set on each call, so revisiting a page rebuilds its carousel. When imgs is
	 * null or empty the pager is left unchanged.
	 */
	private void setImg(MyChildViewPager pager) {
		if (imgs != null && imgs.size() > 0) {
			List<View> views = new ArrayList<View>();
			NewsBean bean = imgs.get(0);
			for (int i = 0, len = imgs.size(); i < len; i++) {
				final NewsBean bean1 = imgs.get(i);
				ImageView img = new ImageView(mContext);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img.setTag(bean1);
				// The image loading runs through the shared loader, given the bean's image URL and
				// this view.
				loader.displayImage(bean1.getImg().getUrl(), img);
				views.add(img);
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NewsBean b = (NewsBean) v.getTag();
						ConfigureUtils.gotoDetail(mContext, b.getId(),
								b.getTitle(), b.getModule_id(), b.getOutlink());
					}
				});
			}
			if (views.size() == 0) {
				pager.setVisibility(View.GONE);
				return;
			} else {
				pager.setVisibility(View.VISIBLE);
			}
			pager.setAdapter(new MyPagerAdapter(views));
			return;
		}

	}

}
