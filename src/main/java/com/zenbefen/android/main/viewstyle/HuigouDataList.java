/*
 * Shows a tabbed pager where the first tab lists products and each later tab shows either a login
 * prompt or a HuigouMyAdapter list, depending on the stored user token. After setTabs and
 * setDataLoadListener, show builds or reuses one ListViewLayout per tab. Tab 0 gets a product
 * adapter from HuigouFragment, and the other tabs check the token only when they are first
 * created. getSubView gives callers access to a tab's list, and selecting a page triggers that
 * page's first load after a delay.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.adapter.HuigouMyAdapter;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.home.HuigouFragment;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.css.ThemeStyle;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HuigouDataList extends SimplePagerView implements BaseDataList {

    private List<TabData> tabs;
    private DataLoadListener dataLoadListener;
    private int listTopMargin;

    public HuigouDataList(Context context, AttributeSet attrs) {
        super(context, attrs);
        listTopMargin = 0;
    }

    public HuigouDataList(Context context, boolean isShowColumn) {
        super(context, R.layout.default_tag_pager_layout);
        listTopMargin = 0;
        // The tab strip's top margin takes this offset. When a column bar is shown, the lists then
        // add Util.toDip(35) more.
        listTopMargin = Util.toDip(45);
        LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        lpTab.topMargin = listTopMargin;
        tabLayout.setLayoutParams(lpTab);
        if (isShowColumn) {
            listTopMargin += Util.toDip(35);
        }
    }

    @Override
    public void setMapping(ViewDataMapping mapping, FinalDb fdb) {

    }

    @Override
    public void setDataLoadListener(DataLoadListener dataLoadListener) {
        this.dataLoadListener = dataLoadListener;
    }

    @Override
    public void setHeaderPagerSize(int headerPagerSize) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void show(boolean isLocal) {
        if (isEnableTabBar) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            // With the tab bar disabled, a single tab labelled 全部报名 replaces any set tabs, so only
            // the product list at index 0 is built.
            tabs = new ArrayList<>();
            tabs.add(new TabData("NO", "全部报名"));
            tabLayout.setVisibility(View.GONE);
        }

        if (views == null) {
            views = new ArrayList<>();
        }
        List<View> newViews = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            ListViewLayout listView;
            // Existing views are reused by index, and only indices past the current view count are
            // created; surplus old views are dropped from newViews.
            if (i >= views.size()) {
                int bottomMargin = 20;
                if ("tabbed".equals(ConfigureUtils.temp_name)) {
                    bottomMargin += Util.toDip(ConfigureUtils.menuHeight);
                }
                // Index 0 always gets the product list, and indices 1 and up take the other
                // branch.
                if (i == 0) {
                    listView = new ListViewLayout(getContext(), null, listTopMargin, bottomMargin);
                    listView.setListLoadCall(dataLoadListener);
                    // HuigouProductAdapter is an inner class, so a fresh HuigouFragment instance
                    // is created here to enclose it.
                    listView.setAdapter(new HuigouFragment().new HuigouProductAdapter(getContext()));
                    listView.setEmptyText("无相关数据");
                    listView.getListView().setPullLoadEnable(false);
                } else {
                    // Later tabs use the five-argument ListViewLayout constructor, passing true as
                    // the extra flag.
                    listView = new ListViewLayout(getContext(), null, listTopMargin, bottomMargin, true);
                    listView.setListLoadCall(dataLoadListener);
                    // The token is checked only when the list is created. A reused view keeps the
                    // state it got then, so a later show does not swap a login prompt for the
                    // adapter.
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        listView.showLoginLayout(new ListViewLayout.ILogin() {

                            @Override
                            public void goLogin() {
                                // Opens LoginActivity using the pager's own context.
                                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                            }
                        });
                    } else {
                        listView.setAdapter(new HuigouMyAdapter(getContext()));
                        listView.setEmptyImage(R.drawable.huigou_nodata_2x);
                        listView.getListView().setPullLoadEnable(false);
                    }

                }
            } else {
                listView = (ListViewLayout) views.get(i);
            }
            // Divider height is applied on every call, reused views included, with 5 converted
            // through Util.dip2px.
            listView.getListView().setDividerHeight(Util.dip2px(getContext(), 5.0F));

            // Index, local flag and tab data are refreshed for every list on each call.
            listView.setIndex(i);
            listView.setLocal(isLocal);
            listView.setTabData(tabs.get(i));
            newViews.add(listView);
        }
        setViews(newViews);
        tabLayout.setTags(tabs);
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        // Looks the view up by position 500 ms later, when the runnable runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ListViewLayout) (views.get(position))).firstLoad();
            }
        }, 500);
    }

    /**
     * Returns null when no lists exist yet. Otherwise position is used directly as an index into
     * views.
     */
    public ListViewLayout getSubView(int position) {
        if (views != null && views.size() > 0)
            return (ListViewLayout) views.get(position);
        else
            return null;
    }

    @Override
    public void setModuleData(ModuleData datas) {

    }

    @Override
    public void setTabs(List<TabData> tabs) {
        this.tabs = tabs;
    }

    @Override
    public void setShowHeader(boolean isShowHeader) {

    }

    @Override
    public boolean isNonLeftView() {
        // True only when the tag layout is on position 0.
        return getTagLayout().getPostion() == 0;
    }

    @Override
    public void setListAdapterType(int type) {

    }

    @Override
    public void reinit() {

    }

    @Override
    public void destory() {

    }

    @Override
    public ThemeStyle getThemeStyle() {
        return null;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public View getCurrentListViewLayout() {
        return null;
    }


}
