/*
 * Shows a tabbed list of coupons for one module. loadTab fetches the columns and setTabDate turns
 * each column into a tab of a MyCouponrDataList. Each tab's list then calls onLoadMore, which
 * pages coupons by offset and count. On a refresh of an empty list, onLoadMore first shows a copy
 * cached in fdb. The flags dataIsInView and canResume are set once a content response arrives;
 * they decide whether onStart reloads the tabs and whether onResume refreshes a list that already
 * has items.
 */
package com.zenbefen.android.main.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.zenbefen.android.main.bean.CouponBean;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.MyOrderColumnBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.BaseDataList;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.viewstyle.MyCouponrDataList;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 优惠券列表
 */

public class MyCouponListFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent{
	/**
	 * Page size sent as count with each content request; a page with fewer items than this turns
	 * off pull-to-load.
	 */
	public static final int DETAULT_COUNT = 10;
	private BaseDataList dataView;
	private ModuleData moduleData;
	private WeatherView weather;
	/**
	 * Menu id added in initActionBar and matched in onMenuClick, where it forwards to rightClick.
	 */
	private final int MENU_INFO = 1;
	/**
	 * Stays false until a content request succeeds; while false, every onStart schedules loadTab
	 * again.
	 */
	private boolean dataIsInView = false;

	private ArrayList<MyOrderColumnBean> columnlist = new ArrayList<MyOrderColumnBean>();

	/**
	 * Never changed in this class, so back() always goes on to check the template name.
	 */
	private boolean isCanScrollToRight = true;

