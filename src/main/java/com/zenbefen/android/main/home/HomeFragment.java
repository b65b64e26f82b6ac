/*
 * Shows one module's news list in a fragment, optionally split into column tabs, with the module
 * configuration read from the fragment's "module" argument. onStart schedules loadTab, which gets
 * the column list first from the local database cache and then from the network, builds the tabs
 * and shows the list. The list then calls onLoadMore for each tab to fetch pages of 20 items, and
 * a cached first page is shown before the network answer arrives. moduleData, tag_list and
 * dataIsInView are shared across these callbacks. loadTab can switch moduleData to its no-column
 * mode, which changes how later calls behave.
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
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.common.ImageData;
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
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class HomeFragment extends BaseSimpleFragment implements
        DataLoadListener, ModuleBackEvent {
    /**
     * The list component that owns the tab bar and one DataListView per tab; it is created in
     * getContentView and released in onDestroy.
     */
    private BaseDataList dataView;
    /**
     * Configuration of the shown module, taken from the fragment arguments; it drives URLs,
     * styling and the action bar, and loadTab may change its open-column flag.
     */
    private ModuleData moduleData;
    /**
     * Columns parsed from the column response; it stays null until loadTab has parsed cached or
     * network data, which onFailure uses to tell whether any tabs exist.
     */
    private ArrayList<TagBean> tag_list;
    /**
     * Set to true only after a page request in onLoadMore succeeds, so later onStart calls skip
     * the delayed loadTab.
     */
    private boolean dataIsInView = false;
    WeatherView weather;
    /**
     * Adapts NewsBean items to the generic list view; each method casts its argument, so every
     * item passed in must be a NewsBean.
     */
    private ViewDataMapping mapping = new ViewDataMapping() {
        @Override
        public ImageData getImg(Object data) {
            return ((NewsBean) data).getImg();
        }

        @Override
        public String getTitle(Object data) {
            return ((NewsBean) data).getTitle();
        }

        @Override
        public String getBrief(Object data) {
            return ((NewsBean) data).getBrief();
        }

        @Override
        public boolean getRead(Object data) {
            return ((NewsBean) data).isRead();
        }

        @Override
        public String getOutlink(Object data) {
            return ((NewsBean) data).getOutlink();
        }

        // Only modules "news", "tuji" and "vod" use the item's own id; any other module id, for
        // example "live", returns the content_fromid instead.
        @Override
        public String getId(Object data) {
            return !"news".equals(getModuleid(data))
                    && !TextUtils.equals("tuji", getModuleid(data))
                    && !TextUtils.equals("vod", getModuleid(data)) ? (
                    (NewsBean) data).getContent_fromid()
                    : ((NewsBean) data).getId();
        }

        @Override
        public String getModuleid(Object data) {
            return ((NewsBean) data).getModule_id();
        }

        @Override
        public boolean isSlide(Object data) {
            return ((NewsBean) data).isSlide();
        }

        @Override
        public String getCssid(Object data) {
            return ((NewsBean) data).getCssid();
        }

        @Override
        public List<ImageData> getChilds(Object data) {
            return ((NewsBean) data).getImages();
        }

        // Returns the module's sign for every item, whatever the item holds.
        @Override
        public String getSign(Object data) {
            return moduleData.getSign();
        }
    };

    /**
     * Joins the column ids with commas and removes the trailing comma: ids 3 and 7 build "3,7,"
     * and return "3,7"; a null or empty list returns "".
     */
    public String getTagIds() {
        StringBuilder sb = new StringBuilder();
        if (tag_list != null) {
            for (int i = 0; i < tag_list.size(); i++) {
                sb.append(tag_list.get(i).getId() + ",");
            }
        }
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Intentionally empty, so back events from ModuleBackEvent are ignored here.
     */
    @Override
    public void back() {

    }

    /**
     * Builds the root layout, creates the data list for moduleData and applies the column styling;
     * moduleData must already be set, since it is dereferenced without checks.
     */
    @Override
    protected View getContentView(LayoutInflater inflater) {
        RelativeLayout mContentView = (RelativeLayout) inflater.inflate(
                R.layout.main_layout, null);
        mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
        mRequestLayout = (LinearLayout) mContentView
                .findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView
                .findViewById(R.id.loading_failure_layout);
        // The list must get its mapping, module and load listener before it is shown, because
        // onLoadMore and the mapping are reached through it.
        dataView = ConfigureUtils.getDataList(mContext, moduleData);
        dataView.setMapping(mapping, fdb);
        dataView.setModuleData(moduleData);
        dataView.setDataLoadListener(this);
        dataView.enableTabBar(moduleData.isOpenColumn());

        // set background of dataview when cards have no horizontal spacing
        if (moduleData.getCard_horizontal_space() <= 0)
            dataView.getView().setBackgroundColor(
                    moduleData.getListBackground());

        // Without columns, the spacer reserved for the tab bar is removed.
        if (!moduleData.isOpenColumn())
            mContentView.findViewById(R.id.space).setVisibility(View.GONE);

        ImageView cursor_underline = (ImageView) dataView.getTagLayout()
                .getCursorView().findViewById(R.id.cursor_underline);
        cursor_underline.setBackgroundColor(ConfigureUtils
                .getUnderLineColor(moduleData));

        // The underline is drawn only by its background colour; the image is cleared, and its
        // height is converted from dp to pixels.
        cursor_underline.setImageDrawable(null);
        RelativeLayout.LayoutParams cursor_paramgs = (RelativeLayout.LayoutParams) cursor_underline
                .getLayoutParams();
        Log.d("app_factory",
                "columnUnderLineHeight = "
                        + moduleData.getColumnUnderLineHeight());
        cursor_paramgs.height = Util.dip2px(mContext,
                moduleData.getColumnUnderLineHeight());
        Log.d("app_factory", "cursor_paramgs.height = "
                + cursor_paramgs.height);
        cursor_underline.setLayoutParams(cursor_paramgs);

        // Color.parseColor throws IllegalArgumentException for a malformed colour string. Alpha is
        // a 0–1 fraction scaled to 0–255, so 0.5 gives 127 after the cast truncates 127.5.
        dataView.getTagLayout().setBackgroundColor(
                Color.parseColor(moduleData.getColumnBackgroundColor()));
        dataView.getTagLayout()
                .getBackground()
                .setAlpha(
                        (int) (moduleData.getColumnBackgroundColorAlpha() * 255));
        dataView.getTagLayout().getCursorView()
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
        // The tab bar height comes from the module configuration and is converted with Util.toDip.
        params.height = Util.toDip(moduleData.getColumnHeight());
        dataView.getTagLayout().setLayoutParams(params);

        // Index 0 puts the list first among the root's children, so the request and failure
        // layouts are drawn over it.
        mContentView.addView(dataView.getView(), 0);

        // Must run after mLoadingFailureLayout is assigned, which happens above.
        setListener();
        return mContentView;
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    /**
     * The module is read from the arguments before the base class call, because the view-building
     * and action-bar code read moduleData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        moduleData = (ModuleData) getArguments().getSerializable("module");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Picks the left action view and right menu by app template name. Template names not listed
     * get only the title and colours set below.
     */
    @Override
    protected void initActionBar() {
        if ("drawer".equals(ConfigureUtils.temp_name)) {
            actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
            if (ConfigureUtils.isHasUserCenter())
                actionBar.addMenu(MENU_INFO,
                        R.drawable.navbar_icon_info_selector);
            else
                actionBar.addMenu(MENU_INFO,
                        R.drawable.navbar_icon_settingselector);
        } else if ("magazine".equals(ConfigureUtils.temp_name)
                || "aihangzhou".equals(ConfigureUtils.temp_name)) {
            actionBar.setActionView(R.drawable.back_selector);
        } else if ("tabbed".equals(ConfigureUtils.temp_name)) {
            if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
                actionBar.setActionView(R.drawable.back_selector);
            } else {
                if (ConfigureUtils.isHasUserCenter())
                    actionBar.addMenu(MENU_INFO,
                            R.drawable.navbar_icon_info_selector);
                else
                    actionBar.addMenu(MENU_INFO,
                            R.drawable.navbar_icon_settingselector);
                if (ConfigureUtils.isAppModule(moduleData.getModule_id()))
                    actionBar.setActionView(R.drawable.back_selector);
                else {
                    // Width is 35dp scaled by navigate_magin_percent; the 5dp top and bottom
                    // padding keeps the logo inside the bar height.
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
        // When the module asks for a nav logo, app modules still show a text title. Other modules
        // get the logo image, 40dp tall and 40dp scaled by navigate_magin_percent wide. The text
        // title is the nav bar title, or the module name when that is empty.
        if (moduleData.getShouldShowNavLogo().equals("1")) {
            if (ConfigureUtils.isAppModule(moduleData.getModule_id()))
                actionBar.setTitle(ConvertUtils.outFirstNotEmpty(
                        moduleData.getNavBarTitle(), moduleData.getName()));
            else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        Util.toDip(40) * ConfigureUtils.navigate_magin_percent,
                        Util.toDip(40));
                ImageView img = new ImageView(mContext);
                img.setLayoutParams(params);
                img.setImageResource(R.drawable.daohanglogo);
                actionBar.setTitleView(img);
            }
        } else {
            actionBar.setTitle(ConvertUtils.outFirstNotEmpty(
                    moduleData.getNavBarTitle(), moduleData.getName()));
        }
        // A module-specific bar colour overrides the global one only when it is non-empty.
        if (TextUtils.isEmpty(moduleData.getNavBarBackground()))
            actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        else
            actionBar.setBackgroundColor(ConfigureUtils
                    .parseColor(moduleData.getNavBarBackground()));
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
    }

    /**
     * Id for the right-side menu item added in initActionBar and handled in onMenuClick.
     */
    private final int MENU_INFO = 1;

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            // Goes home when the main activity is not MainTabActivity, or when the module is a
            // "more" or app module. Otherwise it opens the weather screen only if weather is
            // enabled, available and the weather view has loaded, and does nothing if not.
            case -2:
                if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class) == false
                        || ConfigureUtils.isMoreModule(moduleData
                        .getModule_id())
                        || ConfigureUtils.isAppModule(moduleData.getModule_id()))
                    ((HomeEvent) getActivity()).toHome();
                else {
                    if (ConfigureUtils.showWeather
                            && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded())
                        getActivity().startActivity(
                                new Intent(getActivity(), WeatherActivity.class));
                }
                break;
            case MENU_INFO:
                ((HomeEvent) getActivity()).rightClick();
                break;
        }
    }

    /**
     * The first load is delayed 500ms on a Handler made on the calling thread. Once dataIsInView
     * is true, restarts only reinitialise the list.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!dataIsInView) {
            mLoadingFailureLayout.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loadTab();
                }
            }, 500);
        }
        if (dataView != null)
            dataView.reinit();
    }

    /**
     * If the selected tab is an outlink tab, selection goes back to the first tab when the
     * fragment becomes visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (dataView != null)
            if (dataView.getTagLayout().isOutLink())
                dataView.getTagLayout().setCurrentIndex(0);

    }

    /**
     * Tapping the failure layout retries the column load and shows the progress layout again.
     */
    protected void setListener() {
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTab();
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the page URL for one tab, shows any cached first page, then fetches from the network
     * unless the list is local.
     */
    @Override
    public void onLoadMore(final DataListView xListLayout,
                           final boolean isRefresh) {
        // A refresh starts at offset 0. Loading more starts after the items already shown, so with
        // 40 items the URL gets "&count=20&offset=40".
        int offset = 0;
        String params = "";
        if (!isRefresh)
            offset = xListLayout.getAdapter().getCount();
        else if (dataView.getThemeStyle().showSlide) {
            params = "&slide=1&num=" + moduleData.getSlidePicCount();
        }

        TabData tab = xListLayout.getTab();
        // A tab titled "NO" stands for the single untabbed list, so no column_id is added; every
        // other tab carries a TagBean as its tag.
        if (!"NO".equals(tab.getTitle()))
            params += "&column_id="
                    + ((TagBean) tab.getTag()).getId();
        final DataListAdapter adapter = xListLayout
                .getAdapter();
        final String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
                + moduleData.getSign(), "content_url",
                moduleData.getModule_id())
                + "&count=" + 20 + "&offset=" + offset
                + params;

        // The cache is keyed by the full URL, and refresh URLs always use offset 0. This lets an
        // empty list show the saved first page and its save time at once, before the network reply
        // arrives.
        if (isRefresh && xListLayout.getAdapter().isEmpty()) {
            DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (bean != null) {
                ArrayList<NewsBean> newItems = JsonUtil.getNewsBeanList(fdb,
                        bean.getData());
                adapter.clearData();
                xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
                xListLayout.setRefreshTime(bean.getSave_time());
                adapter.appendData(newItems);
                xListLayout.showData(false);
            }
        }
        if (!xListLayout.isLocal())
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
                            // Only refresh responses are saved, so the cache holds the first page
                            // for each URL.
                            if (isRefresh)
                                Util.save(fdb, DBListBean.class, t, url);
                            ArrayList<NewsBean> newItems = JsonUtil
                                    .getNewsBeanList(fdb, t);
                            // An empty load-more result shows a "no more data" toast. An empty
                            // refresh leaves the current items in place instead of clearing them.
                            if (newItems.size() == 0) {
                                if (!isRefresh)
                                    CustomToast.showToast(mContext, "没有更多数据");
                            } else {
                                if (isRefresh) {
                                    adapter.clearData();
                                    xListLayout.updateRefreshTime();
                                }
                                adapter.appendData(newItems);
                            }
                            // A full page of 20 items keeps pull-to-load enabled; a shorter page
                            // (or empty page) turns it off.
                            xListLayout
                                    .setPullLoadEnable(newItems.size() >= 20);
                        }
                    } catch (Exception e) {
                    } finally {
                        // Runs even for invalid data or a parsing exception, so the list always
                        // leaves its loading state and later onStart calls skip reloading.
                        dataIsInView = true;
                        xListLayout.showData(true);
                    }
                }
            });
    }

    /**
     * Without columns, the list is shown straight away with no column request. Otherwise, cached
     * columns are applied at once and the network request always follows to refresh them.
     */
    public void loadTab() {
        if (!moduleData.isOpenColumn()) {
            dataView.show(false);
            mRequestLayout.setVisibility(View.GONE);
            mLoadingFailureLayout.setVisibility(View.GONE);
        } else {
            // The column URL adds the module's parent column as fid; the same string is the cache
            // key used for reading and saving.
            final String url = ConfigureUtils.getModuleDataUrl("moduleapi_"
                    + moduleData.getSign(), "column_url",
                    moduleData.getModule_id())
                    + "&fid="
                    + moduleData.getColumn_id();
            final DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (bean != null) {
                try {
                    tag_list = JsonUtil.getTagBeanList(bean.getData());
                    // An empty column list is replaced by one default tag for the module's own
                    // column and link URL. Columns are then turned off on moduleData, so later
                    // loadTab calls take the no-column branch.
                    if (tag_list.size() == 0) {
                        TagBean def = new TagBean();
                        def.setId(moduleData.getColumn_id());
                        def.setLinkUrl(moduleData.getLinkUrl());
                        moduleData.setOpenColumn(false);
                        dataView.enableTabBar(false);
                        tag_list.add(def);
                    }
                    // Tabs are built only while columns are still open, one TabData per column,
                    // titled with the column name and carrying the TagBean as its tag.
                    if (moduleData.isOpenColumn() && tag_list.size() > 0) {
                        List<TabData> datas = new ArrayList<TabData>();
                        for (int i = 0; i < tag_list.size(); i++) {
                            datas.add(new TabData(tag_list.get(i).getName(),
                                    tag_list.get(i)));
                        }
                        dataView.setTabs(datas);
                    }
                    // Any parsing exception is swallowed here, but the finally block still hides
                    // both the progress and failure layouts.
                    dataView.show(true);
                } catch (Exception e) {
                } finally {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.GONE);
                }
            }
            // Runs whether or not the cache was found. If the cache already turned columns off,
            // the tabs set here are skipped and only show is called.
            fh.get(url, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t, String url) {
                    try {
                        if (ValidateHelper.isValidData(mActivity, t)) {
                            Util.save(fdb, DBListBean.class, t, url);
                            tag_list = JsonUtil.getTagBeanList(t);
                            // Same fallback as the cached path, except that the default tag gets
                            // no link URL.
                            if (tag_list.size() == 0) {
                                TagBean def = new TagBean();
                                def.setId(moduleData.getColumn_id());
                                moduleData.setOpenColumn(false);
                                dataView.enableTabBar(false);
                                tag_list.add(def);
                            }
                            if (moduleData.isOpenColumn()) {
                                List<TabData> datas = new ArrayList<TabData>();
                                for (int i = 0; i < tag_list.size(); i++) {
                                    datas.add(new TabData(tag_list.get(i)
                                            .getName(), tag_list.get(i)));
                                }
                                dataView.setTabs(datas);
                            }
                            dataView.show(false);
                        } else
                            dataView.show(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mRequestLayout.setVisibility(View.GONE);
                        mLoadingFailureLayout.setVisibility(View.GONE);
                    }
                }

                // The failure layout (with retry) appears only when no columns were loaded and
                // columns are still open. In every other case the list is shown with what it
                // already has.
                @Override
                public void onFailure(Throwable t, String strMsg, String url) {
                    mRequestLayout.setVisibility(View.GONE);
                    if (tag_list == null || tag_list.size() == 0) {
                        if (moduleData.isOpenColumn()) {
                            ValidateHelper.showFailureError(mActivity, strMsg);
                            mLoadingFailureLayout.setVisibility(View.VISIBLE);
                        } else {
                            dataView.show(false);
                        }
                    } else {
                        dataView.show(false);
                    }
                }
            });
        }
    }

    /**
     * Releases the list component, but only if getContentView created it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataView != null)
            dataView.destory();
    }
}
