/*
 * Shows one module's on-demand video list, optionally split into column tabs, inside a fragment.
 * onCreateView reads the ModuleData argument, and getContentView, initActionBar and the callbacks
 * all read it. getContentView builds a Vod5DataList and styles its tab bar from that data. onStart
 * schedules loadTab, which fills tag_list and the tabs from the local cache and then the network.
 * The list then calls onLoadMore for each tab to page items, caching each refreshed page under its
 * URL. tag_list and dataIsInView are shared between these steps, and the retry button reruns
 * loadTab.
 */
package com.zenbefen.android.main.vod;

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
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.bean.VodBean;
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
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.zenbefen.android.main.viewstyle.Vod5DataList;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Registered with dataView as its DataLoadListener, so the list calls onLoadMore itself; the host
 * activity must implement HomeEvent because back and onMenuClick cast to it.
 */
public class VodFragment5 extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {

    /**
     * Null until onCreateView copies it from the "module" argument.
     */
    private ModuleData moduleData;

    /**
     * Set true in onLoadMore's finally block after any network page response, so later onStart
     * calls skip the delayed tab reload; nothing shown here sets it back to false.
     */
    private boolean dataIsInView = false;

    /**
     * Columns parsed from the "ccolumn" response, first from cache and then from the network;
     * getTagIds and the "NO" tab depend on it.
     */
    private ArrayList<TagBean> tag_list;

    WeatherView weather;

    /**
     * Created in getContentView; onStart and onDestroy null-check it because they can run without
     * it.
     */
    private BaseDataList dataView;


    /**
     * Every item handed to this mapping must be a VodBean, or the casts throw ClassCastException;
     * the row title comes from getName while the brief comes from getTitle.
     */
    private ViewDataMapping mapping = new ViewDataMapping() {

        @Override
        public String getLogo(Object data) {
            return ((VodBean) data).getIcon();
        }

        @Override
        public String getTitle(Object data) {
            return ((VodBean) data).getName();
        }

        @Override
        public String getBrief(Object data) {
            return ((VodBean) data).getTitle();
        }

        @Override
        public String getTime(Object data) {
            return ((VodBean) data).getContent_update_time();
        }

        @Override
        public String getAudioOnly(Object data) {
            return ((VodBean) data).getIs_audio();
        }

        @Override
        public String getId(Object data) {
            return ((VodBean) data).getId();
        }

        @Override
        public ModuleData getModuleData() {
            return moduleData;
        }

        @Override
        public String getKeyWords(Object data) {
            return ((VodBean) data).getKeywords();
        }
    };

    /**
     * Matches case 1 in onMenuClick, so the menu added here is routed to the activity's
     * rightClick.
     */
    private final int MENU_INFO = 1;

    public VodFragment5() {

    }

    /**
     * Joins every column id with commas, e.g. ids 3, 7, 9 build "3,7,9," and the trailing comma is
     * cut to give "3,7,9"; a null or empty list gives "".
     */
    public String getTagIds() {
        StringBuilder sb = new StringBuilder();
        if (tag_list != null) {
            for (int i = 0; i < tag_list.size(); i++) {
                sb.append(tag_list.get(i).getId() + ",");
            }
        }
        // The guard keeps deleteCharAt from running on an empty builder.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public void back() {
        // Acts only when isNonLeftView is true, and then only for the drawer or magazine template,
        // or for tabbed when the module is a "more" module; in every other case the press does
        // nothing here.
        if (dataView.isNonLeftView()) {
            if ("drawer".equals(ConfigureUtils.temp_name)) {
                ((HomeEvent) getActivity()).toHome();
            } else if ("magazine".equals(ConfigureUtils.temp_name)) {
                ((HomeEvent) getActivity()).toHome();
            } else if ("tabbed".equals(ConfigureUtils.temp_name) && ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
                ((HomeEvent) getActivity()).toHome();
            }
        }
    }


    @Override
    protected View getContentView(LayoutInflater inflater) {
        // Inflated with no parent, so the root layout's own size settings decide how it is laid
        // out.
        RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);


        // The open-column flag is passed here and again to enableTabBar, so a module without
        // columns gets no tab bar.
        dataView = new Vod5DataList(mContext, moduleData.isOpenColumn());

        // Gets the same fdb that onLoadMore and loadTab use for their cache reads and writes.
        dataView.setMapping(mapping, fdb);

        dataView.setDataLoadListener(this);

        dataView.enableTabBar(moduleData.isOpenColumn());

        dataView.getView().setBackgroundColor(moduleData.getListBackground());

        if (!moduleData.isOpenColumn()) {
            mContentView.findViewById(R.id.space).setVisibility(View.GONE);
        }

