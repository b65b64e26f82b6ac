/*
 * Shows airport data as a tabbed pager of lists, and the type string given at construction picks
 * between two list adapters. Callers pass tabs through setTabs and a load listener through
 * setDataLoadListener before calling show. show builds or reuses one ListViewLayout per tab and
 * hands them to the inherited pager through setViews. Selecting a page schedules that page's first
 * load after a delay, while most remaining interface methods are empty or return fixed values.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.adapter.AirPortListAdapter;
import com.zenbefen.android.main.adapter.AirPortListAdapter2;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.css.ThemeStyle;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class AirportDataList extends SimplePagerView implements
        BaseDataList {

    private List<TabData> tabs;
    private DataLoadListener dataLoadListener;
    /**
     * Top inset for each list. It is the tab strip's offset plus a further Util.toDip(35) when a
     * column bar is shown, and it stays 0 when the attribute constructor is used.
     */
    private int listTopMargin;
    private String type;

    public AirportDataList(Context context, AttributeSet attrs) {
        super(context, attrs);
        listTopMargin = 0;
    }

    public AirportDataList(Context context, boolean isShowColumn, String type) {
        super(context, R.layout.default_tag_pager_layout);
        this.type = type;
        listTopMargin = 0;
        // The same value becomes the tab strip's top margin, so the strip and the lists start from
        // one offset before the column adjustment below is added.
        listTopMargin = Util.toDip(45);
        LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        lpTab.topMargin = listTopMargin;
        tabLayout.setLayoutParams(lpTab);
        if (isShowColumn) {
            listTopMargin += Util.toDip(35);
        }
    }

    @Override
    public void setModuleData(ModuleData datas) {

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
            tabs = new ArrayList<>();
            tabs.add(new TabData("NO", "NO"));
            tabLayout.setVisibility(View.GONE);
        }

        if (views == null) {
            views = new ArrayList<>();
        }
        List<View> newViews = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            ListViewLayout listView;
            // Views are matched to tabs by index. With 2 existing views and 3 tabs, indices 0 and
            // 1 are reused and only index 2 is created; old views past the tab count are not
            // copied into newViews.
            if (i >= views.size()) {
                int bottomMargin = 20;
                // Under the tabbed template the bottom margin of 20 grows by the converted menu
                // height. Otherwise it stays 20.
                if ("tabbed".equals(ConfigureUtils.temp_name)) {
                    bottomMargin += Util.toDip(ConfigureUtils.menuHeight);
                }
                listView = new ListViewLayout(getContext(), null, listTopMargin, bottomMargin);
                listView.setListLoadCall(dataLoadListener);
                // The type is compared exactly as given, and any value other than air or air2
                // leaves the new list without an adapter set here.
                if (type.equals("air")) {
                    listView.setAdapter(new AirPortListAdapter());
                } else if (type.equals("air2")) {
                    listView.setAdapter(new AirPortListAdapter2());
                }
                listView.setEmptyText("无相关数据");
                listView.getListView().setPullLoadEnable(false);
            } else {
                listView = (ListViewLayout) views.get(i);
            }
            // Index, local flag and tab data are reassigned on every call, reused views included,
            // so a new isLocal value or tab list reaches every list.
            listView.setIndex(i);
            listView.setLocal(isLocal);
            listView.setTabData(tabs.get(i));
            newViews.add(listView);
        }
        setViews(newViews);
        tabLayout.setTags(tabs);
    }

    @Override
    public void setTabs(List<TabData> tabs) {
        this.tabs = tabs;
    }

    @Override
    public void setShowHeader(boolean isShowHeader) {

    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        // The first load runs 500 ms later on the inherited handler, and it looks the view up by
        // position only when it runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ListViewLayout) (views.get(position))).firstLoad();
            }
        }, 500);
    }

    @Override
    public boolean isNonLeftView() {
        // True only when the tag layout reports position 0, the leftmost tab.
        return getTagLayout().getPostion() == 0;
    }

    @Override
    public void reinit() {

    }

    @Override
    public void destory() {

    }

    @Override
    public void setListAdapterType(int type) {

    }

    @Override
    public View getCurrentListViewLayout() {
        return null;
    }

    @Override
    public ThemeStyle getThemeStyle() {
        return null;
    }

    @Override
    public int getPosition() {
        return 0;
    }

}
