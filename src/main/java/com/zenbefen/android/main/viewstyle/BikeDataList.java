/*
 * Shows bike data as a tabbed pager of lists, and an integer type picks one of three item layouts
 * for the rows. setTabs, setDataLoadListener and optionally setListAdapterType are called before
 * show, which builds or reuses a ListViewLayout per tab and passes them to the inherited pager.
 * Each list's adapter asks a callback for item views, and that callback reads the current type and
 * the shared image loader. onPageSelected records the selected page for getPosition and schedules
 * that page's first load.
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
import com.zenbefen.android.main.viewstyle.items.BikeItem_01_View;
import com.zenbefen.android.main.viewstyle.items.BikeItem_02_View;
import com.zenbefen.android.main.viewstyle.items.BikeItem_03_View;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class BikeDataList extends SimplePagerView implements BaseDataList {
    private List<TabData> tabs;
    /**
     * One image loader instance, handed to every item view this list creates.
     */
    private ImageLoader loader = ImageLoader.getInstance();

    private int listTopMargin;
    /**
     * Last page index passed to onPageSelected. It is 0 until a page is selected.
     */
    private int position = 0;
    private DataLoadListener dataLoadListener;
    /**
     * Item layout selector, read each time an item view is created, so a change applies to rows
     * built after it.
     */
    private int type = 0;

    public BikeDataList(Context context, AttributeSet attrs) {
        super(context, attrs);
        listTopMargin = 0;
    }

    public BikeDataList(Context context, boolean isShowColumn) {
        super(context, R.layout.default_tag_pager_layout);
        // The same offset becomes the tab strip's top margin; when a column bar is shown, the
        // lists get a further Util.toDip(35) on top.
        listTopMargin = Util.toDip(45);
        LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        lpTab.topMargin = listTopMargin;
        tabLayout.setLayoutParams(lpTab);
        if (isShowColumn) {
            listTopMargin += Util.toDip(35);
        }
    }

    @Override
    public void setListAdapterType(int type) {
        this.type = type;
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
            // With the tab bar disabled, one placeholder tab replaces any tabs set earlier, so
            // exactly one list is built.
            tabs = new ArrayList<TabData>();
            tabs.add(new TabData("NO", "NO"));
            tabLayout.setVisibility(View.GONE);
        }

        if (views == null) {
            views = new ArrayList<View>();
        }
        List<View> newViews = new ArrayList<View>();
        for (int i = 0; i < tabs.size(); i++) {
            ListViewLayout listView;
            // Views are matched to tabs by index. For example, with 1 existing view and 2 tabs,
            // index 0 is reused and index 1 is created; surplus old views are left out of
            // newViews.
            if (i >= views.size()) {
                int bottomMargin = 20;
                // The tabbed template adds the converted menu height to the base bottom margin of
                // 20.
                if ("tabbed".equals(ConfigureUtils.temp_name)) {
                    bottomMargin += Util.toDip(ConfigureUtils.menuHeight);
                }
                listView = new ListViewLayout(getContext(), null, listTopMargin, bottomMargin);
                listView.setListLoadCall(dataLoadListener);
                // The adapter calls back for each new item view. The callback runs later than
                // show, so it sees the type value current at that moment.
                listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
                    @Override
                    public ItemView getItemView() {
                        ItemView item;
                        // Type 0 gives the first layout and 1 the second; any other value,
                        // negatives included, falls through to the third.
                        if (type == 0) {
                            BikeItem_01_View item01 = new BikeItem_01_View(getContext());
                            item01.init(loader);
                            item = item01;
                        } else if (type == 1) {
                            BikeItem_02_View item02 = new BikeItem_02_View(getContext());
                            item02.init(loader);
                            item = item02;
                        } else {
                            BikeItem_03_View item03 = new BikeItem_03_View(getContext());
                            item03.init(loader);
                            item = item03;
                        }
                        return item;
                    }
                }));
                listView.setEmptyText("无相关数据");
                listView.getListView().setPullLoadEnable(false);
            } else {
                listView = (ListViewLayout) views.get(i);
            }
            // Index, local flag and tab data are reassigned on every call, reused views included.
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
        // Stored before the delayed load is posted, so getPosition reflects the selection
        // immediately.
        this.position = position;
        // The view is looked up by position when the runnable fires 500 ms later, not when it is
        // posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ListViewLayout) (views.get(position))).firstLoad();
            }
        }, 500);
    }

    @Override
    public boolean isNonLeftView() {
        // True only when the tag layout is on position 0.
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

    @Override
    public View getCurrentListViewLayout() {
        return null;
    }
}
