/*
 * Presents order lists as pages of a tab pager, one ListViewLayout per tab. show() builds or
 * reuses a page for each tab. It wires new pages to the shared DataLoadListener and to an adapter
 * whose rows are MyOrderItemView instances sharing one ImageLoader. onPageSelected records the
 * chosen index and starts that page's first load after a 500 ms delay, and the recorded index
 * drives getPosition and getCurrentListViewLayout. setDataLoadListener has to run before show(),
 * since show() hands the listener only to pages it creates, and so does setTabs when the tab bar
 * is enabled, since show() iterates the tabs.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.css.ThemeStyle;
import com.zenbefen.android.main.viewstyle.items.MyOrderItemView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 我的订单
 *
 */
public class MyOrderDataList extends SimplePagerView implements BaseDataList{
    private ImageLoader loader=ImageLoader.getInstance();
    private DataLoadListener dataLoadListener;
    private int listTopMargin = 0;
    private List<TabData> tabs;
    /**
     * Index of the selected page; it is 0 until onPageSelected runs.
     */
    private int position = 0;
    private int type = 0;
    /**
     * Pages built by the latest show(). The list is empty before the first call, so
     * getCurrentListViewLayout then yields null.
     */
    private List<View> newViews = new ArrayList<>();

    /**
     * Layout-inflation constructor: listTopMargin stays 0 and the tab bar keeps its inflated
     * margin.
     */
    public MyOrderDataList(Context context, AttributeSet atts) {
        super(context, atts);
    }

    public MyOrderDataList(Context context, boolean isShowColumn) {
        super(context, R.layout.default_tag_pager_layout);
        // The tab bar sits Util.toDip(45) from the top. When a column bar is shown, the lists
        // start a further Util.toDip(35) lower, so they clear both bars.
        listTopMargin = Util.toDip(45);
        LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        lpTab.topMargin = listTopMargin;
        tabLayout.setLayoutParams(lpTab);
        if (isShowColumn) { listTopMargin += Util.toDip(35); }
    }

    @Override
    public void setListAdapterType(int type) {
        this.type = type;
    }

    @Override
    public void setMapping(ViewDataMapping mapping, FinalDb fdb) {

    }

    @Override
    public void setDataLoadListener(DataLoadListener loadListener) {
        this.dataLoadListener = loadListener;
    }

    @Override
    public void setHeaderPagerSize(int size) {

    }

    @Override
    public void setModuleData(ModuleData datas) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public View getCurrentListViewLayout() {
        // Guards the index against the current page list: position 2 with two pages returns null
        // instead of throwing.
        return position < newViews.size() ? newViews.get(position) : null;
    }

    @Override
    public void show(boolean isLocal) {

        if (isEnableTabBar) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            // Without a tab bar, a single placeholder tab replaces whatever setTabs supplied, so
            // exactly one page is built.
            tabs = new ArrayList<TabData>();
            tabs.add(new TabData("NO", "NO"));
            tabLayout.setVisibility(View.GONE);
        }
        if (views == null) {
            views = new ArrayList<View>();
        }
        newViews = new ArrayList<>();
        // Pages are matched to tabs by index. With two existing pages and three tabs, pages 0 and
        // 1 are reused and only page 2 is created.
        for (int i = 0; i < tabs.size(); i++) {
            ListViewLayout listView = null;
            if (i >= views.size()) {
                int b_margin = 20;
                if ("tabbed".equals(ConfigureUtils.temp_name)) {
                    b_margin += Util.toDip(ConfigureUtils.menuHeight);
                }
                listView = new ListViewLayout(getContext(),null,listTopMargin,b_margin);
                listView.setListLoadCall(dataLoadListener);
                listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
                    @Override
                    public ItemView getItemView() {
                        MyOrderItemView itemView = new MyOrderItemView(getContext());
                        itemView.init(loader);
                        return itemView;
                    }
                }));

                // Shown when the list has no entries; the text reads "no related orders".
                listView.setEmptyText("无相关订单");
                listView.setEmptyTextColor("#999999");
                listView.setEmptyHeadImage(R.drawable.submit_icon_null_2x);

                listView.getListView().setPullLoadEnable(false);

            } else {
                listView = (ListViewLayout) views.get(i);
            }
            // Index, local flag and tab data are reassigned on reused pages too, so each page
            // matches its current tab after the tabs change.
            listView.setIndex(i);
            listView.setLocal(isLocal);
            listView.setTabData(tabs.get(i));
            newViews.add(listView);
        }

        this.setViews(newViews);
        tabLayout.setTags(tabs);
    }

    @Override
    public void setTabs(List<TabData> tabs) {
        this.tabs = tabs;
    }

    @Override
    public void setShowHeader(boolean isShow) {

    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        // The index is stored before scheduling, so getPosition and getCurrentListViewLayout
        // reflect the new page at once.
        this.position = position;
        // The delayed task runs on the pager's handler 500 ms later and reads the superclass views
        // list at the captured index.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ListViewLayout) views.get(position)).firstLoad();

            }
        }, 500);
    }

    @Override
    public boolean isNonLeftView() {
        // True when the tag layout is on its first tab.
        return getTagLayout().getPostion() == 0;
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
        return position;
    }
}
