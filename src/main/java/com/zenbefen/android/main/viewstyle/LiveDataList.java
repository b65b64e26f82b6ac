/*
 * Shows live data as a tabbed pager of lists whose rows are LiveItemView instances configured with
 * a mapping, a database handle and module data. setMapping, setModuleData, setTabs and
 * setDataLoadListener store what show needs later. show builds or reuses one ListViewLayout per
 * tab and passes them to the inherited pager. An adapter callback creates item views lazily and
 * reads the stored fields at that time, so values set after show still reach rows created later;
 * selecting a page triggers that page's first load after a delay.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.css.ThemeStyle;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class LiveDataList extends SimplePagerView implements BaseDataList {
    private List<TabData> tabs;
    /**
     * Display options, image loader and first-display listener are single instances shared by
     * every item view this class creates.
     */
    private DisplayImageOptions options = ImageOption.def_50;
    private ImageLoader loader = ImageLoader.getInstance();
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

    private int listTopMargin;
    private DataLoadListener dataLoadListener;
    /**
     * Module data stored by setModuleData and passed to each new item view. It stays null until
     * set.
     */
    private ModuleData datas;

    public LiveDataList(Context context, AttributeSet attrs) {
        super(context, attrs);
        listTopMargin = 0;
    }

    public LiveDataList(Context context, boolean isShowColumn) {
        super(context, R.layout.default_tag_pager_layout);
        listTopMargin = 0;
        // The tab strip's top margin takes this offset. When a column bar is shown, the lists get
        // a further Util.toDip(35).
        listTopMargin = Util.toDip(45);
        LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        lpTab.topMargin = listTopMargin;
        tabLayout.setLayoutParams(lpTab);
        if (isShowColumn) {
            listTopMargin += Util.toDip(35);
        }
    }

    @Override
    public void setDataLoadListener(DataLoadListener dataLoadListener) {
        this.dataLoadListener = dataLoadListener;
    }

    @Override
    public void setHeaderPagerSize(int headerPagerSize) {

    }

    @Override
    public void setTabs(List<TabData> tabs) {
        this.tabs = tabs;
    }

    /**
     * Mapping and database handle stored by setMapping. Only the item callback reads them; show
     * itself does not.
     */
    private ViewDataMapping mapping;
    private FinalDb fdb;

    @Override
    public void setMapping(ViewDataMapping mapping, FinalDb fdb) {
        this.fdb = fdb;
        this.mapping = mapping;
    }

    @Override
    public void show(boolean isLocal) {
        if (isEnableTabBar) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            // With the tab bar disabled, one placeholder tab replaces any tabs set earlier, so
            // exactly one list is built.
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
            // Views are reused by index. Only indices at or past the current view count get a new
            // list, and surplus old views are left out of newViews.
            if (i >= views.size()) {
                int bottomMargin = 20;
                // The tabbed template adds the converted menu height to the base bottom margin of
                // 20.
                if ("tabbed".equals(ConfigureUtils.temp_name)) {
                    bottomMargin += Util.toDip(ConfigureUtils.menuHeight);
                }
                listView = new ListViewLayout(getContext(), null, listTopMargin, bottomMargin);
                listView.setListLoadCall(dataLoadListener);
                // Each item view is built on demand from the current mapping, fdb and datas
                // fields, together with the shared options, loader and listener.
                listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
                    @Override
                    public ItemView getItemView() {
                        LiveItemView item = new LiveItemView(getContext());
                        item.init(mapping, options, loader,
                                animateFirstListener, fdb, datas);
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
    public View getView() {
        return this;
    }

    @Override
    public void setShowHeader(boolean isShowHeader) {

    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        // The first load runs 500 ms later, and it looks the view up by position when it fires.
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
        return 0;
    }

    @Override
    public void setListAdapterType(int type) {

    }

    @Override
    public void setModuleData(ModuleData datas) {
        this.datas = datas;
    }

    @Override
    public View getCurrentListViewLayout() {
        return null;
    }
}
