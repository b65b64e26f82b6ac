/*
 * Builds the top tab bar and swipeable pages of the home screen from a module list sent by the
 * server. On first view creation it reads styling from ConfigureUtils.template_map, shows any
 * response cached in the local database, and then requests a fresh one; each valid network
 * response replaces the cache and rebuilds the tabs. adapterModuleData merges the modules of a
 * response into ConfigureUtils' shared maps, turns the resulting module_list into TabData titles
 * and page fragments, and routes tab selection to switchModual. switchModual, switchModualBySign
 * and containsModual all read the titles list, so they reflect only the last parsed response.
 */
package com.zenbefen.android.factory.main.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBAppBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.views.tab.FragmentPagerView;
import com.zenbefen.android.factory.views.tab.TabLayout;
import com.zenbefen.android.jmtv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment whose content view is a FragmentPagerView holding a TabLayout and a view pager; titles
 * and fralist hold the tabs and pages built from the latest response.
 */
public class TopTabMenuFragment extends BaseSimpleFragment {
    private TabLayout tabLayout;
    private FragmentPagerView dataView;
    /**
     * Holds one entry per visible tab, each tagged with its module map; it is cleared and refilled
     * on every parse and indexed by pager position in switchModual.
     */
    private List<TabData> titles = new ArrayList<TabData>();
    /**
     * Holds page fragments for the pager; a module for which ConfigureUtils.getFragment returns
     * null gets a tab title but no entry here.
     */
    private List<Fragment> fralist = new ArrayList<Fragment>();
    private ImageView leftsetting;
    /**
     * Stays true until a non-empty cached response has been shown. While it is true, the loading
     * and failure layouts are toggled; once it is false, the cached tabs stay visible during and
     * after a failed request.
     */
    private boolean mDBIsNull = true;
    private LayoutInflater mInflater;
    private int mPos = 0;   // 当前点击的位置信息
    private int menuBackgroundColor;
    /**
     * A 0–255 alpha derived from the configured 0–1 float in getConfigData.
     */
    private int menuBackgroundAlpha;