        // The underline is drawn from its background colour alone: the image is cleared and its
        // height converted from the module's dp value.
        ImageView cursor_underline = (ImageView) dataView.getTagLayout().getCursorView()
                .findViewById(R.id.cursor_underline);
        cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(moduleData));
        cursor_underline.setImageDrawable(null);
        RelativeLayout.LayoutParams cursor_paramgs = (RelativeLayout.LayoutParams) cursor_underline.getLayoutParams();
        cursor_paramgs.height = Util.dip2px(mContext, moduleData.getColumnUnderLineHeight());
        cursor_underline.setLayoutParams(cursor_paramgs);

        // Alpha fractions become 0–255 by truncation, e.g. 0.5 * 255 = 127.5 gives 127.
        dataView.getTagLayout().setBackgroundColor(Color.parseColor(moduleData.getColumnBackgroundColor()));
        dataView.getTagLayout().getBackground().setAlpha((int) (moduleData.getColumnBackgroundColorAlpha() * 255));

        dataView.getTagLayout().getCursorView().setBackgroundColor(Color.parseColor(moduleData.getColumnCheckedBackgroundColor()));
        dataView.getTagLayout().getCursorView().getBackground().setAlpha((int) (moduleData.getColumnCheckedBackgroundColorAlpha() * 255));

        dataView.getTagLayout().setTextSize(moduleData.getColumnFontSize());
        dataView.getTagLayout().setTabStateList(ConfigureUtils.getTabTextColor(moduleData));
        // The tag layout's parent must use LinearLayout params, or this cast fails.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataView.getTagLayout().getLayoutParams();
        params.height = Util.toDip(moduleData.getColumnHeight());
        dataView.getTagLayout().setLayoutParams(params);
        // Added at index 0 so the request and failure layouts, added later in the XML, draw on top
        // of the list.
        mContentView.addView(dataView.getView(), 0);
        setListener();

        return mContentView;
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before super.onCreateView, since the content view and action bar both read
        // moduleData.
        moduleData = (ModuleData) getArguments().getSerializable("module");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initActionBar() {
        // The template name picks the left action view and whether the info or settings menu
        // (MENU_INFO) is added.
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
            if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
                actionBar.setActionView(R.drawable.back_selector);
            } else {
                if (ConfigureUtils.isHasUserCenter()) {
                    actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
                } else {
                    actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
                }
                if(ConfigureUtils.isAppModule(moduleData.getModule_id())){
                    actionBar.setActionView(R.drawable.back_selector);
                }else{
                    // For a tabbed, non-app, non-more module a logo replaces the back button.
                    ImageView img = new ImageView(mActivity);
                    // The width scales 35 dp by navigate_magin_percent.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent, RelativeLayout.LayoutParams.MATCH_PARENT));
                    img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
                    img.setImageResource(R.drawable.daohanglogo);
                    actionBar.setActionView(img);
                }
            }
        } else if ("wifisz".equals(ConfigureUtils.temp_name)) {
            actionBar.setActionView(R.drawable.back_selector);
        }


        // getShouldShowNavLogo must not be null here; "1" shows the logo image unless this is an
        // app module, which shows the text title instead.
        if(moduleData.getShouldShowNavLogo().equals("1")){
            if(ConfigureUtils.isAppModule(moduleData.getModule_id())){
                actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(),moduleData.getName()));
            }else{
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(40)*ConfigureUtils.navigate_magin_percent, Util.toDip(40));
                ImageView img = new ImageView(mContext);
                img.setLayoutParams(params);
                img.setImageResource(R.drawable.daohanglogo);
                actionBar.setTitleView(img);
            }
        }else{
            actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(),moduleData.getName()));
        }


        // An empty module colour falls back to the global nav bar colour; the alpha below is
        // applied in both cases.
        if(TextUtils.isEmpty(moduleData.getNavBarBackground())){
            actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        }else{
            actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
        }
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            // On MainTabActivity, more or app modules go home, and other modules open the weather
            // screen only when weather is both enabled and configured; any other main activity
            // goes home.
            case -2:
                if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
                    if (ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.isAppModule(moduleData.getModule_id()))
                        ((HomeEvent) getActivity()).toHome();
                    else {
                        if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather())
                            getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
                    }
                } else {
                    ((HomeEvent) getActivity()).toHome();
                }
                break;
            case 1:
                ((HomeEvent) getActivity()).rightClick();
                break;

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first load is delayed 500 ms and hides the failure view first; once dataIsInView is
        // true the list is only reinitialised.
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
            dataView.reinit();
        }
    }

    private void setListener() {
        // Retry reruns loadTab and shows the request spinner until the response hides it.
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
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter();
        // A refresh starts at offset 0; loading more starts at the adapter's count, e.g. 40 rows
        // loaded ask for offset 40 and the next 20.
        int offset = 0;
        String params = "";
        if (!isRefresh) {
            offset = adapter.getCount();
        } else {
            // Only a refresh of a slideList module requests the slide block of 5.
            if(moduleData.getUi().equals("slideList")){
                params = "&slide=1&num=5";
            }
        }
        TabData tab = xListLayout.getTab();
        // A tab titled "NO" stands for all columns and sends every id from getTagIds; other tabs
        // carry their TagBean as the tag.
        if ("NO".equals(tab.getTitle())) {
            params += "&fid=" + getTagIds();
        } else {
            params += "&fid=" + ((TagBean) tab.getTag()).getId();
        }
        String url = ConfigureUtils.getModuleDataUrl(
                "moduleapi_" + moduleData.getSign(), "sub_column", "")
                + "&count=" + 20 + "&offset=" + offset + params;
        Log.d("app_factory", "url = " + url);
        // A refresh of an empty list first shows the page cached under this exact URL, so offset
        // and params must match for a cache hit.
        if (isRefresh && xListLayout.getAdapter().isEmpty()) {
            DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (bean != null) {
                ArrayList<VodBean> newItems = JsonUtil.getVodList(bean.getData());
                adapter.clearData();
                xListLayout.showRefreshProgress((int)(60 * Variable.DESITY));
                xListLayout.setRefreshTime(bean.getSave_time());
                adapter.appendData(newItems);
                xListLayout.showData(false);
            }
        }
        // Local lists stop after the cache step and never hit the network.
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
                        // An invalid response returns early, but the finally block still sets
                        // dataIsInView and shows the data.
                        if (!ValidateHelper.isValidData(mActivity, t)) {
                            return;
                        }
                        // Only refreshed pages are cached, which matches the cache lookup above
                        // that only runs on refresh.
                        if (isRefresh) {
                            Util.save(fdb, DBListBean.class, t, url);
                        }
                        ArrayList<VodBean> newItems = JsonUtil.getVodList(t);
                        if (newItems.size() == 0) {
                            // An empty page on refresh leaves the existing rows in place; on
                            // load-more it shows a "no more data" toast.
                            if (!isRefresh)
                                CustomToast.showToast(mContext, "没有更多数据");
                        } else {
                            if (isRefresh) {
                                adapter.clearData();
                                xListLayout.updateRefreshTime();
                            }
                            adapter.appendData(newItems);
                        }
                        // Pull-to-load stays on only after a full page of 20, e.g. 13 new items
                        // turn it off.
                        xListLayout.setPullLoadEnable(newItems.size() >= 20);
                    } catch (Exception e) {

                    } finally {
                        dataIsInView = true;
                        xListLayout.showData(true);
                    }
                }
            });
        }
    }

    /**
     * Reads the column list from cache, then always fetches it again from the network and replaces
     * the tabs with the fresh copy.
     */
    public void loadTab() {
        String url = ConfigureUtils.getModuleDataUrl(
                "moduleapi_" + moduleData.getSign(), "ccolumn", "");
        Log.d("app_factory", "url = " + url);
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (bean != null) {
            try {
                tag_list = JsonUtil.getTagBeanList(bean.getData());
                // Cached tabs are only set when columns are open and the list is non-empty; the
                // list is shown with true in either case, while the network path passes false.
                if (moduleData.isOpenColumn() && tag_list != null && tag_list.size() > 0) {
                    List<TabData> datas = new ArrayList<TabData>();
                    for (int i = 0; i < tag_list.size(); i++) {
                        datas.add(new TabData(tag_list.get(i).getName(), tag_list.get(i)));
                    }
                    dataView.setTabs(datas);
                }
                dataView.show(true);
            } catch (Exception e) {

            } finally {
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        }

        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                try {
                    if (!ValidateHelper.isValidData(mActivity, t)) {
                        return;
                    }
                    // The raw response is cached under the request URL before parsing, so the next
                    // loadTab finds it.
                    Util.save(fdb, DBListBean.class, t, url);
                    tag_list = JsonUtil.getTagBeanList(t);
                    // With no columns the toast is shown and the method returns; the finally block
                    // still hides both the spinner and the failure view.
                    if (tag_list == null || tag_list.size() == 0) {
                        CustomToast.showToast(mContext, "无栏目数据");
                        return;
                    }
                    if (moduleData.isOpenColumn()) {
                        List<TabData> datas = new ArrayList<TabData>();
                        for (int i = 0; i < tag_list.size(); i++) {
                            datas.add(new TabData(tag_list.get(i).getName(), tag_list.get(i)));
                        }
                        dataView.setTabs(datas);
                    }
                    dataView.show(false);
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
                // The failure view with its retry click appears only when no columns came from
                // cache; otherwise the cached tabs are shown.
                if (tag_list == null || tag_list.size() == 0) {
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                } else {
                    dataView.show(false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dataView may still be null if the view was never built, hence the check before destory.
        if (dataView != null) {
            dataView.destory();
        }
    }
}
