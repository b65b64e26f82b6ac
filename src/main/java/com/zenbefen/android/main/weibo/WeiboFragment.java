/*
 * Shows a module's weibo lists, optionally split into column tabs, inside a view pager.
 * onCreateView reads the ModuleData argument, then the base class builds the content through
 * getContentView, which sets up the list container and runs loadTab 200 ms later. loadTab draws
 * tabs from a cached copy of the group list when one exists, then always fetches the same URL,
 * saves the response and redraws. The menu button flips the pager with a RotateAnimation, and its
 * progress callback switches every WeiboListView's style once. It then reloads the page at the
 * static position through a handler.
 */
package com.zenbefen.android.main.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.RotateAnimation;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.BaseDataList;
import com.zenbefen.android.main.viewstyle.WeiboDataList;
import com.zenbefen.android.main.weather.WeatherView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.obdelin.pager.MyViewPager;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class WeiboFragment extends BaseSimpleFragment implements RotateAnimation.InterpolatedTimeListener,ModuleBackEvent {
	/**
	 * options and listener are set in onCreate and held statically, so anything reading them
	 * before the first onCreate sees null.
	 */
	public static PauseOnScrollListener listener;
	public static DisplayImageOptions options;
	/**
	 * Index into weiboViews of the list that is reloaded after a style flip; it must stay below
	 * weiboViews.size() or the handler throws.
	 */
	public static int position=0;

	private BaseDataList dataView;
	private MyViewPager myViewPager;
	private ModuleData moduleData;
	private List<TagBean> tag_list = new ArrayList<TagBean>();

	WeatherView weather;
	private boolean isDefaultStyle = true;
	private boolean enableRefresh = true;
	/**
	 * Replaced by the WeiboDataList's own list each time loadTab renders tabs, so it is empty
	 * until the first render.
	 */
	private List<WeiboListView> weiboViews = new ArrayList<WeiboListView>();
	/**
	 * arg1 carries the list index; the handler runs on the thread that created the fragment.
	 */
	private Handler mLoadDataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			WeiboListView weiboListView = weiboViews.get(msg.arg1);
			weiboListView.loadDataFromDB();
		}
	};
	/**
	 * Same id is used to add and remove the switch icon and to route clicks in onMenuClick.
	 */
	private final int MENU_INFO = 1;

	public WeiboFragment(){

	}

	/**
	 * The sign argument is not kept; module settings come only from the "module" argument.
	 */
	public WeiboFragment(String sign){

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = ImageOption.def_50;
		// Universal Image Loader's listener with pauseOnScroll false and pauseOnFling true, so
		// image loading pauses only while a list is flung.
		listener = new PauseOnScrollListener(loader, false, true);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);

		// Reads moduleData, which onCreateView assigns before calling super, so this runs after
		// that assignment.
		dataView = new WeiboDataList(mContext,moduleData.isOpenColumn(),getActivity());
		dataView.enableTabBar(moduleData.isOpenColumn());
		dataView.getView().setBackgroundColor(moduleData.getListBackground());
		// Without columns there is no tab bar, so the space reserved for it is removed.
		if(!moduleData.isOpenColumn()){
			mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		}
		ImageView cursor_underline = (ImageView) dataView.getTagLayout().getCursorView().findViewById(R.id.cursor_underline);
		cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(moduleData));
		// Clearing the drawable leaves only the background colour showing as the tab underline.
		cursor_underline.setImageDrawable(null);

		if(moduleData.isOpenColumn()){
			actionBar.addMenu(MENU_INFO, R.drawable.weibo_switch_list_selector);
		}
		dataView.getTagLayout().setTabStateList(ConfigureUtils.getTabTextColor(moduleData));
		mContentView.addView(dataView.getView(), 0);
		myViewPager = ((SimplePagerView)dataView.getView()).getViewPager();
		setListener();
		// loadTab is deferred 200 ms on the main looper, after this view has been returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadTab();
			}
		},200);
		return mContentView;
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must come before super.onCreateView, because getContentView and initActionBar both read
		// moduleData.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initActionBar() {
		// The template name decides the left action view and whether the switch icon is shown.
		if("drawer".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if(moduleData.isOpenColumn()){
				if(isDefaultStyle){
					actionBar.addMenu(MENU_INFO, R.drawable.weibo_switch_list_selector);
				}else{
					actionBar.addMenu(MENU_INFO, R.drawable.weibo_switch_user_selector);
				}
			}
		}else if("magazine".equals(ConfigureUtils.temp_name)||"aihangzhou".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.back_selector);
		}else if("tabbed".equals(ConfigureUtils.temp_name)){
			if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
				actionBar.setActionView(R.drawable.back_selector);
			}else{
				if(moduleData.isOpenColumn()){
					if(isDefaultStyle){
						actionBar.removeMenu(MENU_INFO);
						actionBar.addMenu(MENU_INFO, R.drawable.weibo_switch_list_selector);
					}else{
						actionBar.removeMenu(MENU_INFO);
						actionBar.addMenu(MENU_INFO, R.drawable.weibo_switch_user_selector);
					}
				}
				ImageView img = new ImageView(mActivity);
				// Width is 35 dip scaled by navigate_magin_percent; height fills the bar.
				img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent , RelativeLayout.LayoutParams.MATCH_PARENT));
				img.setPadding(0, Util.toDip(80), 0, Util.toDip(50));
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setActionView(img);
			}
		}else if("wifisz".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.back_selector);
		}
		actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
		if(TextUtils.isEmpty(moduleData.getNavBarBackground())){
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		}else{
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}
		// Alpha applies to the whole background drawable, whichever colour was chosen above.
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
	}

	private void setListener(){
		// Tapping the failure layout retries loadTab and shows the loading layout again.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTab();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
	}

	public void loadTab(){
		// Without columns there is nothing to fetch: the lists show directly and both overlays are
		// hidden.
		if(!moduleData.isOpenColumn()){
			dataView.show(false);
			mRequestLayout.setVisibility(View.GONE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			return;
		}
		// One URL serves as the cache key and the request address, so the cached row always
		// mirrors the last valid response.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "weibo_group", moduleData.getModule_id());
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);

		if(bean != null){
			try {
				tag_list = JsonUtil.getTagBeanList(bean.getData());
				// An empty group list becomes one default tag holding the module's column id, and
				// columns are switched off. Later loadTab calls then take the early return above.
				if(tag_list.size() == 0){
					TagBean def = new TagBean();
					def.setId(moduleData.getColumn_id());
					moduleData.setOpenColumn(false);
					dataView.enableTabBar(false);
					tag_list.add(def);
				}
				if (moduleData.isOpenColumn()&& tag_list.size() > 0) {
					List<TabData> datas = new ArrayList<TabData>();
					for (int i = 0; i < tag_list.size(); i++) {
						datas.add(new TabData(tag_list.get(i).getName(),
								tag_list.get(i)));
					}
					dataView.setTabs(datas);
				}
				// The cached path passes true to show and the network path passes false.
				dataView.show(true);
				// Any parse error is swallowed; the finally block still hides both overlays.
				weiboViews = ((WeiboDataList)dataView).weiboViews;
			} catch (Exception e) {
			} finally {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		}
		// The fetch runs even after a cache hit, so the tabs are drawn a second time from fresh
		// data.
		fh.get(url, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t, String url) {
				try {
					// An invalid response returns early, but the finally block still hides the
					// overlays and the cached tabs stay.
					if(!ValidateHelper.isHogeValidData(mActivity, t)){
						return;
					}
					Util.save(fdb, DBListBean.class, t, url);
					tag_list = JsonUtil.getTagBeanList(t);
					if(tag_list.size() == 0){
						TagBean def = new TagBean();
						def.setId(moduleData.getColumn_id());
						moduleData.setOpenColumn(false);
						dataView.enableTabBar(false);
						tag_list.add(def);
					}
					// Unlike the cached path, no size check is needed here, because the empty case
					// above either adds a tag or turns columns off.
					if (moduleData.isOpenColumn()) {
						List<TabData> datas = new ArrayList<TabData>();
						for (int i = 0; i < tag_list.size(); i++) {
							datas.add(new TabData(tag_list.get(i).getName(),
									tag_list.get(i)));
						}
						dataView.setTabs(datas);
					}
					dataView.show(false);
					weiboViews = ((WeiboDataList)dataView).weiboViews;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(mActivity, strMsg);
				mRequestLayout.setVisibility(View.GONE);
				// The retry layout appears only when no tags were loaded. Otherwise the tabs from
				// the cache are shown again.
				if (tag_list == null || tag_list.size() == 0) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}else{
					dataView.show(false);
				}
			}
		});
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case MENU_INFO:
			// Re-arms interpolatedTime so the style switch happens once per flip.
			enableRefresh = true;
			// The rotation pivots on the pager's centre, for example (240, 400) for a 480 × 800
			// pager.
			float cx = myViewPager.getWidth() / 2.0f;
			float cy = myViewPager.getHeight() / 2.0f;
			RotateAnimation animation = new RotateAnimation(cx, cy, true);
			animation.setInterpolatedTimeListener(this);
			animation.setFillAfter(true);
			// Toggles isDefaultStyle and swaps the menu icon. The lists change style only later,
			// in interpolatedTime.
			if(isDefaultStyle){
				actionBar.removeMenu(MENU_INFO);
				actionBar.addMenu(MENU_INFO, R.drawable.weibo_switch_list_selector);
				isDefaultStyle = false;
			}else{
				isDefaultStyle = true;
				actionBar.removeMenu(MENU_INFO);
				actionBar.addMenu(MENU_INFO, R.drawable.weibo_switch_user_selector);
			}
			myViewPager.startAnimation(animation);
			break;
		case -2:
			// In the tabbed main activity, a more-list module returns home, and other modules open
			// the weather screen when weather is enabled and available. Any other main activity
			// goes home.
			if(ConfigureUtils.getMainActivity().equals(MainTabActivity.class)){
				if(ConfigureUtils.isMoreModule( moduleData.getModule_id())){
					((HomeEvent) getActivity()).toHome();
				}else{
					if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather()) {
						getActivity().startActivity(new Intent(getActivity(),WeatherActivity.class));
					}
				}
			}else{
				((HomeEvent) getActivity()).toHome();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void interpolatedTime(float interpolatedTime) {
		// Switch the list style once, halfway through the flip animation
		if(enableRefresh && interpolatedTime > 0.5f){
			// Every created list switches, not just the visible one, so all pages match after the
			// flip.
			for(WeiboListView weiboListView:weiboViews){
				weiboListView.switchWeiboStyle(isDefaultStyle);
			}
			// Only the list at position reloads from the database, 300 ms later, through
			// mLoadDataHandler.
			Message msg = new Message();
			msg.arg1 = position;
			mLoadDataHandler.sendMessageDelayed(msg, 300);
			// Later animation frames above 0.5 do nothing until onMenuClick re-arms the flag.
			enableRefresh = false;
		}
	}

	@Override
	public void back() {
		// Acts only when the data view reports no left view. drawer and magazine go home; tabbed
		// goes home only for more-list modules; other templates do nothing.
		if(dataView.isNonLeftView()){
			if("drawer".equals(ConfigureUtils.temp_name)){
				((HomeEvent) getActivity()).toHome();
			}else if("magazine".equals(ConfigureUtils.temp_name)){
				((HomeEvent) getActivity()).toHome();
			}else if("tabbed".equals(ConfigureUtils.temp_name)){
				if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
					((HomeEvent) getActivity()).toHome();
				}
			}
		}
	}

}
