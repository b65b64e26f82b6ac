/*
 * Shows a two-tab list of discounted products: the latest deals for everyone and the signed-in
 * user's own deals. onStart schedules loadTab, which sets the tabs and shows the list view. The
 * fragment is registered as the list's DataLoadListener, so onLoadMore receives each list layout
 * to fill. onLoadMore builds a paged URL, fills an empty list from the cached copy on refresh,
 * then fetches from the network and parses the JSON through parseMyCheapData into BuyProductBean
 * items. onResume switches the second tab to HuigouMyAdapter once a user token exists. The nested
 * HuigouProductAdapter draws each product by state, and a finished countdown refreshes the first
 * tab.
 */
package com.zenbefen.android.main.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.adapter.HuigouMyAdapter;
import com.zenbefen.android.main.bean.BuyProductBean;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.detail.huigou.HuigouDetailActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.viewstyle.HuigouDataList;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelin.pager.TabData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ModuleBackEvent through back() and DataLoadListener through onLoadMore. modualData is
 * set in onCreateView, and getContentView and initActionBar both dereference it.
 */
public class HuigouFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent{

	private HuigouDataList dataView;
	private ModuleData modualData;
	/**
	 * Filled by ItemView.setData with each countdown it starts; every new ItemView assigns a fresh
	 * list here.
	 */
	private ArrayList<HuigouProductAdapter.ItemView.MyCount> timers;
	WeatherView weather;
	/**
	 * Becomes true when any network response has been handled; while it is false, each onStart
	 * schedules loadTab again.
	 */
	private boolean dataIsInView = false;
	/**
	 * Menu id given to addMenu in initActionBar and matched in onMenuClick, which forwards the
	 * click to the activity's rightClick.
	 */
	private final int MENU_INFO = 1;
	
	@Override
	public void back() {
		// Acts only when isNonLeftView() is true. Drawer and magazine templates go home, tabbed
		// goes home only for modules counted as more modules, and any other template does nothing.
		if (dataView.isNonLeftView()) {
			if ("drawer".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("magazine".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
				if (ConfigureUtils.isMoreModule(modualData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				}
			}
		}
	}
	
	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Keeps the request and failure panels in fields so that setListener and loadTab can
		// toggle them later.
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);

		// The column flag decides both how the list is built and whether its tab bar is enabled.
		dataView = new HuigouDataList(mContext,modualData.isOpenColumn());
		dataView.setDataLoadListener(this);
		dataView.getTagLayout().setShowType(1);
		
		dataView.enableTabBar(modualData.isOpenColumn());
		
		//如果频道不开启左右滑动，则隐藏头部空隙
		if (!modualData.isOpenColumn()) {
			// With columns off there is no tab bar to leave room for, so the spacer above the list
			// is removed.
			mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		}
		
		ImageView cursor_underline = (ImageView) dataView.getTagLayout()
				.getCursorView().findViewById(R.id.cursor_underline);
		cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(modualData));
		// Clears the drawable so the underline shows only the module's solid color.
		cursor_underline.setImageDrawable(null);
		dataView.getTagLayout()
				.setTabStateList(ConfigureUtils.getTabTextColor(modualData));

		// Inserted at index 0 so the request and failure panels from the layout are drawn above
		// the list.
		mContentView.addView(dataView.getView(), 0);

		setListener();
		return mContentView;
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before super.onCreateView because the content view and action bar code both use
		// modualData.
		modualData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initActionBar() {

		// The left action view and the right menu depend on the template name; a template matching
		// no branch gets neither.
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			if (ConfigureUtils.isMoreModule(modualData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				if (ConfigureUtils.isHasUserCenter()) {
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
				} else {
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
				}
				
				//应用模块，导航栏右侧展示返回按钮
				if (ConfigureUtils.isAppModule(modualData.getModule_id())) {
					actionBar.setActionView(R.drawable.back_selector);
				}else {
					// Logo width is 35 dp scaled by navigate_magin_percent; vertical padding of 5
					// dp keeps it inside the bar height.
					ImageView img = new ImageView(mActivity);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							Util.toDip(35) * ConfigureUtils.navigate_magin_percent,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					img.setLayoutParams(params);
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					
					actionBar.setActionView(img);
				}
			}
		}else if("wifisz".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.back_selector);
		}