	/**
	 * Lets startRefresh refresh a list that already holds items; set in the same finally block as
	 * dataIsInView.
	 */
	private boolean canResume = false;

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);

		dataView = new MyCouponrDataList(mContext, true);
		dataView.setDataLoadListener(this);
		dataView.enableTabBar(true);
		// List background, underline color and tab text colors all come from moduleData, so it
		// must be assigned before this view is built.
		dataView.getView().setBackgroundColor(moduleData.getListBackground());
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		ImageView cursor_underline = (ImageView) dataView.getTagLayout().getCursorView().findViewById(R.id.cursor_underline);
		cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(moduleData));
		// Clearing the drawable leaves the underline as a plain block of the module's underline
		// color.
		cursor_underline.setImageDrawable(null);
		dataView.getTagLayout().setTabStateList(ConfigureUtils.getTabTextColor(moduleData));
		mContentView.addView(dataView.getView(), 0);
		setListeners();
		return mContentView;
	}

	/**
	 * 加载分类
	 * */
	private void loadTab() {
		// The column URL comes from the module's config section named "moduleapi_" plus its sign,
		// with an empty default.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "column_url", "");
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				super.onSuccess(t, url);
				// An invalid response returns before clear, so existing tabs and the loading
				// layout stay as they were.
				if (!ValidateHelper.isValidData(mActivity, t)) {
					return;
				}
				columnlist.clear();
				try {
					// If parsing throws after the clear, columnlist stays empty and setTabDate is
					// skipped, so the request layout is not hidden.
					columnlist.addAll(JsonUtil.getMyOrderColumn(t));
					setTabDate();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});

	}

	public void setTabDate() {
		// With five or fewer columns the tag layout switches to show type 1; with six or more it
		// keeps its default.
		if (columnlist.size() <= 5) {
			dataView.getTagLayout().setShowType(1);
		}
		List<TabData> datas = new ArrayList<TabData>();
		for (MyOrderColumnBean bean : columnlist) {
			// The column id becomes the tab tag, which onLoadMore sends back as column_id.
			datas.add(new TabData(bean.getTitle(), bean.getId()));
		}

		dataView.setTabs(datas);
		dataView.show(false);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The "module" argument must be present: nearly every method here dereferences moduleData
		// without a null check.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void initActionBar() {
		// The navigation action view depends on the global template name; any template not listed
		// gets none.
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);

			}
		} else if ("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			// In the tabbed template, a module gets a back arrow when isMoreModule or isAppModule
			// holds or its sign is in mSecondModuleIds; otherwise a logo 35 dp wide times
			// navigate_magin_percent is shown.
			if (ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.mSecondModuleIds.contains(moduleData.getSign())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				ImageView img = new ImageView(mActivity);
				img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent, RelativeLayout.LayoutParams.MATCH_PARENT));
				img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setActionView(img);
			}
		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}
		// A value of "1" asks for the logo, yet app modules still get a text title; titles prefer
		// navBarTitle and fall back to name.
		if (moduleData.getShouldShowNavLogo().equals("1")) {
			if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(40) * ConfigureUtils.navigate_magin_percent, Util.toDip(40));
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(params);
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setTitleView(img);
			}
		} else {
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
		}
		// An empty module nav background falls back to the global navBarBackground.
		if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// Under MainTabActivity, more and app modules go home, then weather opens if enabled and
		// loaded, then second-level modules finish; under any other main activity it goes home.
		case -2:
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded()) {
					getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
				} else if (ConfigureUtils.mSecondModuleIds.contains(moduleData.getSign())) {
					getActivity().finish();
				}
			} else {
				((HomeEvent) getActivity()).toHome();
			}
			break;
		case MENU_INFO:
			((HomeEvent) getActivity()).rightClick();
			break;
		}

	}

	private void setListeners() {
		// Retry: tapping the failure layout reloads the tabs and shows the request layout in its
		// place.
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
		if (!dataIsInView) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			// The Handler is created on the thread calling onStart, so loadTab runs there 500 ms
			// later.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
						loadTab();
				}
			}, 500);
		}
		if (dataView != null) {
			// reinit runs on every start, whether or not tabs are reloaded.
			dataView.reinit();
		}
	}

	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		final DataListAdapter adapter = xListLayout.getAdapter();
		if (adapter == null) {
			return;
		}
		int offset = 0;
		// A refresh asks from offset 0; load-more asks from the current count, e.g. 20 items
		// loaded gives offset=20&count=10.
		if (!isRefresh)
			offset = adapter.getCount();
		TabData tab = xListLayout.getTab();
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "content_url", "") 
				+ "&" + "column_id=" + tab.getTag() +
				 "&" + "offset=" + offset + "&" + "count="+ DETAULT_COUNT;
		// The token is appended before the cache lookup, so cached pages are keyed per token as
		// well.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			url = url + "&access_token=" + Variable.SETTING_USER_TOKEN;
		}
		// The cached page is shown only when refreshing an empty list; the network request below
		// still runs and replaces it.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				ArrayList<CouponBean> couponItems = null;
				try {
					couponItems = JsonUtil.getMyCouponList(bean.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// If the cached data fails to parse, couponItems stays null and is passed to
				// appendData as it is.
				adapter.clearData();
				xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
				xListLayout.setRefreshTime(bean.getSave_time());
				adapter.appendData(couponItems);
				xListLayout.showData(false);
			}
		}
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				xListLayout.showFailure();
				ValidateHelper.showFailureError(mActivity, strMsg);
			}

			@Override
			public void onSuccess(String t, String url) {
				try {
					if (!ValidateHelper.isValidData(mActivity, t)) {
						if (isRefresh) {
							adapter.clearData();
							xListLayout.showData(true);
						}
						return;
					}
					if (isRefresh) {
						// Only refresh responses are cached, under the same URL used as the lookup
						// key above.
						Util.save(fdb, DBListBean.class, t, url);
					}
					ArrayList<CouponBean> couponItems = JsonUtil.getMyCouponList(t);
					// An empty page shows a toast only on load-more; on refresh the adapter is
					// cleared only when items arrive.
					if (couponItems.size() == 0) {
						if (!isRefresh)
							CustomToast.showToast(mContext, "没有更多数据");
						xListLayout.setPullLoadEnable(false);
					} else {
						if (isRefresh) {
							adapter.clearData();
							xListLayout.updateRefreshTime();
						}
						adapter.appendData(couponItems);
					}
					xListLayout.setRefreshTime(System.currentTimeMillis() + "");
					// For example, 7 items (below 10) disable further loading, while 10 items
					// leave it on.
					xListLayout.setPullLoadEnable(couponItems.size() < DETAULT_COUNT ? false : true);
				} catch (Exception e) {
					// parse errors are ignored; the list is shown as it is
				} finally {
					// The finally block also runs after the invalid-data return, so the flags are
					// set on any success callback but not in onFailure.
					canResume = true;
					dataIsInView = true;
					xListLayout.showData(true);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// A refresh is attempted only once the data view has a current tab layout.
		if (dataView.getCurrentListViewLayout() != null) {
			startRefresh();
		}
	}

	private void startRefresh() {
		// Refreshes when the current tab is empty or after the first response, showing the
		// progress bar and scrolling back to the top.
		if (((ListViewLayout) dataView.getCurrentListViewLayout()).getAdapter().getCount() == 0 || canResume) {
			((ListViewLayout) dataView.getCurrentListViewLayout()).getListView().showRefreshProgress((int) (60 * Variable.DESITY));
			((ListViewLayout) dataView.getCurrentListViewLayout()).onRefresh();
			((ListViewLayout) dataView.getCurrentListViewLayout()).getListView().setSelection(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataView != null) {
			// Releases the data view when the fragment is destroyed.
			dataView.destory();
		}
	}

	/**
	 * 返回按钮的实现
	 */
	@Override
	public void back() {
		// Drawer and magazine templates go home; the tabbed template goes home only for more
		// modules; other templates do nothing.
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

}
