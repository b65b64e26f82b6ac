/*
 * Shows the user's orders as tabbed lists: a column request builds the tabs, then each tab pages
 * its orders from a content URL. getContentView builds a MyOrderDataList and registers this
 * fragment as its DataLoadListener. onStart waits 500 ms and then calls loadTab; on success,
 * setTabDate turns columnlist into tabs. Each list's onLoadMore fetches one page by column_id,
 * offset and count, and stores the first page in the local database as a cache. Once a content
 * reply has been handled, dataIsInView and canResume flip to true. From then on, onStart no longer
 * reloads tabs and onResume forces a refresh.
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
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.MyOrderColumnBean;
import com.zenbefen.android.main.bean.OrderBean;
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
import com.zenbefen.android.main.viewstyle.MyOrderDataList;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class MyOrderListFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {
    /**
     * Page size, sent as the count parameter and used to decide whether a further page may exist.
     */
    public static final int DETAULT_COUNT = 10;
	private final int MENU_INFO = 1;
	private ModuleData moduleData;
	private BaseDataList dataView;
	/**
	 * Becomes true in the finally block of a successful content reply; until then onStart
	 * schedules loadTab on every start.
	 */
	private boolean dataIsInView = false;
    private ArrayList<MyOrderColumnBean> columnlist = new ArrayList<MyOrderColumnBean>();
    private boolean isCanScrollToRight = true;
    private WeatherView weather;
    /**
     * After the first handled content reply, startRefresh refreshes the current list even when it
     * already has rows.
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
		// Loading and failure overlays; loadTab, setTabDate and the retry listener switch between
		// them.
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
					
		dataView = new MyOrderDataList(mContext,true);
		dataView.getTagLayout().setShowType(1);
		dataView.setDataLoadListener(this);
		dataView.enableTabBar(true);
		// moduleData must already be set here; onCreateView assigns it from the arguments before
		// delegating to super.
		dataView.getView().setBackgroundColor(moduleData.getListBackground());

		mContentView.findViewById(R.id.space).setVisibility(View.GONE);

		ImageView cursor_underline = (ImageView) dataView.getTagLayout().getCursorView().findViewById(R.id.cursor_underline);
		cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(moduleData));
     
        // The cursor underline is drawn only through its background colour, so any image is
        // cleared.
        cursor_underline.setImageDrawable(null);
		dataView.getTagLayout().setTabStateList(ConfigureUtils.getTabTextColor(moduleData));
		// Adding at index 0 puts the list first among the RelativeLayout children, so the loading
		// and failure overlays draw above it.
		mContentView.addView(dataView.getView(), 0);
        setListeners();
		return mContentView;
	}


    private void loadTab() {
        // The column URL is looked up under "moduleapi_" plus the module sign, with an empty
        // default.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "column_url", "");
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                super.onSuccess(t, url);
                // Invalid data leaves the overlays as they are and creates no tabs.
                if (ValidateHelper.isValidData(mActivity, t)) {
                    columnlist.clear();
                    // If parsing throws, nothing is added after the clear and setTabDate is
                    // skipped.
                    try {
                        columnlist.addAll(JsonUtil.getMyOrderColumn(t));
                        setTabDate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                // A failure swaps the loading overlay for the failure overlay; tapping it retries
                // through setListeners.
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setTabDate() {
        // Five or fewer columns use show type 1; longer lists keep the type already set.
        if (columnlist.size() <= 5) {
            dataView.getTagLayout().setShowType(1);
        }

        List<TabData> datas = new ArrayList<TabData>();
        for (MyOrderColumnBean bean : columnlist) {
            // The column title becomes the tab label, and its id becomes the tag that onLoadMore
            // sends as column_id.
            datas.add(new TabData(bean.getTitle(), bean.getId()));
        }
        dataView.setTabs(datas);
        dataView.show(false);

        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The "module" argument must hold a serialized ModuleData; getArguments() returning null
		// would throw here.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void initActionBar() {
		// temp_name selects the navigation style; the drawer style adds a right menu, an info icon
		// with a user centre and a settings icon otherwise.
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
			}
			else{
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			// In the tabbed style, "more" modules, second-level modules and app modules get a back
			// button; other modules show the logo as the action view.
			if (ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.mSecondModuleIds.contains(moduleData.getSign())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					actionBar.setActionView(R.drawable.back_selector);
				} else {
					ImageView img = new ImageView(mActivity);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.toDip(35)*ConfigureUtils.navigate_magin_percent, RelativeLayout.LayoutParams.MATCH_PARENT);
					img.setLayoutParams(params);
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			}
		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}
		// "1" asks for the logo, but app modules still get a text title.
		if (moduleData.getShouldShowNavLogo().equals("1")) {
			if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(40)*ConfigureUtils.navigate_magin_percent,Util.toDip(40));
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(params);
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setTitleView(img);
			}
		} else {
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
		}
		// An empty per-module colour falls back to the global navigation bar colour.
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
		case MENU_INFO:// 右方按钮
			((HomeEvent) getActivity()).rightClick();
			break;
		// In MainTabActivity, "more" and app modules go home. Otherwise a loaded weather view
		// opens WeatherActivity, or a second-level module finishes the activity; any other case
		// does nothing.
		case -2:// 返回
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else {
					// 天气跳转
					if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded()) {
						getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
					}else if (ConfigureUtils.mSecondModuleIds.contains(moduleData.getSign())) {
						getActivity().finish();
					} 
				}
			}else {
				((HomeEvent) getActivity()).toHome();
			}
			break;
		default:
			break;
		}
	}

    private void setListeners(){
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying reloads the tabs and restores the loading overlay in place of the
                // failure overlay.
                loadTab();
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        });
    }

	@Override
	public void onStart() {
		super.onStart();
		// Tabs are loaded only until some content reply has been handled; the 500 ms delay is
		// posted on a Handler bound to the calling thread's looper.
		if (!dataIsInView) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				public void run() {
                    loadTab();
				}
			}, 500);
		}
        if (dataView != null) {
			dataView.reinit();
		}
	}

	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		final DataListAdapter adapter = xListLayout.getAdapter();
		if (adapter == null) {
			return;
		}
		// A refresh starts at offset 0, and load-more continues from the current row count. For
		// example, with 20 rows shown the request sends offset=20&count=10.
		int offset = isRefresh ? 0 : adapter.getCount();
		TabData tab = xListLayout.getTab();
		String url;
        url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "content_url", "")
                + "&column_id=" + tab.getTag()
                + "&offset=" + offset
                + "&count=" + DETAULT_COUNT;

        // The token is added only when one is set; because the full URL is the cache key, cached
        // pages differ per column and per token.
        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {

            url += "&access_token=" + Variable.SETTING_USER_TOKEN;
        }
		
		if(isRefresh){
			if(adapter.getCount() == 0){
				// A cached first page is shown only when the list is empty, so rows appear before
				// the network reply arrives.
				DBListBean cache = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if(null != cache){
					ArrayList<OrderBean> datas= null;
                    try {
                        datas = JsonUtil.getMyOrderList(cache.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
					adapter.clearData();
					xListLayout.showRefreshProgress((int)(60 * Variable.DESITY));
					xListLayout.setRefreshTime(cache.getSave_time());
					adapter.appendData(datas);
					xListLayout.showData(false);
				}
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
					if (ValidateHelper.isValidData(mActivity, t)) {
						if(isRefresh){
							// Only refresh replies, the offset-0 pages, are written to the cache,
							// as the raw response text under the request URL.
							Util.save(fdb, DBListBean.class, t, url);
						}
						ArrayList<OrderBean> infos = JsonUtil.getMyOrderList(t);
						// An empty page disables pull-to-load; the "no more data" toast appears
						// only for load-more.
						if (infos.size() == 0) {
							if (!isRefresh) {
								CustomToast.showToast(mContext, "没有更多数据");
							}
							xListLayout.setPullLoadEnable(false);
						} else {
							if (isRefresh){
                                adapter.clearData();
                                xListLayout.updateRefreshTime();
                            }
							adapter.appendData(infos);
						}
						xListLayout.setRefreshTime(System.currentTimeMillis() + "");
						// Pull-to-load stays on only after a full page; for example, a reply of 7
						// rows turns it off.
						xListLayout.setPullLoadEnable(infos.size() >= DETAULT_COUNT);
					} else {
						// On refresh, a reply that fails validation empties the list.
						if (isRefresh) {
							adapter.clearData();
							xListLayout.showData(true);
						}
					}
				} catch (Exception e) {
					// parse errors are ignored; the list state is reset below
				} finally {
                    // The finally block runs after every success callback, including parse
                    // exceptions; the failure callback does not set these flags.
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
        // The current list layout is null until tabs have been set.
        if(dataView.getCurrentListViewLayout() != null) {
            startRefresh();
        }
    }

    private void startRefresh() {
        // A refresh runs when the current list is empty or a content reply has already been
        // handled. Since canResume is never reset to false, every later resume refreshes the list
        // and jumps to the top.
        if(((ListViewLayout) dataView.getCurrentListViewLayout()).getAdapter().getCount() == 0 || canResume){
            ((ListViewLayout) dataView.getCurrentListViewLayout()).getListView().showRefreshProgress((int)(60 * Variable.DESITY));
            ((ListViewLayout) dataView.getCurrentListViewLayout()).onRefresh();
            ((ListViewLayout) dataView.getCurrentListViewLayout()).getListView().setSelection(0);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataView != null) {
			dataView.destory();
		}
	}

	@Override
	public void back() {
		// Going back leads home for the drawer and magazine styles, and in the tabbed style only
		// for "more" modules.
		if (isCanScrollToRight) {// 判断当前view是否在最右边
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
