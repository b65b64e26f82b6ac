/*
 * Shows a module screen with two swipeable pages: a list of recommended programs and a list of all
 * channels. Each page loads in two steps. Its getXxxDataFromDB method first shows the response
 * cached in the database under the request URL, then getXxxData fetches the same URL, stores the
 * reply and rebuilds that page's adapter through setXxxData. The program page is requested 500 ms
 * after the view is built, and the channel page the first time it is selected. Each channel row
 * loads its own sub-column list into a grid that opens and closes when the row header is tapped.
 * onResume reads the playback state from shared preferences to mark which audio program shows as
 * playing.
 */
package com.zenbefen.android.main.vod;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.VodBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyGridView;
import com.zenbefen.android.main.detail.VodDetailActivity;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views, parsed lists and adapters for both pages; the lists and adapters are replaced
 * on each successful parse rather than updated in place.
 */
public class VodFragment3 extends BaseSimpleFragment implements ModuleBackEvent {
	private RelativeLayout mContentView;
	private RadioButton mProgrameRadio;
	private RadioButton mChannelRadio;
	private ArrayList<RadioButton> childs;
	private XListView mProgramList;
	private LinearLayout mProgramRequsetLayout;
	private LinearLayout mProgramFailedLayout;
	/**
	 * The last parsed program list; null until a parse succeeds, and checked on network failure to
	 * decide whether the failure layout is needed.
	 */
	private ArrayList<VodBean> programs;
	/**
	 * Stays null until program data with at least one entry is parsed; onPageSelected and onResume
	 * both test it.
	 */
	private ProgramAdapter mProgramAdapter;
	private XListView mChannelList;
	private LinearLayout mChannelRequsetLayout;
	private LinearLayout mChannelFailedLayout;
	/**
	 * The last parsed channel list; follows the same rules as programs.
	 */
	private ArrayList<VodBean> channels;
	/**
	 * Stays null until channel data with at least one entry is parsed, so revisiting page 1
	 * retries the load.
	 */
	private ChannelAdapter mChannelAdapter;
	/**
	 * Read from the fragment arguments in onCreateView; the layout, action bar and adapters all
	 * dereference it.
	 */
	private ModuleData moduleData;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	/**
	 * onMenuClick opens the weather screen only when this is non-null and reports it has loaded.
	 */
	WeatherView weather;
	private int oldIndex;
	/**
	 * Page views in display order: index 0 is the program page and index 1 the channel page,
	 * matching both the tab order and the handler message codes.
	 */
	List<View> views = new ArrayList<View>();
	private String[] tags = { "节目推荐", "全部频道" };
    private SimplePagerView dataView;
    
    private int requestId = 0;
	/**
	 * Id passed to addMenu in initActionBar and matched again in onMenuClick.
	 */
	private final int MENU_INFO = 1;
	
	/**
	 * Inflates the root layout, hides the base request indicator and spacer, builds the pager and
	 * listeners, then queues the first program load.
	 */
	@Override
	protected View getContentView(LayoutInflater inflater) {
		mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);

		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mRequestLayout.setVisibility(View.GONE);
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		// With no horizontal card spacing the module's list background fills the screen; otherwise
		// the global background is used.
		if(moduleData.getCard_horizontal_space() <= 0){
			mContentView.setBackgroundColor(moduleData.getListBackground());
		}else{
			mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		}
		
