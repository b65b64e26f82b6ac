/*
 * Builds a bottom tab bar of app modules from a JSON configuration and swaps the matching child
 * fragment into a frame when a tab is selected. onCreateView inflates and styles the layout once,
 * then loads the cached config from the local database and requests a fresh one over HTTP. Each
 * result goes through adapterModuleData, which rebuilds the shared ConfigureUtils.module_list and
 * the titles list, configures the TabLayout and selects the first tab after a short delay.
 * Selection flows through switchModual into changeChild, which keeps one fragment per module id in
 * fmap, tracks the shown module in cname and recreates the login or user-center fragment when the
 * token state no longer fits it.
 */
package com.zenbefen.android.main.menu;

import android.content.Intent;
import android.content.res.ColorStateList;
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

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseFragment;
import com.zenbefen.android.main.ModuleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBAppBean;
import com.zenbefen.android.main.bean.ModuleBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.user.e.LoginFragment;
import com.zenbefen.android.main.user.e.UCenterFragment;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.obdelin.pager.OnPageSelectListener;
import com.obdelin.pager.TabData;
import com.obdelin.pager.TabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class TabMenuFragment extends BaseFragment {
    /**
     * Root view inflated once and returned again on later onCreateView calls, so the tab bar and
     * loaded config survive the fragment's view being recreated.
     */
    private View mContentView;
    private TabLayout tabLayout;
    LayoutInflater mInflater;

    /**
     * Tabs currently shown; each TabData tag is the ModuleData it opens, and indexes here match
     * TabLayout positions used by switchModual.
     */
    final List<TabData> titles = new ArrayList<>();
    private boolean mDBIsNull = true;
    /**
     * Module id of the fragment currently in the frame; null until the first successful
     * changeChild.
     */
    private String cname;
    /**
     * Last requested tab position; can hold -1 after switchModual(ModuleData) finds no matching
     * tab.
     */
    private int mPos = 0;
    /**
     * Fragments cached by module id, so returning to a tab reuses its instance unless
     * isLoginChange forces a new one.
     */
    private HashMap<String, Fragment> fmap = new HashMap<String, Fragment>();

    @Override
    protected View findViewById(int id) {
        // Only valid after onCreateView has assigned mContentView.
        return mContentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Only the first call builds the layout and starts loading config; later calls reuse the
        // same view.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.main_tab, null);
            tabLayout = (TabLayout) findViewById(R.id.tab_layout);

            RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
            lpt.height = Util.toDip(ConfigureUtils.menuHeight);
            tabLayout.setLayoutParams(lpt);
            tabLayout.setBackgroundColor(ConfigureUtils.menuBackgroundColor);
            // The configured alpha is a fraction scaled to 0..255, e.g. 0.5 gives (int)(127.5) =
            // 127.
            tabLayout.getBackground().setAlpha((int) (ConfigureUtils.menuBackgroundAlpha * 255));
            View divider = findViewById(R.id.divider);
            divider.setBackgroundColor(ConfigureUtils.menuDividerColor);

            // Cached config runs first so tabs can appear before the network replies; a successful
            // reply then rebuilds them through adapterModuleData.
            getAppDataFromDB();
            getAppData();
        }
        //缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Linear scan returning the first tab whose module id equals id, or -1; the synthetic "More"
     * tab has id "0" and can match too.
     */
    public int containsModual(String id) {
        int i = -1;
        for (i = 0; i < titles.size(); i++) {
            ModuleData modualData = (ModuleData) titles.get(i).getTag();
            if (modualData.getModule_id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Calls equals on the argument, so a tab whose ui is null simply does not match, but a null ui
     * argument would throw.
     */
    public int containsModualByUI(String ui) {
        int i = -1;
        for (i = 0; i < titles.size(); i++) {
            ModuleData modualData = (ModuleData) titles.get(i).getTag();
            if (ui.equals(modualData.getUi())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 从本地数据库获取config
     */
    private void getAppDataFromDB() {
        // Only the first stored row is read; a successful network load deletes all rows before
        // saving, leaving a single cached config.
        List<DBAppBean> appDatas = fdb.findAll(DBAppBean.class);
        if (appDatas != null && appDatas.size() > 0) {
            DBAppBean bean = appDatas.get(0);
            if (bean != null) {
                String data = bean.getData();
                if (!TextUtils.isEmpty(data)) {
                    List<ModuleBean> list = ConfigureUtils.parseModule(bean.getData());
                    if (list != null && list.size() > 0) {
                        mDBIsNull = false;
                        adapterModuleData(list);
                    }
                }
            }
        }
    }

    /**
     * 网络获取配置config
     */
    private void getAppData() {
        // Each query parameter is added with a leading "&" to the configured base URL; AD_IMG
        // falls back to an empty string when not stored.
        String url = ConfigureUtils.app + "&version_code=" + Util.getVersionCode(getActivity()) + "&version=" + Util.getVersionName(getActivity()) + "&debug=" + Util.getDebug() + "&adimg=" + mSharedPreferenceService.get("AD_IMG", "");
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                // An empty reply leaves whatever tabs the database cache produced in place.
                if (!Util.isEmpty(t)) {
                    DBAppBean dbAppBean = new DBAppBean();
                    dbAppBean.setData(t);
                    dbAppBean.setUrl(url);
                    fdb.deleteByWhere(DBAppBean.class, null);
                    fdb.save(dbAppBean);
                    // Ads are parsed from the same reply before the module list is built from it.
                    JsonUtil.parseAd(t);
                    List<ModuleBean> list = ConfigureUtils.parseModule(t);
                    adapterModuleData(list);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                // Failure only reports the cause; tabs built from the cache, if any, stay usable.
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    /**
     * 由ModuleBean转换为ModuleData
     *
     * @param lists
     */
    protected void adapterModuleData(List<ModuleBean> lists) {
        // A new list replaces the shared one on every call, so the cache pass and the network pass
        // each rebuild it from scratch.
        ConfigureUtils.module_list = new ArrayList<ModuleData>();
        for (ModuleBean bean : lists) {
            // Modules with no entry in module_datas are kept only when their type is "2", as link
            // modules; known modules get their name and icon updated in place, and their link too
            // when the type is "2".
            if (ConfigureUtils.module_datas.get(bean.getModule_id()) == null) {
                if (bean.getType().equals("2")) {
                    ModuleData m = new ModuleData();
                    m.setModule_id(bean.getModule_id());
                    m.setWebUrl(bean.getOutlink());
                    m.setName(bean.getTitle());
                    m.setIcon(bean.getIcon());
                    ConfigureUtils.module_list.add(m);
                }
            } else {
                if (bean.getType().equals("2")) {
                    ConfigureUtils.module_datas.get(bean.getModule_id()).setWebUrl(bean.getOutlink());
                }
                ConfigureUtils.module_datas.get(bean.getModule_id()).setIcon(bean.getIcon());
                ConfigureUtils.module_datas.get(bean.getModule_id()).setName(bean.getTitle());
                ConfigureUtils.module_list.add(ConfigureUtils.module_datas.get(bean.getModule_id()));
            }
        }

        final List<ModuleData> list = ConfigureUtils.module_list;
        titles.clear();

        // With no modules, titles is cleared and nothing is configured or selected.
        if (list != null && list.size() > 0) {
            int count = list.size();
            // More than five modules gives the first four plus a synthetic "More" tab, e.g. seven
            // modules become 4 + 1 = 5 tabs; exactly five are all shown.
            if (list.size() > 5) {
                count = 4;
                for (int i = 0; i < count; i++) {
                    titles.add(new TabData(list.get(i).getName(), list.get(i)));
                }
                ModuleData moreModual = new ModuleData();
                moreModual.setEnglish_name("More");
                moreModual.setModule_id("0");
                moreModual.setName("更多");
                moreModual.setModule_type("more");
                moreModual.setNavBarTitle("更多");
                titles.add(new TabData("更多", moreModual));

            } else {
                for (int i = 0; i < count; i++) {
                    titles.add(new TabData(list.get(i).getName(), list.get(i)));
                }
            }
            tabLayout.setMaxCount(5);
            tabLayout.setShowType(1);

            // Colors are matched by index, so the press color applies when selected and the normal
            // color otherwise.
            int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_selected}};

            int menuTextPressColor = ConfigureUtils.menuTextPressColor;
            int menuTextNormalColor = ConfigureUtils.menuTextNormalColor;
            int[] color = new int[]{menuTextPressColor, menuTextNormalColor};
            final ColorStateList colorStateList = new ColorStateList(states, color);

            final int textSize = ConfigureUtils.menuTextSize;

            tabLayout.setInitTagCallback(new TabLayout.InitTagCallback() {

                @Override
                public View getView(int position, TabData bean) {
                    ModuleData data = (ModuleData) bean.getTag();

                    View tabView = mInflater.inflate(R.layout.main_tab_item, null);
                    ImageView icon;
                    TextView textBig, text;
                    icon = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
                    textBig = (TextView) tabView.findViewById(R.id.tv_tab_text_big);
                    text = (TextView) tabView.findViewById(R.id.tv_tab_text);

                    text.setTextColor(colorStateList);
                    textBig.setTextColor(colorStateList);

                    text.setTextSize(textSize);
                    textBig.setTextSize(textSize);

                    // Style 1 shows the name large with the English name under it, style 2 a 40dp
                    // icon only, style 3 a 30dp icon with the name; any other value leaves the
                    // item as inflated.
                    switch (ConfigureUtils.getMenuStyle()) {
                        case 1:
                            textBig.setVisibility(View.VISIBLE);
                            text.setVisibility(View.VISIBLE);
                            textBig.setText(data.getName());
                            text.setText(data.getEnglish_name());
                            break;
                        case 2:
                            icon.setVisibility(View.VISIBLE);
                            icon.setLayoutParams(new LinearLayout.LayoutParams(Util.toDip(40), Util.toDip(40)));
                            icon.setImageDrawable(ConfigureUtils.getModuleIconSelector(data.getModule_id()));
                            break;
                        case 3:
                            icon.setVisibility(View.VISIBLE);
                            text.setVisibility(View.VISIBLE);
                            text.setText(data.getName());
                            icon.setLayoutParams(new LinearLayout.LayoutParams(Util.toDip(30), Util.toDip(30)));
                            icon.setImageDrawable(ConfigureUtils.getModuleIconSelector(data.getModule_id()));
                            break;
                        default:
                            break;
                    }
                    return tabView;
                }
            });
            // 切换事件
            tabLayout.setPageSelectListener(new OnPageSelectListener() {

                @Override
                public void onPageSelect(int position) {
                    switchModual(position);
                }
            });

            tabLayout.setTags(titles);

            ImageView cursor_underline = (ImageView) tabLayout.getCursorView().findViewById(R.id.cursor);
            cursor_underline.setBackgroundColor(ConfigureUtils.tabmoduleselectcolor);

            // Posting on a new Handler tied to the calling thread's looper opens the first tab 100
            // ms later; a second run after the network load returns early in changeChild if the
            // same module is still shown.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    switchModual(0);
                }
            }, 100);
        }
    }

    /**
     * 切换标签
     *
     * @param position
     */
    public void switchModual(int position) {
        // No bounds check, so position must be a valid index into titles; the analytics event uses
        // the tab's English name, "More" for the synthetic tab.
        mPos = position;
        TabData bean = titles.get(position);
        tabLayout.updatePosition(position, true);
        changeChild((ModuleData) bean.getTag());
        MobclickAgent.onEvent(getActivity(), ((ModuleData) bean.getTag()).getEnglish_name());
    }

    /**
     * 根据UI类型切换标签 （供外部调）
     *
     * @param moduleData
     */
    public void switchModual(ModuleData moduleData) {
        // The tab is switched for any matching tab, including the first. No match (-1) opens the
        // module in a new ModuleActivity instead. mPos keeps that value either
        // way.
        mPos = containsModualByUI(moduleData.getUi());
        if (titles.size() > mPos && mPos >= 0) {
            TabData bean = titles.get(mPos);
            tabLayout.updatePosition(mPos, true);
            changeChild((ModuleData) bean.getTag());
            MobclickAgent.onEvent(getActivity(), ((ModuleData) bean.getTag()).getEnglish_name());
            return;
        }
        Intent intent = new Intent(mContext, ModuleActivity.class);
        intent.putExtra(Variable.MODULE_DATE, moduleData);
        mContext.startActivity(intent);
    }

    /**
     * 先移除，缓存fragment没有的时候添加
     *
     * @param data
     */
    public void changeChild(ModuleData data) {
        // Look up the cached fragment first so isLoginChange can judge whether it still fits the
        // login state.
        Fragment fragment = fmap.get(data.getModule_id());
        boolean isloginChange = isLoginChange(fragment);

        // Reselecting the shown module does nothing unless login state changed, in which case even
        // the current module is rebuilt.
        if (TextUtils.equals(cname, data.getModule_id()) && !isloginChange) {
            return;
        }

        if (fragment == null || isloginChange) {
            fragment = ConfigureUtils.getFragment(data);
            // A module with no fragment mapping shows a toast and keeps the current fragment on
            // screen.
            if (fragment == null) {
                CustomToast.showToast(getActivity(), "该模块未配置");
                return;
            } else {
                fmap.put(data.getModule_id(), fragment);
            }
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // On the first switch cname is null; HashMap accepts a null key and returns null, so
        // nothing is removed.
        Fragment oldFragment = fmap.get(cname);
        if (oldFragment != null) {
            // The old fragment leaves the frame but stays in fmap for reuse when its tab is chosen
            // again.
            ft.remove(oldFragment);
        }

        cname = data.getModule_id();
        ft.replace(R.id.frameLayout, fragment);
        // Allowing state loss lets switches made from the delayed runnable or network callback go
        // through even after state was saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * 判断当前有登录状态改变，则重新new 当前界面
     *
     * @param fragment
     * @return
     */
    private boolean isLoginChange(Fragment fragment) {
        // True only when a cached UCenterFragment meets an empty token or a cached LoginFragment
        // meets a non-empty one; any other fragment, or null, gives false.
        boolean isChanged = false;
        if (fragment instanceof UCenterFragment) {
            isChanged = TextUtils.isEmpty(Variable.SETTING_USER_TOKEN);
        } else if (fragment instanceof LoginFragment) {
            if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN))
                isChanged = true;
        }
        return isChanged;
    }
}
