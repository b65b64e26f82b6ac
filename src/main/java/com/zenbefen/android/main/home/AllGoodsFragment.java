/*
 * A goods list screen: it pages items from the module's content URL and filters them by type,
 * sub-type, city and sort order, each picked in a popup under a filter bar. Filter options come
 * from the module's column URL, read first from the local cache and then refreshed from the
 * network. onStart triggers the first refresh. onLoadMore builds the query from the offset and the
 * four search ids. A selection in a popup stores its id, then startSrarch refreshes the list. The
 * popup fields are null exactly while their popup is closed.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.adapter.HomeGoodsListAdapter;
import com.zenbefen.android.main.adapter.TypeChildListAdapter;
import com.zenbefen.android.main.adapter.TypeListAdapter;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.GoodsTypeBean;
import com.zenbefen.android.main.bean.GoodsTypeBean.GoodsTypeBaseBean;
import com.zenbefen.android.main.bean.GoodsTypeBean.GoodsTypeItemBean;
import com.zenbefen.android.main.bean.OrderHomeBean.GoodsBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.SearchGoodsActivity;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class AllGoodsFragment extends BaseSimpleFragment implements
		OnClickListener,DataLoadListener,ModuleBackEvent{
	/**
	 * Menu ids given to actionBar.addMenu in initActionBar and matched again in onMenuClick.
	 */
	private final int MENU_INFO = 1;
	private final int MENU_SEARCH = 101;
	/**
	 * Static, so every instance shares whatever the most recent onCreateView read from its
	 * arguments.
	 */
	public static ModuleData moduleData;
	/**
	 * Page size sent as the count parameter; a page shorter than this disables pull-to-load-more.
	 */
	public static final int DETAULT_COUNT=10;
	
	
	private ListViewLayout listViewLayout;
	private RelativeLayout mContentView;
	private LinearLayout allgoodsTop;
	/**
	 * Becomes true once any list data, cached or fetched, has been shown; while false, onStart
	 * schedules an initial refresh.
	 */
	private boolean dataIsInView = false;
	private LayoutInflater mInflater;
	private HomeGoodsListAdapter adapter;
	
	//顶部搜索框相关
	private LinearLayout search_allgoods_rl;
	private TextView search_allgoods_tv;
	private ImageView search_allgoods_iv;
	private LinearLayout search_allareas_rl;
	private TextView search_allareas_tv;
	private ImageView search_allareas_iv;
	private LinearLayout search_sort_rl;
	private TextView search_sort_tv;
	private ImageView search_sort_iv;
	

	/**
	 * Each popup field is non-null only while that popup is open: the dismiss listeners set it
	 * back to null, and the get*Pop methods use that to toggle.
	 */
	private PopupWindow typepop, areapop, sortpop;
	private TypeListAdapter typeAdapter;
	private TypeChildListAdapter childAdapter;
	private TypeChildListAdapter areaAdapter;
	private TypeChildListAdapter sortAdapter;

	private WeatherView weather;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Index in typelist of the selected main type; used to pick which sub-type list fills the
	 * right-hand column when the type popup opens.
	 */
	private int typePosition = 0;
	
	/**
	 * Filter options parsed from the column data; main types carry their own sub-type lists, while
	 * typechildlist is refilled from the chosen main type.
	 */
	private ArrayList<GoodsTypeBaseBean> typelist = new ArrayList<GoodsTypeBean.GoodsTypeBaseBean>();
	
	private ArrayList<GoodsTypeItemBean> typechildlist = new ArrayList<GoodsTypeBean.GoodsTypeItemBean>();
	private ArrayList<GoodsTypeItemBean> citylist = new ArrayList<GoodsTypeBean.GoodsTypeItemBean>();
	private ArrayList<GoodsTypeItemBean> orderlist = new ArrayList<GoodsTypeBean.GoodsTypeItemBean>();
	
	/**
	 * Current filter ids appended to every list query; an empty string still adds the parameter,
	 * e.g. "&type=&subtype=&city=&order=".
	 */
	private String searchMainTypeId="";
	private String searchChildTypeId="";
	private String searchAreaId="";
	private String searchSortId="";
	private boolean isPush = false;
	@Override
	protected boolean isBelowActionBar() {
		return true;
	}
	/**
	 * Builds the content view: hides the base loading and failure layouts, puts the paged list and
	 * the filter bar in the root layout, then loads the filter options.
	 */
	@Override
	protected View getContentView(LayoutInflater inflater) {
		// initTopView inflates the filter bar with this inflater, so it must be assigned before
		// the initTopView call below.
		mInflater = getActivity().getLayoutInflater();
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(
				R.layout.main_layout, null);
		mContentView.setBackgroundColor(moduleData.getListBackground());
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);

		// These layouts are inherited fields; they are kept hidden because the list layout shows
		// its own empty state.
		mRequestLayout = (LinearLayout) mContentView
				.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView
				.findViewById(R.id.loading_failure_layout);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45),
				Util.toDip(0));
		listViewLayout.setListLoadCall(this);
		adapter = new HomeGoodsListAdapter(mContext, loader);
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText("无相关数据");
		listViewLayout.setEmptyTextColor("#999999");
		listViewLayout.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
		// Load-more stays off until a response brings a full page (see onLoadMore).
		listViewLayout.getListView().setPullLoadEnable(false);
		initTopView();
		LayoutParams listpar = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		listpar.addRule(RelativeLayout.BELOW, R.layout.allgoods_main_top);
		listpar.setMargins(0, (int) (9 * Variable.DESITY), 0, 0);
		// The list goes in at child index 0 and the filter bar at index 1, so the 40dp bar is
		// drawn over the top of the list.
		mContentView.addView(listViewLayout, 0, listpar);
        LayoutParams toppar =  new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * Variable.DESITY));
        toppar.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
		mContentView.addView(allgoodsTop, 1, toppar);
		// Runs after initTopView because it may write the selected type name into
		// search_allgoods_tv.
		getTyprDateFromDB();
		return mContentView;
	}
	
	private void initTopView() {
		allgoodsTop = (LinearLayout) mInflater.inflate(R.layout.allgoods_main_top,
				null);
		search_allgoods_rl = (LinearLayout) allgoodsTop.findViewById(R.id.search_allgoods_rl);
		search_allgoods_tv = (TextView) allgoodsTop.findViewById(R.id.search_allgoods_tv);
		search_allgoods_iv = (ImageView) allgoodsTop.findViewById(R.id.search_allgoods_iv);
		search_allareas_rl= (LinearLayout) allgoodsTop.findViewById(R.id.search_allareas_rl);
		search_allareas_tv= (TextView) allgoodsTop.findViewById(R.id.search_allareas_tv);
		search_allareas_iv= (ImageView) allgoodsTop.findViewById(R.id.search_allareas_iv);
		search_sort_rl= (LinearLayout) allgoodsTop.findViewById(R.id.search_sort_rl);
		search_sort_tv= (TextView) allgoodsTop.findViewById(R.id.search_sort_tv);
		search_sort_iv= (ImageView) allgoodsTop.findViewById(R.id.search_sort_iv);
		
		search_allgoods_rl.setOnClickListener(this);
		search_allareas_rl.setOnClickListener(this);
		search_sort_rl.setOnClickListener(this);
	}
	/**
	 * Reads the preselected type and the module data before delegating to the base class, because
	 * getContentView and initActionBar both use moduleData.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// An "id" extra on the launching intent preselects that main type, so the first query is
		// already filtered by it.
		String intentId = getActivity().getIntent().getStringExtra("id");
		if(!TextUtils.isEmpty(intentId)){
			searchMainTypeId = intentId;
		}
		moduleData = (ModuleData) getArguments().getSerializable("module");

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Adds the search menu in every case; the left-hand view depends on ConfigureUtils.temp_name
	 * and, for the tabbed template, on the kind of module this is.
	 */
	@Override
	protected void initActionBar() {
		ImageView searchIv = new ImageView(mContext);
		searchIv.setPadding((int) (10 * Variable.DESITY),
				(int) (10 * Variable.DESITY), (int) (10 * Variable.DESITY),
				(int) (10 * Variable.DESITY));
		searchIv.setImageResource(R.drawable.icon_search);

		actionBar.addMenu(MENU_SEARCH, searchIv);
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO,R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(MENU_INFO,R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			// In the tabbed template, more-modules, app modules and second-level modules get a
			// back arrow; any other module shows a logo instead.
			if (ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.mSecondModuleIds.contains(moduleData.getSign())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				ImageView img = new ImageView(mActivity);
				// The logo width is 35dp scaled by navigate_magin_percent, and the height fills
				// the bar.
				img.setLayoutParams(new LayoutParams((int) (Util.toDip(35) * ConfigureUtils.navigate_magin_percent), LayoutParams.MATCH_PARENT));
				img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setActionView(img);
			}
		} else if("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}
		actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
		if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {
			actionBar.setBackgroundColor(ConfigureUtils
					.parseColor(moduleData.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
	}

	/**
	 * Sends the action-bar clicks to the matching behaviour; ids not listed in the switch are
	 * ignored.
	 */
	@Override
	public void onMenuClick(int mid, View v) {

		switch (mid) {
		// home / back button of the action bar
		case -2:
			// With MainTabActivity as the main activity, more and app modules return home;
			// otherwise a loaded weather view opens the weather screen, a second-level module
			// closes its activity, and in any other case nothing happens.
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else {
					// All four conditions must hold, so a weather view that was never created or
					// has not loaded falls through to the second-module check.
					if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded()) {
						getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
					} else if (ConfigureUtils.mSecondModuleIds.contains(moduleData.getSign())) {
						getActivity().finish();
					}
				}
			} else {
				((HomeEvent) getActivity()).toHome();
			}
			break;
		case MENU_INFO:
			((HomeEvent) getActivity()).rightClick();
			break;
		case MENU_SEARCH:
			toSracrch();
			break;
		}
	}

	/**
	 * Adds the content view to the ignore list when it is set; onDestroy removes it again.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (!dataIsInView) {
			// The first refresh runs after a 500 ms delay and only if nothing is shown yet, so
			// returning to an already filled list does not reload it.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onLoadMore(listViewLayout, true);
				}
			}, 500);
			
		}
		if (mContentView != null) {
			ConfigureUtils.addIngoreView(mContentView);
		}
	}
	
	/**
	 * Loads one page: a refresh starts at offset 0 and may first show the cached copy for the same
	 * URL, then both kinds of load request the network and replace or append rows.
	 */
	@Override
	public void onLoadMore(final DataListView xListLayout,
			final boolean isRefresh) {
		final int offset;
		final HomeGoodsListAdapter adapter = (HomeGoodsListAdapter) xListLayout
				.getAdapter();
		// Load-more continues after the rows already shown; with 20 rows in the adapter the
		// request asks for offset=20&count=10.
		if (!isRefresh) {
			offset = adapter.getCount();
		} else {
			offset = 0;
		}
		// The full URL, filters and offset included, is also the cache key, so each filter
		// combination has its own cached first page.
		final String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
				+ moduleData.getSign(), "content_url", "")
				+ "&offset="
				+ offset
				+ "&count=" + DETAULT_COUNT + "&type="+searchMainTypeId+"&subtype="+searchChildTypeId+"&city="+searchAreaId+"&order="+searchSortId;
		// The cache is consulted only for a refresh of an empty list, so a refresh never swaps
		// rows already on screen for older cached ones.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class,
					url);
			if (bean != null) {
				ArrayList<GoodsBean> mGoodsList = null;
				try {
					// A cached payload that fails to parse leaves mGoodsList null; the network
					// request below still runs.
					mGoodsList = JsonUtil.getGoodsList(bean.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.clearData();
				adapter.appendData(mGoodsList);
				xListLayout.setRefreshTime(bean.getSave_time());
				dataIsInView = true;
				listViewLayout.showData(true);
				listViewLayout.getListView().showRefreshProgress(
						(int) (60 * Variable.DESITY));
			}
		}

		// The network request always runs, even when cached data was just shown, and its result
		// overwrites that data.
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				try {
					// An invalid response empties the list on a refresh but leaves the rows in
					// place on a load-more.
					if (!ValidateHelper.isValidData(mActivity, t)) {
						if (isRefresh) {
							adapter.clearData();
							listViewLayout.showData(true);
						}
						return;
					}
					// Only refresh responses are cached, under the offset-0 URL that the cache
					// lookup above uses.
					if (isRefresh) {
						Util.save(fdb, DBListBean.class, t, url);
					}
					ArrayList<GoodsBean> mGoodsList = JsonUtil.getGoodsList(t);
					
					// An empty page on load-more shows a "no more data" toast; on a refresh it
					// clears the list. Load-more is switched off in both cases.
					if (mGoodsList.size() == 0) {
						if (!isRefresh) {
							CustomToast.showToast(mContext, "没有更多数据");
						} else {
							adapter.clearData();
						}
						listViewLayout.getListView().setPullLoadEnable(false);
					} else {
						if (isRefresh) {
							adapter.clearData();
							
							xListLayout.updateRefreshTime();
						}
						adapter.appendData(mGoodsList);
						// E.g. a page of 7 items (less than 10) turns load-more off, while a full
						// page of 10 leaves it on.
						listViewLayout.getListView().setPullLoadEnable(mGoodsList.size() >= DETAULT_COUNT);
					}
				} catch (Exception e) {
				} finally {
					// Runs even when parsing throws, so the list is always shown and the onStart
					// reload is not scheduled again.
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}

			// Only reports the error; any cached rows shown earlier stay on screen.
			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(mActivity, strMsg);
			}
		});
	}
	
	@Override
	public void back() {
		
	}

	/**
	 * Undoes the addIngoreView registration done in onStart.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		if (mContentView != null) {
			ConfigureUtils.removeIngoreView(mContentView);
		}
	}
	/**
	 * Each filter-bar section toggles its own popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_allgoods_rl:
			getTypePop();
			break;
		case R.id.search_allareas_rl:
			getAreaPop();
			break;
		case R.id.search_sort_rl:
			getSortPop();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fills the filter lists from the cached column data, then always goes on to fetch fresh data,
	 * so offline the cached options are still shown.
	 */
	private void getTyprDateFromDB() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "column_url", ""); 
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if(bean != null ){
			try {
				GoodsTypeBean dbbean = JsonUtil.getGoodsType(bean.getData());
				typelist.clear();
				citylist.clear();
				orderlist.clear();
				typelist.addAll(dbbean.getType());
				for (GoodsTypeBaseBean type : dbbean.getType()) {
					if(type != null && searchMainTypeId.equals(type.getId())){
						search_allgoods_tv.setText(type.getName()+"");
						actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
					}
				}
				citylist.addAll(dbbean.getCity());
				orderlist.addAll(dbbean.getOrder());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Called outside the null check, so the network fetch happens whether or not a cached copy
		// existed.
		getTypeData();
	}
	
	/**
	 * Fetches the filter options, replaces the three lists with them, and caches the raw response
	 * under the column URL.
	 */
	private void getTypeData() {
		final String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "column_url", ""); 
		fh.get(url, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t, String url) {
				try {
					GoodsTypeBean bean = JsonUtil.getGoodsType(t);
					typelist.clear();
					citylist.clear();
					orderlist.clear();
					// The lists are filled in place so that adapters already holding them see the
					// new data; popups opened later build their adapters from these same lists.
					typelist.addAll(bean.getType());
					for (GoodsTypeBaseBean type : bean.getType()) {
						if(type != null && searchMainTypeId.equals(type.getId())){
							search_allgoods_tv.setText(type.getName()+"");
							actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
						}
					}
					citylist.addAll(bean.getCity());
					orderlist.addAll(bean.getOrder());
					if (bean != null) {
						Util.save(fdb, DBListBean.class, t, url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// The message depends on whether a connection exists: with one the fetch itself
				// failed, without one the device is offline.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
			}
		});
	}
	

	// 主要分类筛选弹出框（PopWindow）
	private void initTypePop() {
		// Builds and shows the two-column type popup: main types on the left, and on the right the
		// sub-types of the main type at typePosition, with the current ids highlighted.
		setViewOnFocus(search_allgoods_tv, search_allgoods_iv, true);
		View typepop_view = mInflater.inflate(R.layout.allgoods_type_poplayout, null, false);
		// A new popup and new adapters are built each time it opens; closing it drops them.
		typepop = new PopupWindow(typepop_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		LinearLayout pop_ll = (LinearLayout) typepop_view.findViewById(R.id.pop_ll);
		ListView type_list01 = (ListView) typepop_view.findViewById(R.id.type_list01);
		ListView type_list02 = (ListView) typepop_view.findViewById(R.id.type_list02);
		// The panel takes half the screen height (e.g. 1920 px gives 960 px); the rest of the
		// full-screen popup lies below it.
		pop_ll.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Variable.HEIGHT / 2));
		typepop.setFocusable(true);
		typepop.setBackgroundDrawable(new ColorDrawable(0));

		
		typeAdapter = new TypeListAdapter(mContext, typelist);
		type_list01.setAdapter(typeAdapter);
		// If several entries had the same id, the last match wins; with no match typePosition
		// keeps its previous value.
		for(int i=0;i<typelist.size();i++){
			if(typelist.get(i) != null && searchMainTypeId.equals(typelist.get(i).getId())){
				typePosition = i;
			}
		}
		typeAdapter.setTypePosition(typePosition);
		if(typelist != null && typelist.size()>0){
			typechildlist.clear();
			// Falls back to index 0 when typePosition is past the end, e.g. a stored 5 with only 3
			// types after a reload.
			typechildlist.addAll(typelist.get(typePosition < typelist.size() ? typePosition : 0).getSub());
			childAdapter = new TypeChildListAdapter(mContext, typechildlist);
			type_list02.setAdapter(childAdapter);
			childAdapter.setTypeId(searchChildTypeId);
		}
		
		 
		// Choosing a main type that has sub-types only switches the right column and keeps the
		// popup open; one without sub-types searches straight away.
		type_list01.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In this branch searchChildTypeId is left as it was until a sub-type is chosen.
				if(typelist.get(position) != null && typelist.get(position).getSub().size()>0){
					searchMainTypeId = typelist.get(position).getId();
					typePosition = position;
					typechildlist.clear();
					typechildlist.addAll(typelist.get(position).getSub());
					typeAdapter.setTypePosition(position);
					childAdapter.setTypeId(searchChildTypeId);
					typeAdapter.notifyDataSetChanged();
					childAdapter.notifyDataSetChanged();
				}else{
					// With no sub-types the main id is used as the sub-type id as well, then the
					// list is searched and the popup closed.
					searchMainTypeId = typelist.get(position).getId();
					searchChildTypeId = searchMainTypeId;
					typePosition = position;
					typechildlist.clear();
					typeAdapter.setTypePosition(position);
					typeAdapter.notifyDataSetChanged();
					childAdapter.notifyDataSetChanged();
					//没有子分类直接搜索
					search_allgoods_tv.setText(typelist.get(position).getName());
					startSrarch();
					if (typepop != null && typepop.isShowing()) {
						typepop.dismiss();
					}
				}
			}
		});
		// Choosing a sub-type stores its id, shows its name in the filter bar, refreshes the list
		// and closes the popup.
		type_list02.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(typechildlist.get(position) != null){
					searchChildTypeId = typechildlist.get(position).getId();
					childAdapter.setTypeId(searchChildTypeId);
					childAdapter.notifyDataSetChanged();
					//有子分类直接搜索
					search_allgoods_tv.setText(typechildlist.get(position).getName());
					startSrarch();
					if (typepop != null && typepop.isShowing()) {
						typepop.dismiss();
					}
				}
			}
		});
		// A touch that reaches the popup's root view closes the popup; returning false leaves the
		// event unconsumed.
		typepop_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (typepop != null && typepop.isShowing()) {
					typepop.dismiss();
				}
				return false;
			}
		});
		// Setting the field to null is what lets getTypePop open a new popup on the next tap.
		typepop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				typepop = null;
				setViewOnFocus(search_allgoods_tv, search_allgoods_iv, false);
			}
		});
		typepop.setAnimationStyle(R.style.popAnimationFade);
		typepop.showAsDropDown(search_allgoods_rl);
	}
	
	/**
	 * Toggle: a tap while the popup is open closes it, and a tap while it is closed builds a new
	 * one.
	 */
	private void getTypePop() {
		if (typepop != null) {
			typepop.dismiss();
		} else {
			initTypePop();
		}
	}

	// 区域筛选弹出框（PopWindow）
		private void initAreaPop() {
			// Uses the same two-column layout as the type popup but hides the left list and the
			// divider, leaving a single list of cities.
			setViewOnFocus(search_allareas_tv, search_allareas_iv, true);
			View areapop_view = mInflater.inflate(R.layout.allgoods_type_poplayout, null, false);
			areapop = new PopupWindow(areapop_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			LinearLayout pop_ll = (LinearLayout) areapop_view.findViewById(R.id.pop_ll);
			ListView area_list01 = (ListView) areapop_view.findViewById(R.id.type_list01);
			View vertical_line = (View) areapop_view.findViewById(R.id.vertical_line);
			ListView area_list02 = (ListView) areapop_view.findViewById(R.id.type_list02);
			pop_ll.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Variable.HEIGHT / 2));
			area_list01.setVisibility(View.GONE);
			vertical_line.setVisibility(View.GONE);
			areapop.setFocusable(true);
			areapop.setBackgroundDrawable(new ColorDrawable(0));

			// Bound directly to citylist, so the entries are whatever the most recent column load
			// left in it.
			areaAdapter = new TypeChildListAdapter(mContext, citylist);
			area_list02.setAdapter(areaAdapter);
			areaAdapter.setTypeId(searchAreaId);

			area_list02.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(citylist.get(position) != null){
						searchAreaId = citylist.get(position).getId();
						areaAdapter.setTypeId(searchAreaId);
						areaAdapter.notifyDataSetChanged();
						search_allareas_tv.setText(citylist.get(position).getName());
						startSrarch();
						if (areapop != null && areapop.isShowing()) {
							areapop.dismiss();
						}
					}
				}
			});
			areapop_view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (areapop != null && areapop.isShowing()) {
						areapop.dismiss();
					}
					return false;
				}
			});
			areapop.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					areapop = null;
					setViewOnFocus(search_allareas_tv, search_allareas_iv, false);
				}
			});
			areapop.setAnimationStyle(R.style.popAnimationFade);
			areapop.showAsDropDown(search_allareas_rl);
		}
		
		/**
		 * Same toggle as getTypePop, for the city popup.
		 */
		private void getAreaPop() {
			if (areapop != null) {
				areapop.dismiss();
			} else {
				initAreaPop();
			}
		}
		
		// 排序筛选弹出框（PopWindow）
		private void initSortPop() {
			// Single-column popup over orderlist, built like the city popup; choosing an entry
			// sets searchSortId and refreshes the list.
			setViewOnFocus(search_sort_tv, search_sort_iv, true);
			View sortpop_view = mInflater.inflate(R.layout.allgoods_type_poplayout, null, false);
			sortpop = new PopupWindow(sortpop_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			LinearLayout sort_ll = (LinearLayout) sortpop_view.findViewById(R.id.pop_ll);
			ListView sort_list01 = (ListView) sortpop_view.findViewById(R.id.type_list01);
			View vertical_line = (View) sortpop_view.findViewById(R.id.vertical_line);
			ListView sort_list02 = (ListView) sortpop_view.findViewById(R.id.type_list02);
			sort_ll.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Variable.HEIGHT / 2));
			sort_list01.setVisibility(View.GONE);
			vertical_line.setVisibility(View.GONE);
			sortpop.setFocusable(true);
			sortpop.setBackgroundDrawable(new ColorDrawable(0));

			// The current searchSortId is highlighted, so an earlier choice still shows as
			// selected when the popup reopens.
			sortAdapter = new TypeChildListAdapter(mContext, orderlist);
			sort_list02.setAdapter(sortAdapter);
			sortAdapter.setTypeId(searchSortId);

			sort_list02.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(orderlist.get(position) != null){
						searchSortId = orderlist.get(position).getId();
						sortAdapter.setTypeId(searchSortId);
						sortAdapter.notifyDataSetChanged();
						search_sort_tv.setText(orderlist.get(position).getName());
						startSrarch();
						if (sortpop != null && sortpop.isShowing()) {
							sortpop.dismiss();
						}
					}
				}
			});
			sortpop_view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (sortpop != null && sortpop.isShowing()) {
						sortpop.dismiss();
					}
					return false;
				}
			});
			sortpop.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					sortpop = null;
					setViewOnFocus(search_sort_tv, search_sort_iv, false);
				}
			});
			sortpop.setAnimationStyle(R.style.popAnimationFade);
			sortpop.showAsDropDown(search_sort_rl);
		}
		
		/**
		 * Same toggle as getTypePop, for the sort popup.
		 */
		private void getSortPop() {
			if (sortpop != null) {
				sortpop.dismiss();
			} else {
				initSortPop();
			}
		}


	/**
	 * Shows the refresh indicator, asks the list layout to refresh (this fragment is its
	 * registered load callback), and scrolls back to the first row.
	 */
	private void startSrarch(){
		listViewLayout.getListView().showRefreshProgress(
				(int) (60 * Variable.DESITY));
		listViewLayout.onRefresh();
		listViewLayout.getListView().setSelection(0);
	}

	/**
	 * Highlights a filter-bar section in the main scheme colour while its popup is open, and
	 * restores grey and the drop-down arrow when it closes.
	 */
	private void setViewOnFocus(TextView tv, ImageView iv, boolean focus) {
		if (focus) {
			tv.setTextColor(ConfigureUtils.colorScheme_main);
			iv.setImageResource(R.drawable.xianluxiangqing_jiantou);
		} else {
			tv.setTextColor(Color.parseColor("#9d9d9d"));
			iv.setImageResource(R.drawable.shaixuan_xiala);
		}
	}

	/**
	 * Opens the separate goods search screen; the filters chosen here are not passed on.
	 */
	private void toSracrch(){
		Intent it = new Intent(mContext, SearchGoodsActivity.class);
		startActivity(it);
	}

}