		// Must be set before getViews, which inflates both page layouts and the adapters' rows
		// with it.
		mInflater = inflater;
		getViews();
		setListeners();
		// Message 0 makes mLoadDataHandler call getProgramDataFromDB after 500 ms.
		mLoadDataHandler.sendEmptyMessageDelayed(0, 500);
		return mContentView;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before delegating to the base class, so moduleData is set before any other method
		// of this fragment uses it.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initActionBar() {
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO,
						R.drawable.navbar_icon_info_selector);
			}else {
				actionBar.addMenu(MENU_INFO,
						R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name)||"aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			// Tabbed modules listed under "more" get a back button; any other tabbed module gets
			// the info or settings menu and a logo image 35 dp wide, scaled by
			// navigate_magin_percent.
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
				ImageView img = new ImageView(mActivity);
				img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent, ViewGroup.LayoutParams.MATCH_PARENT));
				img.setPadding(0, Util.toDip(5),0, Util.toDip(5));
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setActionView(img);
			}
		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}
		
		// A flag of "1" puts a 40 dp logo in place of the title; otherwise the text comes from
		// ConvertUtils.outFirstNotEmpty over the nav bar title and the module name.
		if(moduleData.getShouldShowNavLogo().equals("1")){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					Util.toDip(40)*ConfigureUtils.navigate_magin_percent, Util.toDip(40));
			ImageView img= new ImageView(mContext);
			img.setLayoutParams(params);
			img.setImageResource(R.drawable.daohanglogo);
			actionBar.setTitleView(img);
		}else {
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
		}
		
		// An empty module nav bar colour falls back to the global nav bar colour.
		if(TextUtils.isEmpty(moduleData.getNavBarBackground())){
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		}else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}
		
		// Runs after the colour is set, so the alpha applies to the colour chosen above.
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else {
					if (ConfigureUtils.showWeather
							&& ConfigureUtils.isHasWeather() && weather != null&& weather.isLoaded()) {
						getActivity().startActivity(
								new Intent(getActivity(),
										WeatherActivity.class));
					}
				}
			} else {
				((HomeEvent) getActivity()).toHome();
			}
			break;
		case MENU_INFO:
			((HomeEvent) getActivity()).rightClick();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		Log.d("app_factory", "broadcast_play = "+mSharedPreferenceService.get("broadcast_play", ""));
		// "playing" or "play" marks the row whose id equals the stored vod_play_id; this is
		// skipped while the program adapter does not exist yet.
		if(("playing".equals(mSharedPreferenceService.get("broadcast_play", ""))||"play".equals(mSharedPreferenceService.get("broadcast_play", "")))&&mProgramAdapter!=null){
			mProgramAdapter.setSelectedId(mSharedPreferenceService.get("vod_play_id", ""));
			mProgramAdapter.notifyDataSetChanged();
		}else if(("pause".equals(mSharedPreferenceService.get("broadcast_play", ""))||Util.isEmpty(mSharedPreferenceService.get("broadcast_play", "")))&&mProgramAdapter!=null){
			mProgramAdapter.setSelectedId("a");
			mProgramAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * 加载布局文件
	 */
	private void getViews() {
		dataView = new SimplePagerView(mContext, R.layout.default_tag_pager_layout);

		ImageView cursor_underline = (ImageView) dataView.getTagLayout().getCursorView().findViewById(R.id.cursor_underline);
		cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(moduleData));
		// The image is cleared so the underline shows only the background colour set just above.
		cursor_underline.setImageDrawable(null);

		RelativeLayout.LayoutParams cursor_paramgs = (RelativeLayout.LayoutParams)cursor_underline.getLayoutParams();
		// The module gives the underline height in dp, and it is converted to pixels here.
		cursor_paramgs.height = Util.dip2px(mContext, moduleData.getColumnUnderLineHeight());
		cursor_underline.setLayoutParams(cursor_paramgs);

		// Color.parseColor throws IllegalArgumentException on a malformed colour string, so these
		// module colours must be valid.
		dataView.getTagLayout().setBackgroundColor(Color.parseColor(moduleData.getColumnBackgroundColor()));
		// The alpha is a fraction scaled to 0–255; for example, 0.5 gives (int)127.5 = 127.
		dataView.getTagLayout().getBackground().setAlpha((int)(255 * moduleData.getColumnBackgroundColorAlpha()));
		dataView.getTagLayout().getCursorView().setBackgroundColor(Color.parseColor(moduleData.getColumnCheckedBackgroundColor()));
		dataView.getTagLayout().getCursorView().getBackground().setAlpha((int)(255 * moduleData.getColumnCheckedBackgroundColorAlpha()));
		dataView.getTagLayout().setTextSize(moduleData.getColumnFontSize());
		dataView.getTagLayout().setTabStateList(ConfigureUtils.getTabTextColor(moduleData));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataView.getTagLayout().getLayoutParams();
		params.height = Util.toDip(moduleData.getColumnHeight());
		dataView.getTagLayout().setLayoutParams(params);

		// The tab order must match the order of views added below, because the pager position
		// selects both.
		List<TabData> tags = new ArrayList<TabData>();
		tags.add(new TabData("节目推荐", "节目推荐"));
		tags.add(new TabData("全部频道", "全部频道"));
		dataView.getTagLayout().setTags(tags);

		mProgrameRadio = (RadioButton) mContentView.findViewById(R.id.vod_programe_radiobtn);

		mChannelRadio = (RadioButton) mContentView.findViewById(R.id.vod_channel_radiobtn);

		View mProgramView = mInflater.inflate(R.layout.live_list, null);
		mProgramList = (XListView) mProgramView.findViewById(R.id.list_view);
		// The header height is 35 dp minus the vertical card spacing; a spacing of 10 gives
		// toDip(25).
		mProgramList.init(Util.toDip(35 - moduleData.getCard_vertical_space()), 0);
		// The gap between list rows equals the vertical card spacing, converted with this
		// fragment's dip2px.
		mProgramList.setDividerHeight(dip2px(moduleData.getCard_vertical_space()));
		mProgramRequsetLayout = (LinearLayout) mProgramView
				.findViewById(R.id.request_layout);
		mProgramFailedLayout = (LinearLayout) mProgramView
				.findViewById(R.id.loading_failure_layout);
		views.add(mProgramView);

		View mChannelView = mInflater.inflate(R.layout.live_list, null);
		mChannelList = (XListView) mChannelView.findViewById(R.id.list_view);
		mChannelList.init(Util.toDip(35 - moduleData.getCard_vertical_space()), 0);
		mChannelList.setDividerHeight(dip2px(moduleData.getCard_vertical_space()));
		mChannelRequsetLayout = (LinearLayout) mChannelView
				.findViewById(R.id.request_layout);
		mChannelFailedLayout = (LinearLayout) mChannelView
				.findViewById(R.id.loading_failure_layout);
		views.add(mChannelView);
		dataView.setViews(views);
		// Inserted at index 0, so the pager is drawn beneath the other children of the root
		// layout.
		mContentView.addView(dataView, 0);

	}

	/**
	 * 添加监听
	 */
	private void setListeners() {
		dataView.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				dataView.getTagLayout().updatePosition(position, false);
				switch (position) {
				case 0:
					// Loads only while no adapter exists. An empty or failed earlier load
					// therefore retries on each return to the page, while a loaded page is not
					// refetched.
					if (mProgramAdapter == null) {
						// The page position doubles as the handler message code: 0 for programs
						// and 1 for channels.
						mLoadDataHandler.sendEmptyMessageDelayed(position, 500);
					}
					break;
				case 1:
					if (mChannelAdapter == null) {
						mLoadDataHandler.sendEmptyMessageDelayed(position, 500);
					}
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Moves the tab cursor with the scroll fraction so it tracks the finger between
				// tabs.
				dataView.getTagLayout().move(arg0, arg1);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		
		// Pull-to-refresh goes straight to the network and skips the cache. Load-more does
		// nothing, and setProgramData disables it anyway.
		mProgramList.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				getProgramData();
			}

			@Override
			public void onLoadMore() {

			}
		});
		mChannelList.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				getChannelData();
			}

			@Override
			public void onLoadMore() {

			}
		});
		mProgramList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 减去列表头部占用的位置
				position = position -2;
				// For example, tapping the first data row arrives as position 2 and reads index 0;
				// taps on the header rows give negative values and are ignored.
				if (position >= 0) {
					VodBean bean = mProgramAdapter.list.get(position);
					// Audio items ("1") open VodBCDetailActivity through the activity with request
					// code -1. A negative code means no result is delivered back. All other items
					// open VodDetailActivity.
					if("1".equals(bean.getIs_audio())){
						Intent intent = new Intent(getActivity(),
								VodBCDetailActivity.class);
						intent.putExtra("id", bean.getId());
						intent.putExtra("name", bean.getName());
						intent.putExtra(Variable.MODULE_DATE, moduleData);
						FragmentActivity activity = getActivity();
						activity.startActivityForResult(intent, -1);
					}else{
						Intent intent = new Intent(getActivity(),
								VodDetailActivity.class);
						intent.putExtra("id", bean.getId());
						intent.putExtra("name", bean.getName());
						intent.putExtra(Variable.MODULE_DATE, moduleData);
						getActivity().startActivity(intent);
					}
				} 
			}
		});

		// Tapping a channel row does nothing here; rows open through the header click listener set
		// in ChannelAdapter.getView.
		mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		// A tap on the failure layout swaps it for the loading layout and retries the network
		// request.
		mProgramFailedLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mProgramFailedLayout.setVisibility(View.GONE);
				mProgramRequsetLayout.setVisibility(View.VISIBLE);
				getProgramData();
			}
		});
		
		mChannelFailedLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mChannelFailedLayout.setVisibility(View.GONE);
				mChannelRequsetLayout.setVisibility(View.VISIBLE);
				getChannelData();
			}
		});

	}
	
	/**
	 * Message codes match page positions: 0 loads programs and 1 loads channels, each starting
	 * from the cache.
	 */
	private Handler mLoadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getProgramDataFromDB();
				break;
			case 1:
				getChannelDataFromDB();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Shows cached program data right away if a record exists for the request URL, then always
	 * asks the network for fresh data.
	 */
	private void getProgramDataFromDB() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "column", moduleData.getModule_id());
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			mProgramRequsetLayout.setVisibility(View.GONE);
			// The cached save time becomes the list's refresh time, so the header shows when that
			// cache was written.
			setProgramData(bean.getData(), bean.getSave_time());
		}
		getProgramData();
	}

	private void getProgramData() {
		final String url = ConfigureUtils.getModuleDataUrl(
				"moduleapi_"+moduleData.getSign(), "column", moduleData.getModule_id());
		// Being offline only shows a toast; the request is still sent and ends in onFailure.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				// The raw response is saved under its URL before parsing, so the next cache read
				// returns it even if parsing fails.
				Util.save(fdb, DBListBean.class, t, url);
				mProgramRequsetLayout.setVisibility(View.GONE);
				mProgramList.stopRefresh();
				// The refresh time is the current epoch milliseconds as a string.
				setProgramData(t, System.currentTimeMillis() + "");
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				mProgramRequsetLayout.setVisibility(View.GONE);
				mProgramList.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				// Cached data already on screen stays visible; the failure layout appears only
				// when no programs were ever parsed.
				if (programs == null || programs.size() <= 0) {
					mProgramFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Parses the JSON list, and only when it yields entries replaces the adapter and turns off
	 * load-more.
	 */
	private void setProgramData(String data, String time) {
		if (data == null) {
			return;
		}
		mProgramList.setRefreshTime(time);
		try {
			// If parsing throws, programs keeps its previous value, so the checks below then work
			// on the earlier list.
			programs = JsonUtil.getVodList(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty result leaves the current adapter and rows unchanged.
		if (programs == null || programs.size() <= 0) {
			return;
		}
		mProgramFailedLayout.setVisibility(View.GONE);
		// A fresh adapter starts with an empty selected id, so no audio row shows as playing until
		// the next onResume sets it.
		mProgramAdapter = new ProgramAdapter(programs);
		mProgramList.setAdapter(mProgramAdapter);
		mProgramList.setPullLoadEnable(false);
	}

	/**
	 * Same cache-then-network order as getProgramDataFromDB, but for the "ccolumn" request, which
	 * is cached under its own URL.
	 */
	private void getChannelDataFromDB() {
		String url = ConfigureUtils.getModuleDataUrl(
				"moduleapi_"+moduleData.getSign(), "ccolumn", moduleData.getModule_id());
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			mChannelRequsetLayout.setVisibility(View.GONE);
			setChannelData(bean.getData(), bean.getSave_time());
		}
		getChannelData();
	}

	/**
	 * Mirrors getProgramData for channels: it saves, updates the refresh time and parses on
	 * success, and shows the failure layout only when no channels are held.
	 */
	private void getChannelData() {
		final String url = ConfigureUtils
				.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "ccolumn", moduleData.getModule_id());
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				Util.save(fdb, DBListBean.class, t, url);
				mChannelRequsetLayout.setVisibility(View.GONE);
				mChannelList.stopRefresh();
				setChannelData(t, System.currentTimeMillis() + "");
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				mChannelRequsetLayout.setVisibility(View.GONE);
				mChannelList.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				if (channels == null || channels.size() <= 0) {
					mChannelFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Mirrors setProgramData: null or unparsable data returns early or keeps the old list, and an
	 * empty list leaves the adapter unchanged.
	 */
	private void setChannelData(String data, String time) {
		if (data == null) {
			return;
		}
		mChannelList.setRefreshTime(time);
		try {
			channels = JsonUtil.getVodList(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (channels == null || channels.size() <= 0) {
			return;
		}
		mChannelFailedLayout.setVisibility(View.GONE);
		mChannelAdapter = new ChannelAdapter(channels);
		mChannelList.setAdapter(mChannelAdapter);
		mChannelList.setPullLoadEnable(false);
	}

	/**
	 * Binds program rows and reuses recycled views through ViewHolder. getItem and getItemId are
	 * stubs, so the row click handler reads list directly.
	 */
	private class ProgramAdapter extends BaseAdapter {
		private ArrayList<VodBean> list;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		/**
		 * Compared with each audio item's id to choose the playing headphone icon; it is set only
		 * through setSelectedId from onResume.
		 */
		private String selectedId = "";
		public ProgramAdapter(ArrayList<VodBean> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		private void setSelectedId(String id){
			selectedId = id;
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.live_list_item, null);
				holder.mLogo = (ImageView) convertView
						.findViewById(R.id.item_logo);
				holder.mName = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.mProgram = (TextView) convertView
						.findViewById(R.id.item_program);
				holder.mMark = (ImageView) convertView
						.findViewById(R.id.video_item_mark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Padding is reapplied on every bind, so recycled rows pick up the current horizontal
			// spacing.
			convertView.setPadding(dip2px(moduleData.getCard_horizontal_space()), 0, dip2px(moduleData.getCard_horizontal_space()), 0);
			VodBean bean = list.get(position);
			holder.mName.setText(bean.getName());
			try {
				String time = bean.getContent_update_time();
				// The update time is epoch seconds, so it is multiplied by 1000 and formatted as
				// year-month-day; splitting on "-" puts the month at index 1 and the day at index
				// 2.
				String[] ss = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time)*1000)).split("-");

				// A missing or non-numeric time throws and is swallowed here, so a recycled row
				// keeps the text of its earlier item.
				holder.mProgram.setText("最新更新："+ss[1]+"月"+ss[2]+"日");
			} catch (Exception e) {
			}
			// Asks for an 80 by 50 dp version of the icon through Util.getImageUrlByWidthHeight.
			loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIcon(),
					Util.toDip(80), Util.toDip(50)), holder.mLogo, options,
					animateFirstListener);
			// "0" marks a video and shows the play icon; any other value, including null, gets a
			// headphone icon, in its playing form when the id equals selectedId.
			if("0".equals(bean.getIs_audio())){
				holder.mMark.setImageResource(R.drawable.live_icon_play_l_2x);
			}else{
				if(selectedId.equals(bean.getId())){
					holder.mMark.setImageResource(R.drawable.live_icon_headphone_l_playing_2x);
				}else{
					holder.mMark.setImageResource(R.drawable.live_icon_headphone_l_2x);
				}
			}
			return convertView;
		}
	}

	/**
	 * 频道的适配器
	 */
	private class ChannelAdapter extends BaseAdapter {
		private ArrayList<VodBean> list;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public ChannelAdapter(ArrayList<VodBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * isOpen is a single flag for the whole adapter that records the last click; each row's
		 * expand state is read from the visibility of its own content layout.
		 */
		private boolean isOpen = false;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.vod_channel_list_item,
					null);
			holder.mLogo = (ImageView) convertView.findViewById(R.id.item_logo);
			holder.mName = (TextView) convertView.findViewById(R.id.item_name);
			holder.mArrow = (ImageView) convertView
					.findViewById(R.id.item_arrow);
			holder.mGrid = (MyGridView) convertView
					.findViewById(R.id.item_grid);
			holder.mLayout01 = (LinearLayout) convertView
					.findViewById(R.id.item_layout_1);
			holder.mLayout02 = (LinearLayout) convertView
					.findViewById(R.id.item_layout_2);
			holder.mLayout03 = (FrameLayout) convertView
					.findViewById(R.id.item_layout_3);
			
			convertView.setPadding(dip2px(moduleData.getCard_horizontal_space()), 0, dip2px(moduleData.getCard_horizontal_space()), 0);
			// The grid has two columns with 10 dp gaps and a transparent selector, so pressed
			// cells show no highlight.
			holder.mGrid.setNumColumns(2);
			holder.mGrid.setHorizontalSpacing(dip2px(10));
			holder.mGrid.setVerticalSpacing(dip2px(10));
			holder.mGrid.setSelector(android.R.color.transparent);
			VodBean bean = list.get(position);
			loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIcon(),
					Util.toDip(80), Util.toDip(50)), holder.mLogo, options,
					animateFirstListener);
			holder.mName.setText(bean.getName());
			// sub_column
			String id = bean.getId();
			// The channel id is appended to the sub-column URL as fid, so each row requests only
			// its own children.
			String urlString = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "sub_column", moduleData.getModule_id());
			urlString += "&fid=" + id;
			fh.get(urlString, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					// An empty reply leaves the grid without an adapter.
					if (TextUtils.isEmpty(t)) {
						return;
					}
					final ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
					try {
						JSONArray array = new JSONArray(t);
						JSONObject obj;
						HashMap<String, String> map;
						int len = array.length();
						// Each array element becomes a map with id, name, content, is_audio and
						// img_url.
						for (int i = 0; i < len; i++) {
							obj = array.getJSONObject(i);
							map = new HashMap<String, String>();
							map.put("id", JsonUtil.parseJsonBykey(obj, "id"));
							map.put("name",
									JsonUtil.parseJsonBykey(obj, "name"));
							map.put("content",
									JsonUtil.parseJsonBykey(obj, "content"));
							map.put("is_audio",
									JsonUtil.parseJsonBykey(obj, "is_audio"));
							String img_url = "";
							// The image URL joins host, dir, filepath and filename under
							// icon.icon_1.default; a missing level leaves it as an empty string.
							try {
								JSONObject defaObj = obj.getJSONObject("icon")
										.getJSONObject("icon_1")
										.getJSONObject("default");
								img_url = JsonUtil.parseJsonBykey(defaObj,
										"host")
										+ JsonUtil
												.parseJsonBykey(defaObj, "dir")
										+ JsonUtil.parseJsonBykey(defaObj,
												"filepath")
										+ JsonUtil.parseJsonBykey(defaObj,
												"filename");
							} catch (Exception e) {
							}
							map.put("img_url", img_url);
							data.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Stops once the fragment is detached, since the SimpleAdapter needs the
					// activity as its context.
					if(getActivity() == null){
						return;
					}
					if (data != null && data.size() > 0) {
						// Only the "name" field is bound, into the grid cell's text view.
						holder.mGrid.setAdapter(new SimpleAdapter(
								getActivity(), data,
								R.layout.vod_channel_gridview_item, new String[] { "name" },
								new int[] { R.id.vod_2_item_gridview_item_name }) {
							@Override
							public long getItemId(int position) {
								// The row id is the item's "id" string parsed as a long; for
								// example, "12" gives 12.
								return Long.parseLong(((HashMap) getItem(position)).get(
										"id").toString());
							}
						});
					}

					// The listener indexes the same data list the adapter shows, so a grid
					// position maps straight to its map.
					holder.mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							HashMap<String, String> map = data.get(position);
							if("1".equals(map.get("is_audio"))){
								Intent intent = new Intent(getActivity(),
										VodBCDetailActivity.class);
								intent.putExtra("id", map.get("id"));
								intent.putExtra("name", map.get("name"));
								intent.putExtra(Variable.MODULE_DATE, moduleData);
								// Audio sub-columns start through the fragment with request code
								// 0; video ones open VodDetailActivity with startActivity.
								startActivityForResult(intent, 0);
							}else{
								Intent intent = new Intent(getActivity(),
										VodDetailActivity.class);
								intent.putExtra("id", map.get("id"));
								intent.putExtra("name", map.get("name"));
								intent.putExtra(Variable.MODULE_DATE, moduleData);
								getActivity().startActivity(intent);
							}
							
						}
					});
				}

				// On failure the grid stays empty and no message is shown.
				@Override
				public void onFailure(Throwable t, String strMsg) {

				}
			});
			holder.mLayout01.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The visibility of the grid container is the row's open state. Opening a row
					// turns the arrow up and tints the header 0xfffafafa, and closing it restores
					// white.
					if (holder.mLayout03.getVisibility() == View.VISIBLE) {
						holder.mArrow
								.setImageResource(R.drawable.vod_item_collapse_arrow_down_2x);
						holder.mLayout02.setBackgroundColor(0xffffffff);
						holder.mLayout03.setVisibility(View.GONE);
						isOpen = false;
					} else {
						holder.mArrow
								.setImageResource(R.drawable.vod_item_collapse_arrow_up_2x);
						holder.mLayout02.setBackgroundColor(0xfffafafa);
						holder.mLayout03.setVisibility(View.VISIBLE);
						isOpen = true;
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Returns 0 while detached. Otherwise it multiplies by the screen density and adds 0.5 before
	 * truncating, so density 1.5 with 5 dp gives 7.5 + 0.5 = 8.
	 */
	private int dip2px(float dipValue) {
		if(getActivity() == null)
			return 0;
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (int) (metrics.density * dipValue + 0.5f);
	}
	
	/**
	 * Shared by both adapters: program rows use logo, mark, program and name, while channel rows
	 * use logo, name, arrow, grid and the three layouts.
	 */
	static class ViewHolder {
		ImageView mLogo;
		ImageView mMark;
		TextView mProgram;
		TextView mName;
		ImageView mArrow;
		MyGridView mGrid;
		LinearLayout mLayout01;
		LinearLayout mLayout02;
		FrameLayout mLayout03;
	}
	/**
	 * Required by ModuleBackEvent; it does nothing on this screen.
	 */
	@Override
	public void back() {
		
	}
}