    /**
     * Configuration must be read before initTopLayout uses the colour and alpha. The view is built
     * only once per fragment instance; later calls reuse dataView and first detach it from any
     * previous parent, because Android will not add a view that still has a parent.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getConfigData();
        mInflater = inflater;
        if (null == dataView) {
            dataView = new FragmentPagerView(mContext, R.layout.main_top_tab, module_data, actionBar);
            dataView.setEnablePager(true);
            mContentView = dataView;

            //最上面的位置信息
            initTopLayout();

            // Tapping the failure layout retries only the network request, not the database.
            mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    getAppDataFromNet();
                }
            });

            // The cache is read first so content can show at once; the network response may then
            // replace it.
            getAppDataFromDB();
            getAppDataFromNet();
        }
        ViewGroup vg = (ViewGroup) mContentView.getParent();
        if (vg != null) {
            vg.removeView(mContentView);
        }
        tintManager = Util.initBarForLollipop((Activity)mContext,0,dataView,sign);
        return dataView;
    }

    /**
     * Styles the settings icon and the tab bar. The tab bar uses the nine-patch asset
     * "menu_picture.9" when it loads, and otherwise falls back to the configured colour and alpha.
     */
    private void initTopLayout(){
        leftsetting = (ImageView) dataView.getTabPagerView().findViewById(R.id.leftsetting);
        leftsetting.setBackgroundColor(menuBackgroundColor);
        // setAlpha acts on the drawable that setBackgroundColor just created, so it has to come
        // after that call.
        leftsetting.getBackground().setAlpha(menuBackgroundAlpha);
        leftsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeEvent) mContext).rightClick();
            }
        });
        tabLayout = dataView.getTagLayout();
        tabLayout.setShowType(1);
        tabLayout.setExtraWidthPixels(Util.toDip(40));
        LinearLayout.LayoutParams lpt = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        lpt.height = Util.toDip(45);
        tabLayout.setLayoutParams(lpt);
        /**
         * 设置菜单背景
         */
        Drawable image = ThemeUtil.getNinePatchBitmapFromAssets(mContext, "menu_picture.9");
        if (image != null) {
            tabLayout.setBackgroundDrawable(image);
        } else {
            tabLayout.setBackgroundColor(menuBackgroundColor);
            tabLayout.getBackground().setAlpha(menuBackgroundAlpha);
        }
    }

    /***
     *
     * 获取首页显示信息
     */
    private void getConfigData(){
        // Missing keys fall back to white and 0.2. For example, "0.5" gives (int)(0.5*255)=127,
        // and the default 0.2 gives 51.
        menuBackgroundColor = ConfigureUtils.parseColor(
                ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "menuBackgroundColor", "#ffffff"));
        //0-1间的浮点值
        float alpha = ConvertUtils.toFloat(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "menuBackgroundAlpha", "0.2"), 0.2f);
        //透明  不透明
        menuBackgroundAlpha = (int) (alpha * 255);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取本地的数据库信息
     */
    private void getAppDataFromDB() {
        // Only the first stored row is used; a successful network response deletes all rows before
        // saving, so normally just one exists.
        List<DBAppBean> appDatas = fdb.findAll(DBAppBean.class);
        if (null != appDatas && appDatas.size() > 0) {
            DBAppBean bean = appDatas.get(0);
            if (null != bean) {
                String data = bean.getData();
                if (!TextUtils.isEmpty(data)) {
                    mDBIsNull = false;
                    adapterModuleData(data);
                }
            }
        }
    }

    private void getAppDataFromNet() {
        // A toast warns when offline; the request below is issued either way, and a failure is
        // handled by the error listener.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection, 100);
        }
        // Appends the app version code and name, the debug flag and the stored "AD_IMG" preference
        // as query parameters to the configured "baseset/advertisement" URL.
        final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "baseset/advertisement") + "&version_code=" + Util.getVersionCode(mContext) +
                "&version=" + Util.getVersionName(mContext) + "&debug=" + Util.getDebug() + "&adimg=" + mSharedPreferenceService.get("AD_IMG", "");

        if (mDBIsNull) {
            mRequestLayout.setVisibility(View.VISIBLE);
            mLoadingFailureLayout.setVisibility(View.GONE);
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // Only a response that ValidateHelper accepts replaces the cache and rebuilds the
                // tabs; any other response leaves the current state as it was.
                if (ValidateHelper.isValidData(mActivity, response)) {
                    DBAppBean dbAppBean = new DBAppBean();
                    dbAppBean.setData(response);
                    dbAppBean.setUrl(url);
                    // Clearing the table before saving keeps a single cached row, which
                    // getAppDataFromDB relies on.
                    fdb.deleteByWhere(DBAppBean.class, null);
                    fdb.save(dbAppBean);
                    adapterModuleData(response);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection, 100);
                } else {
                    showToast(R.string.error_connection, 100);
                }

                // When cached content is already on screen, a failure only shows the toast.
                if (mDBIsNull) {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * 解析服务器端的数据
     */
    @SuppressWarnings("unchecked")
    protected void adapterModuleData(final String response) {
        // Runs with either cached or fresh data. It hides both overlays, parses ads, may show an
        // upgrade dialog, and then rebuilds the shared module collections and the tab bar.
        mRequestLayout.setVisibility(View.GONE);//隐藏loading页面
        mLoadingFailureLayout.setVisibility(View.GONE);//隐藏加载失败界面

        JsonUtil.parseAd(response);
        List<ModuleBean> lists = ConfigureUtils.parseModule(response);
        String up_url = JsonUtil.parseUpInfo(response);
        if (!TextUtils.isEmpty(up_url)) {
            UpInfoUtil.showUpgradeDialog(mContext, up_url);
        }
        // A null or empty module list leaves the previous tabs untouched.
        if (null != lists && lists.size() != 0) {
            // module_list is rebuilt from scratch in response order on each parse.
            ConfigureUtils.module_list = new ArrayList<Map<String, String>>();
            //从中提取model_list
            Map<String, String> datas;
            for (ModuleBean bean : lists) {

                // A module not already in module_datas is kept only when its type is "2", as a new
                // map holding sign, webview, name and icon; an unknown module of any other type is
                // skipped.
                if (ConfigureUtils.module_datas.get(bean.getModule_id()) == null) {

                    if (bean.getType().equals("2")) {//网页
                        datas = new HashMap<String, String>();
                        datas.put("sign", bean.getModule_id());
                        datas.put("webview", bean.getOutlink());
                        datas.put("name", bean.getTitle());
                        datas.put("icon", bean.getIcon());
                        ConfigureUtils.module_list.add(datas);
                        ConfigureUtils.app_datas.put(bean.getModule_id(), datas);
                    }
                    continue;
                }
                // For a known module the existing shared map is updated in place, so name, icon
                // and webview changes are seen by every holder of that map.
                if (bean.getType().equals("2")) {//网页界面  outlink - webview
                    ConfigureUtils.module_datas.get(bean.getModule_id()).put("webview", bean.getOutlink());
                }
                ConfigureUtils.module_datas.get(bean.getModule_id()).put("icon", bean.getIcon());
                ConfigureUtils.module_datas.get(bean.getModule_id()).put("name", bean.getTitle());
                ConfigureUtils.module_list.add(ConfigureUtils.module_datas.get(bean.getModule_id()));
                ConfigureUtils.app_datas.put(bean.getModule_id(), ConfigureUtils.module_datas.get(bean.getModule_id()));
            }

            final List<Map<String, String>> list = ConfigureUtils.module_list;
            titles.clear();
            fralist.clear();
            if (null != list && list.size() > 0) {
                int count = list.size();
                // More than five modules shows the first four plus a fifth "more" tab; exactly
                // five shows all five. For example, seven modules give tabs 0–3 plus "更多", and
                // modules 4–6 get no tab.
                if (list.size() > 5) {
                    count = 4;
                    for (int i = 0; i < count; i++) {
                        titles.add(new TabData(list.get(i).get("name"), list.get(i)));
                        Fragment fra = ConfigureUtils.getFragment(list.get(i).get("sign"));
                        if (null != fra) {
                            fralist.add(fra);
                        }

                    }
                    // No fragment is added for the "more" tab. Its map uses id "0" and sign "more"
                    // and is also registered in app_datas under "more".
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", "0");
                    map.put("name", "更多");
                    map.put("english_name", "More");
                    map.put("module_type", "more");
                    map.put("navBarTitle", "更多");
                    map.put("sign", "more");
                    titles.add(new TabData("更多", map));
                    ConfigureUtils.app_datas.put("more", map);
                } else {
                    for (int i = 0; i < count; i++) {
                        titles.add(new TabData(list.get(i).get("name"), list.get(i)));
                        Fragment fra = ConfigureUtils.getFragment(list.get(i).get("sign"));
                        if (null != fra) {
                            fralist.add(fra);
                        }
                    }
                }

                // 添加菜单的颜色选择器(选中/未选中)
                int[][] states = new int[][]{new int[]{android.R.attr
                        .state_selected},// selected
                        new int[]{-android.R.attr.state_selected},// not selected
                };

                // ColorStateList uses the first state that matches, so selected text takes
                // menuTextPressColor and all other text takes menuTextNormalColor.
                int[] color = new int[]{ConfigureUtils.parseAttrColor("menuTextPressColor"), ConfigureUtils.parseAttrColor("menuTextNormalColor")};
                final ColorStateList colorStateList = new ColorStateList(states, color);
                final int textSize = ConvertUtils.toInt(ConfigureUtils.getSingleValue
                        (ConfigureUtils.template_map, "menuTextSize", "1"), 1);

                // TabLayout calls this to build each tab view from the map in its TabData tag; it
                // is set before setTags so it is in place when the tabs are created.
                tabLayout.setInitTagCallback(new TabLayout.InitTagCallback() {
                    @Override
                    public View getView(int position, TabData bean) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> map = (Map<String, String>) bean.getTag();
                        View tabView = mInflater.inflate(R.layout.main_top_tab_item, null);
                        ImageView icon = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
                        TextView text = (TextView) tabView.findViewById(R.id.tv_tab_text);
                        text.setTextColor(colorStateList);
                        text.setTextSize(textSize);
                        icon.setVisibility(View.VISIBLE);
                        text.setVisibility(View.VISIBLE);


                        String id = ConfigureUtils.getMultiValue(map, "id", "");
                        String name = ConfigureUtils.getMultiValue(map, "name", "");
                        text.setText(name);

                        icon.setLayoutParams(new LinearLayout.LayoutParams(Util.toDip(30),
                                Util.toDip(30)));
                        // Each tab icon is a selector chosen by the module id from the tag map.
                        icon.setImageDrawable(ConfigureUtils.getModuleIconSelector(id));
                        return tabView;
                    }
                });

                // Tab selections go through switchModual, which records the position, moves the
                // pager and logs an event.
                tabLayout.setPageSelectListener(new OnPageSelectListener() {
                    @Override
                    public void onPageSelect(int position) {
                        switchModual(position);
                    }
                });
                tabLayout.setTags(titles);

                ImageView cursor_underline = (ImageView) tabLayout.getCursorView().findViewById(R.id.cursor);
                // Defaults to fully transparent, which hides the indicator when the key is not
                // configured.
                int modulecolor = ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "tabmoduleselectcolor", "#00000000");//选中模块的指示条颜色
                cursor_underline.setBackgroundColor(modulecolor);

                // The pager gets its fragments only after the tabs are set.
                dataView.setViews(fralist, getFragmentManager());
                // Selecting tab 0 is deferred by at least 100 ms on this thread's looper, so it
                // runs after this setup has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchModual(0);
                    }
                }, 100);
            }
        }
    }

    /**
     * The position indexes both titles and the pager; a position outside titles makes List.get
     * throw. The Umeng event is named after the tab's module sign.
     */
    public void switchModual(int position) {
        mPos = position;
        TabData bean = titles.get(position);
        dataView.getViewPager().setCurrentItem(position);
        UmengUtil.onEvent(mContext, (String) ((Map) bean.getTag()).get("sign"));
    }

    /**
     * Maps the sign to a module id and looks for a tab with that id. When one is found it switches
     * to that tab; otherwise containsModual returns -1, and the module opens on its own through
     * Go2Util.startExtraModule with the sign in a bundle. For example, a module beyond the fourth
     * of seven has no tab, so it opens separately.
     */
    public void switchModualBySign(String sign) {
        mPos = containsModual((String) ConfigureUtils.getModuleData(sign).get("id"));
        if (titles.size() > mPos && mPos >= 0) {
            switchModual(mPos);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("sign", sign);
            Go2Util.startExtraModule(mContext, bundle);
        }
    }

    /**
     * Scans the tabs in order and returns the index of the first one whose tag id equals the given
     * id, or -1 when none matches or titles is empty.
     */
    public int containsModual(String id) {
        for (int i = 0; i < titles.size(); i++) {
            Object tabId = ((Map) titles.get(i).getTag()).get("id");
            if (tabId != null && tabId.equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
