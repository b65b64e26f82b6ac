/*
 * Builds the app's bottom tab bar and shows the selected module's fragment above it. onCreateView
 * inflates the layout once and styles the bar from template_map settings. It then loads module
 * data from the local DB cache and after that from the network; each usable response goes through
 * adapterModuleData. That method merges the modules into the shared ConfigureUtils maps, builds up
 * to five tabs, and selects the first one after a short delay. Tab taps and both switchModual
 * overloads end in changeChild, which swaps child fragments in R.id.frameLayout and caches them by
 * sign.
 */
package com.zenbefen.android.factory.main.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBAppBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.bean.TabData;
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
import com.zenbefen.android.factory.views.tab.TabLayout;
import com.zenbefen.android.factory.widget.CustomToast;
import com.zenbefen.android.jmtv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TabMenuFragment extends BaseSimpleFragment {
    /**
     * Kept across onCreateView calls so the inflated view and its loaded tabs are reused rather
     * than rebuilt.
     */
    private View mContentView;
    LayoutInflater mInflater;
    /**
     * Tab bar height in pixels, produced by Util.toDip from the template value. Style 2 also uses
     * it as the icon's width and height.
     */
    private int menuHeight;
    private TabLayout tabLayout;
    /**
     * Tabs in display order; an index here is the tab position passed to switchModual and
     * updatePosition. adapterModuleData clears and refills it.
     */
    final List<TabData> titles = new ArrayList<>();
    /**
     * Stays true until a non-empty cached response is found. While it is true, the network load
     * shows the loading layout and, on failure, the failure layout; once cached tabs are on screen
     * they are never covered.
     */
    private boolean mDBIsNull = true;
    private int mPos = 0;

    @Override
    protected View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // A missing or non-numeric "menuHeight" falls back to 1 before the dp conversion, giving a
        // bar about one dp high.
        menuHeight = Util.toDip(ConvertUtils.toInt(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "menuHeight", "1"), 1));
        // Only the first creation inflates the view and loads data. Later calls return the same
        // view without fetching again.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.main_tab, null);
            initBaseViews(mContentView);
            initTabLayout();
            mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getAppDataFromNet();
                }
            });
            // The DB read runs first so cached tabs appear at once and mDBIsNull is settled before
            // the network request decides whether to show the loading layout.
            getAppDataFromDB();
            getAppDataFromNet();
        }
        // A reused view can still be attached to its previous container. Returning it without
        // detaching would make the framework's addView throw because the child already has a
        // parent.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        tintManager = Util.initBarForLollipop((Activity) mContext, 0, mContentView, sign);
        return mContentView;
    }

    private void initTabLayout() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        lpt.height = menuHeight;
        tabLayout.setLayoutParams(lpt);
        // The asset nine-patch takes precedence; the configured colour and alpha apply only when
        // it cannot be loaded.
        Drawable image = ThemeUtil.getNinePatchBitmapFromAssets(mContext, "menu_picture.9");
        if (image != null) {
            tabLayout.setBackgroundDrawable(image);
        } else {
            tabLayout.setBackgroundColor(ConfigureUtils.parseColor(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "menuBackgroundColor", "#ffffff")));
            // Alpha is 255 times the configured fraction, truncated. For example, the default 0.2
            // gives 51 and 0.5 gives 127.
            tabLayout.getBackground().setAlpha((int) (255 * ConvertUtils.toFloat(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "menuBackgroundAlpha", "0.2"), 0.2f)));
        }
        View divider = findViewById(R.id.divider);
        RelativeLayout.LayoutParams dividerpar = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        dividerpar.height = Util.toDip(ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "menuDividerHeight", 1));
        divider.setBackgroundColor(ConfigureUtils.parseColor(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "menuDividerColor", "#00ffffff")));
    }

    /**
     * Reads only the first cached row. A missing row, a null bean or empty data all leave
     * mDBIsNull true.
     */
    private void getAppDataFromDB() {
        // 从数据库获取首页模块数据
        List<DBAppBean> appDatas = fdb.findAll(DBAppBean.class);
        if (appDatas != null && appDatas.size() > 0) {
            DBAppBean bean = appDatas.get(0);
            if (bean != null) {
                String data = bean.getData();
                if (!TextUtils.isEmpty(data)) {
                    mDBIsNull = false;
                    adapterModuleData(data);
                }
            }
        }
    }

    private void getAppDataFromNet() {
        // Going offline only raises a toast; the request is still sent, and its error listener
        // then updates the layouts.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection, 100);
        }
        // Each parameter is appended with '&', so they extend the query string the configured base
        // URL already carries. The saved "AD_IMG" preference is sent as adimg, empty by default.
        final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "baseset/advertisement") + "&version_code=" + String.valueOf(Util.getVersionCode(mContext)) + "&version=" + Util.getVersionName(mContext) + "&debug=" + Util.getDebug() + "&adimg=" + mSharedPreferenceService.get("AD_IMG", "");
        if (mDBIsNull) {
            mRequestLayout.setVisibility(View.VISIBLE);
            mLoadingFailureLayout.setVisibility(View.GONE);
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // A response that fails validation is neither cached nor shown. Without cached
                // data, the failure layout is switched on.
                if (ValidateHelper.isValidData(mActivity, response)) {
                    DBAppBean dbAppBean = new DBAppBean();
                    dbAppBean.setData(response);
                    dbAppBean.setUrl(url);
                    // Old cached rows are deleted before the new response is saved, keeping the
                    // row read by getAppDataFromDB current.
                    fdb.deleteByWhere(DBAppBean.class, null);
                    fdb.save(dbAppBean);
                    adapterModuleData(response);
                } else if (mDBIsNull) {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // The toast separates lost connectivity from other request failures.
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection, 100);
                } else {
                    showToast(R.string.error_connection, 100);
                }
                // When cached data exists, a failed refresh leaves the cached tabs showing without
                // a failure screen.
                if (mDBIsNull) {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides both status layouts first, then parses ads, the module list and upgrade information
     * from the same response. It runs for both cached and fresh responses.
     */
    protected void adapterModuleData(String response) {
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
        JsonUtil.parseAd(response);//广告数据
        List<ModuleBean> lists = ConfigureUtils.parseModule(response);//模块数据

        String up_url = JsonUtil.parseUpInfo(response);
        // An upgrade URL in the response opens the upgrade dialog even when the module list turns
        // out empty.
        if (!TextUtils.isEmpty(up_url)) {
            UpInfoUtil.showUpgradeDialog(mContext, up_url);
        }

        // With no modules, the existing tabs and ConfigureUtils.module_list stay as they were.
        if (lists == null || lists.size() == 0) {
            return;
        }

        // module_list is rebuilt on each call. app_datas entries are overwritten by module_id but
        // never removed.
        ConfigureUtils.module_list = new ArrayList<Map<String, String>>();
        for (ModuleBean bean : lists) {
            // A module unknown to module_datas is kept only if its type is "2". It then gets a new
            // map with sign, webview, name and icon but no "id", so containsModual never finds it.
            // Unknown modules of any other type are dropped.
            if (ConfigureUtils.module_datas.get(bean.getModule_id()) == null) {
                if (bean.getType().equals("2")) {//webview类型的
                    Map<String, String> map = new HashMap<>();
                    map.put("sign", bean.getModule_id());
                    map.put("webview", bean.getOutlink());
                    map.put("name", bean.getTitle());
                    map.put("icon", bean.getIcon());
                    ConfigureUtils.module_list.add(map);
                    ConfigureUtils.app_datas.put(bean.getModule_id(), map);
                }
                continue;
            }
            // For known modules the server's icon, name and, for type "2", outlink are written
            // into the shared module_datas map itself, so module_list and app_datas hold that same
            // map.
            if (bean.getType().equals("2")) {//webview
                ConfigureUtils.module_datas.get(bean.getModule_id()).put("webview", bean.getOutlink());
            }
            ConfigureUtils.module_datas.get(bean.getModule_id()).put("icon", bean.getIcon());
            ConfigureUtils.module_datas.get(bean.getModule_id()).put("name", bean.getTitle());

            ConfigureUtils.module_list.add(ConfigureUtils.module_datas.get(bean.getModule_id()));
            ConfigureUtils.app_datas.put(bean.getModule_id(), ConfigureUtils.module_datas.get(bean.getModule_id()));
        }

        List<Map<String, String>> list = ConfigureUtils.module_list;
        if (list != null && list.size() > 0) {
            titles.clear();
            int count = list.size();
            // With more than five modules, the first four become tabs and a fifth "More" tab is
            // added. For example, seven modules give tabs 0 to 3 plus More at position 4. Five or
            // fewer become tabs as they are.
            if (list.size() > 5) {
                count = 4;
                for (int i = 0; i < count; i++) {
                    titles.add(new TabData(list.get(i).get("name"), list.get(i)));
                }
                Map<String, String> map = new HashMap<>();
                map.put("id", "0");
                map.put("name", "更多");
                map.put("english_name", "More");
                map.put("module_type", "more");
                map.put("navBarTitle", "更多");
                map.put("sign", "more");
                titles.add(new TabData("更多", map));
                // Registered under "more", the sign its tab passes to changeChild.
                ConfigureUtils.app_datas.put("more", map);
            } else {
                for (int i = 0; i < count; i++) {
                    titles.add(new TabData(list.get(i).get("name"), list.get(i)));
                }
            }

            tabLayout.setMaxCount(5);
            tabLayout.setShowType(1);
            // A ColorStateList uses the first state set that matches: selected tabs get
            // menuTextPressColor, all others menuTextNormalColor.
            int[][] states = {
                    new int[]{android.R.attr.state_selected}, // 选中
                    new int[]{-android.R.attr.state_selected} // 未选中
            };
            int[] color = new int[]{
                    ConfigureUtils.parseAttrColor("menuTextPressColor"),
                    ConfigureUtils.parseAttrColor("menuTextNormalColor"),
            };
            final ColorStateList colorStateList = new ColorStateList(states, color);
            // Defaults to 1 when missing or non-numeric. setTextSize reads the value as sp.
            final int textSize = ConvertUtils.toInt(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "menuTextSize", "1"), 1);
            tabLayout.setInitTagCallback(new TabLayout.InitTagCallback() {
                @Override
                public View getView(int position, TabData bean) {
                    Map<String, String> map = (Map<String, String>) bean.getTag();
                    View tabView = mInflater.inflate(R.layout.main_tab_item, null);
                    ImageView icon = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
                    TextView textBig = (TextView) tabView.findViewById(R.id.tv_tab_text_big);
                    TextView text = (TextView) tabView.findViewById(R.id.tv_tab_text);
                    text.setTextColor(colorStateList);
                    textBig.setTextColor(colorStateList);
                    text.setTextSize(textSize);
                    textBig.setTextSize(textSize);
                    String id = ConfigureUtils.getMultiValue(map, "id", "");
                    String name = ConfigureUtils.getMultiValue(map, "name", "");
                    String english_name = ConfigureUtils.getMultiValue(map, "english_name", "");
                    // Style 1 shows the name and the English name as two text lines. Style 2 shows
                    // only an icon, menuHeight square. Style 3 shows a 30dp icon above the name.
                    // Any other style leaves the views as inflated.
                    switch (ConfigureUtils.getMenuStyle()) {
                        case 1:
                            textBig.setVisibility(View.VISIBLE);
                            text.setVisibility(View.VISIBLE);
                            textBig.setText(name);
                            text.setText(english_name);
                            break;
                        case 2:
                            icon.setVisibility(View.VISIBLE);
                            int menuHW = menuHeight;
                            icon.setLayoutParams(new LinearLayout.LayoutParams(menuHW, menuHW));
                            icon.setImageDrawable(ConfigureUtils.getModuleIconSelector(id));
                            break;
                        case 3:
                            icon.setVisibility(View.VISIBLE);
                            text.setVisibility(View.VISIBLE);
                            text.setText(name);
                            icon.setLayoutParams(new LinearLayout.LayoutParams(Util.toDip(30), Util.toDip(30)));
                            icon.setImageDrawable(ConfigureUtils.getModuleIconSelector(id));
                            break;
                    }
                    return tabView;
                }
            });
            tabLayout.setPageSelectListener(new OnPageSelectListener() {
                @Override
                public void onPageSelect(int position) {
                    switchModual(position);
                }
            });
            // The view callback and page listener are both set before setTags receives the tab
            // list.
            tabLayout.setTags(titles);
            ImageView cursor_underline = (ImageView) tabLayout.getCursorView().findViewById(R.id.cursor);
            cursor_underline.setBackgroundColor(ConfigureUtils.parseColor(ConfigureUtils.getSingleValue(ConfigureUtils.template_map,
                    "tabmoduleselectcolor", "#00ffffff")));
            // Selects the first tab 100 ms later through a Handler on the current thread's looper.
            // This also runs after a cached-data load, so a later network response selects tab 0
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchModual(0);
                }
            }, 100);
        }
    }

    /**
     * The position must lie within titles. mPos is recorded, the tab highlight is moved, and the
     * tab's sign is passed to changeChild.
     */
    public void switchModual(int position) {
        mPos = position;
        TabData bean = titles.get(position);
        tabLayout.updatePosition(position, true);
        changeChild((String) ((Map<String, String>) bean.getTag()).get("sign"));
    }

    /**
     * Finds the module's tab by its "id". A module without a tab, such as one hidden behind More,
     * opens through Go2Util.startExtraModule instead. An unknown sign does nothing.
     */
    public void switchModual(String sign) {
        Map<String, String> moduleData = ConfigureUtils.getModuleData(sign);
        if (moduleData != null) {
            mPos = containsModual(moduleData.get("id"));
            if (titles.size() <= mPos || mPos < 0) {
                Bundle bundle = new Bundle();
                bundle.putString("sign", sign);
                Go2Util.startExtraModule(mContext, bundle);
                return;
            }
            TabData bean = titles.get(mPos);
            tabLayout.updatePosition(mPos, true);
            changeChild((String) ((Map<String, String>) bean.getTag()).get("sign"));
        }
    }

    /**
     * Linear scan comparing each tab map's "id" with the given id. It returns -1 when none
     * matches, and also stops with -1 at the first null entry even if a later tab would match.
     */
    public int containsModual(String id) {
        if (titles != null) {
            int i = 0, j = titles.size();
            while (i < j) {
                TabData TabDate = titles.get(i);
                if (TabDate == null) {
                    return -1;
                }
                Map<String, String> modualData = (Map<String, String>) TabDate.getTag();
                if (modualData != null && modualData.get("id") != null && modualData.get("id").equals(id)) {
                    return i;
                }
                i++;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Child fragments are cached by module sign. A fragment taken out of the container stays here
     * and is reused the next time its tab is chosen.
     */
    private HashMap<String, Fragment> fmap = new HashMap<>();
    private String cname;

    /**
     * Logs the sign as an analytics event, then shows that module's fragment, creating and caching
     * it on first use.
     */
    public void changeChild(String sign) {
        UmengUtil.onEvent(mContext, sign);
        Fragment fragment = null;
        Map<String, String> map = ConfigureUtils.app_datas.get(sign);
        try {
            fragment = fmap.get(sign);
            // Choosing the module already shown returns here, after the event is logged but before
            // any transaction.
            if (TextUtils.equals(cname, sign)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isLoginChange returns false, so a cached fragment is always reused once created.
        if (fragment == null || isLoginChange(fragment)) {
            fragment = ConfigureUtils.getFragment(sign);
            if (fragment == null) {
                // An unconfigured sign shows a toast and leaves cname and the current fragment
                // unchanged.
                CustomToast.showToast(mContext, "该模块未配置", 100);
                return;
            }
            fmap.put(sign, fragment);
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // On the first call cname is null, and the HashMap lookup with a null key finds nothing,
        // so no removal happens.
        Fragment oldFragment = fmap.get(cname);
        if (oldFragment != null) {
            ft.remove(oldFragment);
        }
        cname = sign;
        ft.replace(R.id.frameLayout, fragment);
        // commitAllowingStateLoss lets a switch, including the delayed first one, commit after
        // state has been saved without throwing. The trade-off is that this change may be missing
        // when the UI state is restored.
        ft.commitAllowingStateLoss();
    }

    private boolean isLoginChange(Fragment fragment) {
        return false;
    }

}
