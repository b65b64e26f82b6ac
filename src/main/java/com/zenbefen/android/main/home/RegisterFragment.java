/*
 * Shows a module's registration items as a paged list with two tabs ("全部" and "我的") and styles the
 * tab bar and action bar from the module's ModuleData. onCreateView reads the "module" argument,
 * getContentView builds and styles a RegisterDataList, and onStart posts loadTab, which installs
 * the tabs and shows the list. The list then calls back onLoadMore, which builds the request URL,
 * shows any cached response first, and fetches pages over HTTP through fh. onResume switches the
 * current sub-list between a login prompt and the data list depending on whether a user token is
 * set.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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
import com.zenbefen.android.main.bean.RegisterBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.zenbefen.android.main.viewstyle.RegisterDataList;
import com.zenbefen.android.main.viewstyle.RegisterItemView;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class RegisterFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {

	/**
	 * Set to true in the finally block of every successful HTTP callback; while false, onStart
	 * schedules loadTab again.
	 */
	private boolean dataIsInView = false;

	private RegisterDataList dataView;
	WeatherView weather;
	/**
	 * Adapts RegisterBean to the generic list slots: process fills the type slot and prize fills
	 * the brief slot. Each getter casts, so every item handed to the mapping must be a
	 * RegisterBean.
	 */
	private ViewDataMapping mapping = new ViewDataMapping() {
		@Override
		public String getTitle(Object data) {
			return ((RegisterBean) data).getTitle();
		}

		@Override
		public String getOutlink(Object data) {
			return ((RegisterBean) data).getUrl();
		}

		@Override
		public String getLogo(Object data) {
			return ((RegisterBean) data).getIndexpic();
		}

		@Override
		public String getType(Object data) {
			return ((RegisterBean) data).getProcess();
		}

		@Override
		public String getBrief(Object data) {
			return ((RegisterBean) data).getPrize();
		}
	};

	/**
	 * Id of the right-hand menu item; onMenuClick forwards it to the activity's rightClick.
	 */
	private final int MENU_INFO = 1;

	@Override
	public void back() {
		// Navigates home only when the list reports no left view. Under the tabbed template this
		// also needs the module to be a "more" module, and other templates do nothing.
		if (dataView.isNonLeftView()) {
			if ("drawer".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("magazine".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("tabbed".equals(ConfigureUtils.temp_name)
					&& ConfigureUtils.isMoreModule(modualData.getModule_id())) {
				((HomeEvent) getActivity()).toHome();
			}
		}
	}

	/**
	 * Comes from the "module" argument in onCreateView and is dereferenced without null checks by
	 * nearly every method below.
	 */
	private ModuleData modualData;

	@Override
	protected View getContentView(LayoutInflater inflater) {
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(
				R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		mRequestLayout = (LinearLayout) mContentView
				.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView
				.findViewById(R.id.loading_failure_layout);
		// The open-column flag drives both the tab bar and the spacer view below, so a module
		// without columns shows a single list with no tab strip.
		dataView = new RegisterDataList(mContext, modualData.isOpenColumn());
		dataView.setMapping(mapping, fdb);
		dataView.setModuleData(modualData);
		dataView.setDataLoadListener(this);
		dataView.getTagLayout().setShowType(1);
		dataView.enableTabBar(modualData.isOpenColumn());
		if (!modualData.isOpenColumn())
			mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		ImageView cursor_underline = (ImageView) dataView.getTagLayout()
				.getCursorView().findViewById(R.id.cursor_underline);
		cursor_underline.setBackgroundColor(ConfigureUtils
				.getUnderLineColor(modualData));
		cursor_underline.setImageDrawable(null);
		RelativeLayout.LayoutParams cursor_paramgs = (RelativeLayout.LayoutParams) cursor_underline
				.getLayoutParams();
		cursor_paramgs.height = Util.dip2px(mContext,
				modualData.getColumnUnderLineHeight());
		cursor_underline.setLayoutParams(cursor_paramgs);
		dataView.getTagLayout().setBackgroundColor(
				Color.parseColor(modualData.getColumnBackgroundColor()));
		// Alpha is configured as a fraction and scaled to 0–255; for example 0.5 × 255 = 127.5,
		// which the int cast truncates to 127.
		dataView.getTagLayout()
				.getBackground()
				.setAlpha(
						(int) (modualData.getColumnBackgroundColorAlpha() * 255f));
		dataView.getTagLayout()
				.getCursorView()
				.setBackgroundColor(
						Color.parseColor(modualData
								.getColumnCheckedBackgroundColor()));
		dataView.getTagLayout()
				.getCursorView()
				.getBackground()
				.setAlpha(
						(int) (modualData
								.getColumnCheckedBackgroundColorAlpha() * 255f));
		// 栏目字号
		dataView.getTagLayout().setTextSize(modualData.getColumnFontSize());
		dataView.getTagLayout().setTabStateList(
				ConfigureUtils.getTabTextColor(modualData));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataView.getTagLayout()
				.getLayoutParams();
		// The configured column height goes through Util.toDip before it is used as a pixel layout
		// height.
		params.height = Util.toDip(modualData.getColumnHeight());
		dataView.getTagLayout().setLayoutParams(params);
		// Inserting at index 0 makes the list the first child drawn, so the request and failure
		// layouts from the inflated layout sit above it.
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
		// Read before delegating to the base class, because getContentView and initActionBar both
		// use modualData.
		modualData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initActionBar() {
		// The template name selects the left action view and the right menu; templates not matched
		// here get neither from this block.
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
			if (ConfigureUtils.isMoreModule(modualData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				// 根据是否有个人中心显示不同的菜单图标
				if (ConfigureUtils.isHasUserCenter()) {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_info_selector);
				} else {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_settingselector);
				}
				if (ConfigureUtils.isAppModule(modualData.getModule_id())) {
					actionBar.setActionView(R.drawable.back_selector);
				} else {
					ImageView img = new ImageView(mActivity);
					// The logo width is 35 dip scaled by navigate_magin_percent, and its height
					// fills the action bar.
					img.setLayoutParams(new RelativeLayout.LayoutParams(
							Util.toDip(35)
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

		// When the flag is "1", app modules still get a text title while other modules show the
		// logo image. Any other value always gets a text title, with the module name as the second
		// candidate.
		if (modualData.getShouldShowNavLogo().equals("1")) {
			// 显示导航条logo
			if (ConfigureUtils.isAppModule(modualData.getModule_id())) {
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(
						modualData.getNavBarTitle(), modualData.getName()));
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(40)
						* ConfigureUtils.navigate_magin_percent,
						Util.toDip(40));
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(params);
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setTitleView(img);
			}
		} else {
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(
					modualData.getNavBarTitle(), modualData.getName()));
		}
		// An empty per-module background falls back to the global navigation bar colour.
		if (TextUtils.isEmpty(modualData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {
			actionBar.setBackgroundColor(ConfigureUtils
					.parseColor(modualData.getNavBarBackground()));
		}

		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// For id -2 under MainTabActivity, more and app modules go home and other modules open
		// WeatherActivity, but only when weather is both enabled and available. Under any other
		// main activity it goes home.
		case -2:
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(modualData.getModule_id())
						|| ConfigureUtils.isAppModule(modualData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else {
					if (ConfigureUtils.showWeather
							&& ConfigureUtils.isHasWeather()) {
						// 有天气预报时，点击左边图标打开天气预报界面
						Intent weatherIntent = new Intent(
								getActivity(),
								WeatherActivity.class);
						getActivity().startActivity(weatherIntent);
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

	private void setListener() {
		// Tapping the failure view retries: it reinstalls the tabs and then shows the request
		// layout in place of the failure layout.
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
		// Until the first response has arrived, each start schedules loadTab 500 ms later on the
		// main thread.
		if (!dataIsInView) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadTab();
				}
			}, 500);
		}
		// reinit runs on every start, whether or not data is already shown.
		if (dataView != null)
			dataView.reinit();
	}

	@Override
	public void onResume() {
		// With a token, a visible login prompt means the user has just logged in. The posted task
		// hides the prompt, installs a fresh adapter of RegisterItemView rows, disables
		// pull-to-load and starts a refresh through onLoadMore.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			final ListViewLayout listView = dataView.getSubView();
			if (listView != null) {
				final LinearLayout loginLayout = listView.getLoginLayout();
				if (loginLayout != null
						&& loginLayout.getVisibility() == View.VISIBLE) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							loginLayout.setVisibility(View.GONE);
							listView.setAdapter(new DataListAdapter(
									new DataListAdapter.ItemViewCallBack() {

										@Override
										public ItemView getItemView() {
											RegisterItemView itemView = new RegisterItemView(
													mContext, 1);
											itemView.init(mapping,
													ImageOption.def_50, loader,
													new AnimateFirstDisplayListener(),
													fdb, modualData);
											return itemView;
										}
									}));
							listView.setEmptyText("无相关数据");
							listView.getListView().setPullLoadEnable(false);
							onLoadMore(listView, true);
						}
					});

				}
			}
		} else {
			// Without a token, a hidden prompt means the list is showing. It is hidden and
			// replaced by a login prompt whose button opens LoginActivity.
			ListViewLayout listView = dataView.getSubView();
			if (listView != null) {
				final LinearLayout loginLayout = listView.getLoginLayout();
				if (loginLayout != null
						&& loginLayout.getVisibility() == View.GONE) {
					listView.getListView().setVisibility(View.GONE);
					listView.showLoginLayout(new ListViewLayout.ILogin() {

						@Override
						public void goLogin() {
							mContext.startActivity(new Intent(mContext,
									LoginActivity.class));
						}
					});
				}
			}
		}
		super.onResume();
	}

	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		final DataListAdapter adapter = xListLayout.getAdapter();
		Log.d("app_factory", "adapter = " + adapter);
		if (adapter != null) {
			// A refresh restarts at offset 0, while load-more continues after the rows already
			// held; with 20 rows loaded, the next request uses offset 20.
			int offset = isRefresh ? 0 : adapter.getCount();
			TabData tab = xListLayout.getTab();
			String url;
			// With columns closed or on the "全部" tab, the "list" action is used. Any other tab
			// uses "feedback_list" plus the user's access token, and every request asks for 20
			// items.
			if (!modualData.isOpenColumn()) {
				url = ConfigureUtils.getModuleDataUrl("moduleapi_"
						+ modualData.getSign(), "list", "");
				url += "&count=" + 20;
			} else {
				if ("全部".equals(tab.getTitle())) {
					url = ConfigureUtils.getModuleDataUrl("moduleapi_"
							+ modualData.getSign(), "list", "");
					url += "&count=" + 20;
				} else {
					url = ConfigureUtils.getModuleDataUrl("moduleapi_"
							+ modualData.getSign(), "feedback_list", "");
					url += "&access_token=" + Variable.SETTING_USER_TOKEN;
					url += "&count=" + 20;
					// The token is stripped from the URL before it is logged.
					Log.d("app_factory", "url = " + url.replace(
							"&access_token=" + Variable.SETTING_USER_TOKEN, ""));

				}
			}
			url += "&offset=" + offset;
			if (isRefresh) {
				// On a refresh of an empty list, a response cached under this exact URL is parsed
				// and shown at once, and the network result then replaces it.
				if (xListLayout.getAdapter().isEmpty()) {
					// db
					DBListBean bean = (DBListBean) Util.find(fdb,
							DBListBean.class, url);
					if (bean != null) {
						final ArrayList<RegisterBean> newItems = (ArrayList<RegisterBean>) JsonUtil
								.getRegisterData(bean.getData());
						adapter.clearData();
						xListLayout
								.showRefreshProgress((int) (60 * Variable.DESITY));
						xListLayout.setRefreshTime(bean.getSave_time());
						adapter.appendData(newItems);
						xListLayout.showData(false);
					}
				}
			}
			// Local lists skip the network, so only the cached data above can appear.
			if (!xListLayout.isLocal()) {
				fh.get(url, new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, String strMsg,
							String url) {
						xListLayout.showFailure();
						ValidateHelper.showFailureError(mActivity, strMsg);
					}

					@Override
					public void onSuccess(String t, String url) {
						try {
							// When the response is invalid, a refresh clears the list and
							// load-more is switched off either way.
							if (!ValidateHelper
									.isHogeValidData(mActivity, t)) {
								if (isRefresh)
									adapter.clearData();
								xListLayout.setPullLoadEnable(false);
								return;
							}
							if (isRefresh) {
								// Only refresh responses are saved, keyed by the same offset-0 URL
								// that the cache lookup above uses.
								Util.save(fdb, DBListBean.class, t, url);
							}
							final ArrayList<RegisterBean> newItems = (ArrayList<RegisterBean>) JsonUtil
									.getRegisterData(t);
							// An empty page on load-more triggers a "no more data" toast. An empty
							// page on refresh leaves the current rows, such as cached ones, in
							// place.
							if (newItems.size() == 0) {
								if (!isRefresh) {
									CustomToast.showToast(mContext,
											"没有更多数据");
								}
							} else {
								if (isRefresh) {
									adapter.clearData();
									xListLayout.updateRefreshTime();
								}
								adapter.appendData(newItems);
							}
							// Load-more stays enabled only after a full page: 20 items enables it
							// and 13 disables it.
							xListLayout
									.setPullLoadEnable(newItems.size() >= 20);

						} catch (Exception e) {

						} finally {
							// The flag and showData run even if parsing throws, so the list leaves
							// its loading state and onStart stops rescheduling.
							dataIsInView = true;
							xListLayout.showData(true);
						}
					}
				});
			}
		}
	}

	/**
	 * Both tabs use id "0", so onLoadMore tells them apart only by title. The request and failure
	 * layouts are hidden once the tabs are installed.
	 */
	public void loadTab() {
		List<TabData> datas = new ArrayList<TabData>();
		datas.add(new TabData("全部", "0"));
		datas.add(new TabData("我的", "0"));
		dataView.setTabs(datas);
		dataView.show(false);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// dataView is created in getContentView, so it can be null here if no view was ever built.
		if (dataView != null)
			dataView.destory();
	}
}