		// A logo image replaces the title only when the flag is "1" and the module is not an app
		// module; otherwise the nav bar title is used, falling back to the module name.
		if(modualData.getShouldShowNavLogo().equals("1")){
			if(ConfigureUtils.isAppModule(modualData.getModule_id())){
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(modualData.getNavBarTitle(), modualData.getName()));
			}else{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Util.toDip(40) * ConfigureUtils.navigate_magin_percent,
						Util.toDip(40));
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(params);
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setTitleView(img);
			}
		}else{
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(modualData.getNavBarTitle(), modualData.getName()));
		}
		
		if (TextUtils.isEmpty(modualData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		}else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(modualData.getNavBarBackground()));
		}
		// Alpha is applied after the color so that it acts on the background drawable just set.
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// Under MainTabActivity, more and app modules go home, and other modules open the weather
		// screen only when weather is both enabled and present; under any other main activity this
		// id goes home.
		case -2:
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(modualData.getModule_id()) || ConfigureUtils.isAppModule(modualData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
					return;
				}
				
				//天气预报是否开启
				if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather()) {
					getActivity().startActivity(new Intent(getActivity(),WeatherActivity.class));
				}
				return;
			}
			((HomeEvent) getActivity()).toHome();
			break;
		case MENU_INFO:
			((HomeEvent) getActivity()).rightClick();
			break;
		}
	}
	
	private void setListener(){

		// Tapping the failure panel retries by rebuilding the tabs and swaps it for the loading
		// panel.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTab();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
	}


	@Override
	public void onStart() {
		super.onStart();

		// The 500 ms delay runs loadTab only while no data has reached the list, so returning to a
		// filled list does not rebuild its tabs.
		if (!dataIsInView) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadTab();
				}
			}, 500);
		}
		if (dataView != null) {
			// Runs on every start, whether or not data is loaded.
			dataView.reinit();
		}
	}
	
	/**
	 * 登录状态改变时，会刷新，此处判断有access_token ，我的列表隐藏登录框并加载数据 
	 */
	@Override
	public void onResume() {
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			// Sub view 1 is the second tab from loadTab, the user's own deals.
			final ListViewLayout listView = dataView.getSubView(1);
			if (null != listView) {
				final LinearLayout loginLayout = listView.getLoginLayout();
				// Only a still-visible login panel triggers the switch, so a list that has already
				// switched is not reset on each resume.
				if (loginLayout != null && loginLayout.getVisibility() == View.VISIBLE) {
					// Posted so the adapter swap and the load run after the current message on the
					// main thread.
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							loginLayout.setVisibility(View.GONE);
							listView.setAdapter( new HuigouMyAdapter(mContext)); //设置我的adapter
							listView.setEmptyImage(R.drawable.huigou_nodata_2x); //设置为空时的图标
							listView.getListView().setPullLoadEnable(false); //设置不上拉刷新，只下拉刷新
							// A refresh starts at offset 0, and the freshly set adapter is empty,
							// so the cached page can be shown first.
							onLoadMore(listView, true); //加载数据
						}
					});
				}
			}
		}
		super.onResume();
	}
	
	/**
	 * 获取优惠列表
	 */
	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		final DataListAdapter adapter = xListLayout.getAdapter();
		Log.d("app_factory", "adapter = " + adapter);
		
		if (adapter != null) {
			int offset = 0;//默认是0
			if (!isRefresh) {
				// Loading more pages continues after what is held; with 20 items loaded the next
				// request asks for offset=20.
				offset = adapter.getCount();
			}
			//判断是我的list还是最新data的list
			TabData tab = xListLayout.getTab();
			String url;
			// Without columns the product endpoint is always used; with columns the tab title
			// chooses between products and my_cheap, and my_cheap adds the user token.
			if (!modualData.isOpenColumn()) {
				url = ConfigureUtils.getModuleDataUrl("moduleapi_"+modualData.getSign(), "product","") + "&count="+20; //默认显示20条数据
			}else {
				if ("最新优惠".equals(tab.getTitle())) { //最新优惠的请求接口
					url = ConfigureUtils.getModuleDataUrl("moduleapi_"+modualData.getSign(), "product","") + "&count="+20; //默认显示20条数据
				}else {
					url = ConfigureUtils.getModuleDataUrl("moduleapi_"+modualData.getSign(), "my_cheap","") + "&access_token="+Variable.SETTING_USER_TOKEN+"&count="+20;//默认显示20条数据
				}
			}
			url += "&offset="+offset;

			// The cached copy is keyed by the full URL, offset included, so only the first page is
			// ever found here; it is shown at once while the network request runs.
			if (isRefresh && xListLayout.getAdapter().isEmpty()) {

				DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if (bean != null) {
					ArrayList<BuyProductBean> newItems = parseMyCheapData(bean.getData());
					adapter.clearData();
					xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
					xListLayout.setRefreshTime(bean.getSave_time());
					adapter.appendData(newItems);

					xListLayout.showData(false);
				}
			}

			// Local lists skip the network and keep only what the cache step supplied.
			if (!xListLayout.isLocal()) {

				fh.get(url, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, String strMsg, String url) {
						xListLayout.showFailure();
						ValidateHelper.showFailureError(mActivity, strMsg);
					}

					@Override
					public void onSuccess(String t, String url) {
						try {

							// Returning here still runs the finally block, so the list is shown
							// and dataIsInView is set even for invalid data.
							if (!ValidateHelper.isValidData(mActivity, t)) {
								return;
							}

							if (isRefresh) {
								// Only refresh responses are cached, under the same URL that the
								// cache lookup uses.
								Util.save(fdb,DBListBean.class, t, url);
							}
							ArrayList<BuyProductBean> newItems = parseMyCheapData(t);
							// An empty page clears nothing, so a refresh that returns no items
							// keeps the current rows; only a load-more shows the no-more-data
							// toast.
							if(newItems.size()==0){
								if(!isRefresh){
									CustomToast.showToast(mContext, "没有更多数据");
								}
							}else{
								if (isRefresh) {
									adapter.clearData();
									xListLayout.updateRefreshTime();
								}
								adapter.appendData(newItems);
							}
							// The page size is 20, so a full page of 20 keeps load-more on and a
							// page of 19 turns it off.
							xListLayout.setPullLoadEnable(newItems.size() >=20);
						} catch (Exception e) {
						}finally{
							dataIsInView = true;
							xListLayout.showData(true);
						}
					}
				});
			}
		}
	}
	
	public void loadTab() {
		// Both tabs get the same id "0"; the list code tells them apart by title, as onLoadMore
		// does.
		List<TabData> datas = new ArrayList<TabData>();
		datas.add(new TabData("最新优惠", "0"));
		datas.add(new TabData("我的优惠", "0"));
		dataView.setTabs(datas);
		dataView.show(false);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataView != null) {
			dataView.destory();
		}
	}

	/**
	 * 解析优惠数据
	 * @param data
	 * @return
	 */
	private ArrayList<BuyProductBean> parseMyCheapData(String data) {
		ArrayList<BuyProductBean> list = new ArrayList<BuyProductBean>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0, len = array.length(); i < len; i++) {
				JSONObject obj = array.getJSONObject(i);
				BuyProductBean bean = new BuyProductBean();
				bean.setDataId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
				bean.setSale_num(JsonUtil.parseJsonBykey(obj, "sale_num"));
				bean.setCheap_status(JsonUtil.parseJsonBykey(obj, "cheap_status"));
				bean.setCheap_state(JsonUtil.parseJsonBykey(obj, "cheap_state"));
				bean.setStart_time(JsonUtil.parseJsonBykey(obj, "start_time"));
				bean.setEnd_time(JsonUtil.parseJsonBykey(obj, "end_time"));
				bean.setYouhui_price(JsonUtil.parseJsonBykey(obj, "youhui_price"));
				bean.setList_price(JsonUtil.parseJsonBykey(obj, "list_price"));
				// count_type is filled from the create_time key.
				bean.setCount_type(JsonUtil.parseJsonBykey(obj, "create_time"));
				try {
					// The picture URL is host, dir, filepath and filename joined; if this step
					// throws, only the picture is skipped and the bean is still added.
					bean.setIndex_pic(JsonUtil.parseJsonBykey(obj, "host")+JsonUtil.parseJsonBykey(obj, "dir")+JsonUtil.parseJsonBykey(obj, "filepath")+JsonUtil.parseJsonBykey(obj,"filename"));
				} catch (Exception e) {
				}
				list.add(bean);
			}
			return list;
		} catch (Exception e) {
			list.clear();
		}
		return list;
 	}
	
	
	/**
	 * 最新够优惠适配器
	 *
	 */
	public class HuigouProductAdapter extends DataListAdapter{
		
		private List<BuyProductBean> items = new ArrayList<BuyProductBean>();
		private Context context;
		
		public HuigouProductAdapter(){
			
		}
		
		public HuigouProductAdapter(Context context){
			this.context = context;
		}

		public HuigouProductAdapter(ItemViewCallBack itemViewCallBack) {
			super(itemViewCallBack);
		}

		@Override
		public void appendData(@SuppressWarnings("rawtypes") ArrayList data) {
			items.addAll(data);
			this.notifyDataSetChanged();
		}
		
		@Override
		public void clearData() {
			items.clear();
		}
		
		@Override
		public int getCount() {
			return items.size();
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
			// Reuses the ItemView stored as the row's tag, so each recycled row keeps its own
			// timer and TextView map.
			ItemView view = null;
			if(convertView == null){
				convertView = LayoutInflater.from(MainApplication.getInstance().getApplicationContext()).inflate(R.layout.huigou_product_list_item, null);
				view = new ItemView(convertView);
				convertView.setTag(view);
			}else{
				view = (ItemView) convertView.getTag();
			}
			view.setData(position);
			return convertView;
		}
		
		private class ItemView{
			
			private View holder;
			private ImageView mPreview;
			private TextView mTitle;
			private TextView mSaleNum;
			private TextView mCheapText;
			private TextView mCheapNum;
			private TextView mStatus;
			private TextView mListPriceNum;
			
			/**
			 * Lets onFinish refresh the list only once per ItemView, even when several countdowns
			 * on that row finish.
			 */
			private boolean flag = true;
			
			private MyCount countTimer;
			
			/**
			 * Maps a list position to the TextView its countdown updates; each ItemView has its
			 * own map.
			 */
			private Map<Integer, TextView> map;
			
			private LinearLayout.LayoutParams params;
					
			public ItemView(View holder){
				this.holder = holder;
				loader = ImageLoader.getInstance();
				int width = Variable.WIDTH - Util.toDip(20);
				// The image is 20 dp narrower than the screen at a 3:2 ratio; a width of 700 px
				// gives a height of 466 px.
				params = new LinearLayout.LayoutParams(width, (int)(width/1.5));
				map = new HashMap<Integer, TextView>();
				timers = new ArrayList<MyCount>();
				
				mPreview = (ImageView)holder.findViewById(R.id.item_preview);
				mTitle = (TextView)holder.findViewById(R.id.item_title);
				mSaleNum = (TextView)holder.findViewById(R.id.item_sale_num);
				mCheapText = (TextView)holder.findViewById(R.id.item_cheap_price_text);
				mCheapNum = (TextView)holder.findViewById(R.id.item_cheap_price_num);
				mStatus = (TextView)holder.findViewById(R.id.item_status);
				mListPriceNum = (TextView)holder.findViewById(R.id.item_list_price_num);
				
			}
			
			public void setData(final int position){
				// A recycled row may still run the countdown of its previous item, so that timer
				// is cancelled before the new data is bound.
				if (countTimer != null) {
					countTimer.cancel();
					countTimer = null;
				}
				mPreview.setLayoutParams(params);
				mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				final BuyProductBean bean = items.get(position);
				
				loader.displayImage(bean.getIndex_pic(), mPreview, ImageOption.def_50);
				mTitle.setText(bean.getTitle());
				mStatus.setText(bean.getCheap_status());
				mSaleNum.setText("销量："+bean.getSale_num());
				
				//0没开始1进行2结束
				if (bean.getCheap_state().equals("1")) { //进行中
					mStatus.setBackgroundColor(Color.parseColor("#3BC697"));
					mSaleNum.setVisibility(View.VISIBLE);
					mCheapText.setText("优惠价：");
					mCheapNum.setTextColor(Color.parseColor("#FF5728"));
					mCheapNum.setText(bean.getYouhui_price());
					
					mListPriceNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					mListPriceNum.setTextColor(Color.parseColor("#cccccc"));
					mListPriceNum.setText("市场价："+bean.getList_price());
					mListPriceNum.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}else if(bean.getCheap_state().equals("2")){ //结束
					mStatus.setBackgroundColor(Color.parseColor("#999999"));
					mSaleNum.setVisibility(View.VISIBLE);
					mCheapText.setText("优惠价：");
					mCheapNum.setTextColor(Color.parseColor("#FF5728"));
					mCheapNum.setText(bean.getYouhui_price());
					
					mListPriceNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					mListPriceNum.setTextColor(Color.parseColor("#cccccc"));
					mListPriceNum.setText("市场价："+bean.getList_price());
					mListPriceNum.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}else { //未开始
					mStatus.setBackgroundColor(Color.parseColor("#FF5728"));
					mSaleNum.setVisibility(View.GONE);
					mCheapText.setText("距离开始：");
					
					// start_time is in seconds, so it is scaled to milliseconds before now is
					// subtracted; a start already past gives a negative span, which CountDownTimer
					// finishes at once.
					long time = Long.parseLong(bean.getStart_time())*1000 - System.currentTimeMillis();
					// Spans under one hour get a live mm:ss countdown ticking each second; longer
					// spans get a static hours or days text from getTime.
					if (time < 60 * 60 * 1000) { //当相差时间小于60分钟才显示倒计时
						mCheapNum.setPadding(6, 3, 6, 3);
						mCheapNum.setTextColor(Color.parseColor("#ffffff"));
						mCheapNum.setBackgroundColor(Color.parseColor("#666666"));
						mCheapNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						map.put(position, mCheapNum);
						
						MyCount mCount = new MyCount(time,1000,position);
						mCount.start();
						timers.add(mCount);
						countTimer = mCount;
					}else {
						mCheapNum.setPadding(0, 0, 0, 0);
						mCheapNum.setTextColor(Color.parseColor("#FF5728"));
						mCheapNum.setBackgroundColor(Color.parseColor("#00000000"));
						mCheapNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						mCheapNum.setText("还有"+getTime(Long.parseLong(bean.getStart_time())*1000));
					}
					
					mListPriceNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					mListPriceNum.setTextColor(Color.parseColor("#999999"));
					mListPriceNum.setText(new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(Long.parseLong(bean.getStart_time())*1000)));
					// Clears the strike-through that a recycled in-progress or ended row may have
					// set on this view.
					mListPriceNum.getPaint().setFlags(0);
				}
				
				holder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the detail screen with the product id; this uses the context
						// passed to the constructor.
						Intent intent = new Intent(context,HuigouDetailActivity.class);
						intent.putExtra("id", bean.getDataId());
						context.startActivity(intent);
					}
				});
			}
			
			  /**
		     * 定义的内部类实现倒计时器
		     */
			class MyCount extends CountDownTimer{

				/**
				 * Key into the row's map, used to find the TextView to update on each tick.
				 */
				private int position;

				public MyCount(long millisInFuture, long countDownInterval) {
					super(millisInFuture, countDownInterval);
				}
				
				public MyCount(long millisInFuture, long countDownInterval,int position) {
					super(millisInFuture, countDownInterval);
					this.position = position;
				}
				@Override
				public void onFinish() {
					// Reloads the first tab, the latest deals, so items whose start time has
					// passed appear with their new state.
					if (flag) {
						ListViewLayout listView = dataView.getSubView(0);
						if (null != listView) {
							onLoadMore(listView, true);
						}
						flag = false;
					}
				}

				@Override
				public void onTick(long millisUntilFinished) {
					Log.d("wuxi", "millisUntilFinished = "+ millisUntilFinished/1000);
					// Total minutes and leftover seconds give mm:ss; 125000 ms gives min 2 and
					// second 125 - 120 = 5, shown as "02:05".
					long min = millisUntilFinished/ (1000*60);
					long day = millisUntilFinished/ 86400000;
					long hour = millisUntilFinished / 3600000;// 总共多少小时
					long minutes = millisUntilFinished / 60000 - (24 * day * 60) - hour * 60;
					long second = millisUntilFinished / 1000 - (24 * day * 60 * 60) - (hour * 60 * 60) - (minutes * 60);
					Log.d("wuxi", "second = "+ second);
					
					DecimalFormat df = new DecimalFormat("00");
					map.get(position).setText(df.format(min)+":"+df.format(second));
					
				}
			}
		}
	}
	
	/**
	 * Describes the time left before a start time given in milliseconds. setData calls it only for
	 * spans of an hour or more, where 5 hours gives "5小时" and 50 hours gives 50 / 24 = 2, "2天".
	 */
	private String getTime(long time){
		
		String s = "";
		long cur_time = System.currentTimeMillis();
		
		long del_time = time - cur_time;
		long min = del_time/ 1000 / 60; //总共多少分钟
		if (min < 60) {
			long minutes = del_time % 86400 % 3600 % 60;
			
			s = min+":"+minutes;
		}else {
			long h = min / 60;
			if (h < 24) {
				s = h+"小时";
			}else {
				long day = h / 24;
				s = day+"天";
			}
		}
		return s;
	}
}
