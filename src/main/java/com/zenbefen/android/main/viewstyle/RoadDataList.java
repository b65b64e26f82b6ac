/*
 * Shows road-condition lists as pages of a tab pager, one ListViewLayout per tab, with rows made
 * as RoadItemView instances sharing one ImageLoader. show() reuses existing pages by index, builds
 * the missing ones with the shared DataLoadListener, and hands each page its index, local flag and
 * tab data. onPageSelected stores the index for getPosition and starts that page's first load
 * after 500 ms. setDataLoadListener has to precede show(), and so does setTabs when the tab bar is
 * enabled.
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
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 路况导航列表样式
 *
 */
public class RoadDataList extends SimplePagerView implements BaseDataList{

    private DataLoadListener dataLoadListener;
    private List<TabData> tabs;
    private int listTopMargin = 0;
    private int position = 0;
    private ImageLoader loader = ImageLoader.getInstance();

    /**
     * Layout-inflation constructor: listTopMargin stays 0.
     */
    public RoadDataList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The tab bar is Util.toDip(45) from the top. With a column bar shown, the lists start
     * Util.toDip(35) lower again.
     */
    public RoadDataList(Context context,boolean isShowColumn){
        super(context,R.layout.default_tag_pager_layout);
        listTopMargin = Util.toDip(45);
        LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        lpTab.topMargin = listTopMargin;
        tabLayout.setLayoutParams(lpTab);
        if(isShowColumn) listTopMargin += Util.toDip(35);

    }

    @Override
    public void setListAdapterType(int type) {

    }

    @Override
    public void setMapping(ViewDataMapping vdm, FinalDb db) {

    }

    @Override
    public void setDataLoadListener(DataLoadListener dataLoadListener) {
        this.dataLoadListener = dataLoadListener;
    }

    @Override
    public void setHeaderPagerSize(int headerPagerSize) {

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
        // Always null here, although getPosition does track the selected page.
        return null;
    }

    @Override
    public void show(boolean isLocal) {
        if(isEnableTabBar){
            tabLayout.setVisibility(View.VISIBLE);
        }else{
            // Without a tab bar, a single placeholder tab replaces any tabs given to setTabs,
            // giving one page.
            tabs = new ArrayList<>();
            tabs.add(new TabData("NO","NO"));
            tabLayout.setVisibility(View.GONE);
        }
        if(views==null) views = new ArrayList<>();
        List<View> viewList = new ArrayList<>();
        for(int i=0;i<tabs.size();i++){
            ListViewLayout listView = null;
            // Example: with one existing page and two tabs, page 0 is reused and page 1 is built.
            if(i<views.size()){
                listView = (ListViewLayout) views.get(i);
            }else{
                int b_margin = 20;
                if("tabbed".equals(ConfigureUtils.temp_name))
                    b_margin+=Util.toDip(ConfigureUtils.menuHeight);

                listView = new ListViewLayout(getContext(),null,listTopMargin,b_margin);

                listView.setListLoadCall(dataLoadListener);
                listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
                    @Override
                    public ItemView getItemView() {
                        RoadItemView itemView = new RoadItemView(getContext());
                        itemView.init(loader);
                        return itemView;
                    }
                }));

                // Text shown when the list is empty; it reads "no related data".
                listView.setEmptyText("无相关数据");
                listView.getListView().setPullLoadEnable(false);
            }

            // Reassigned on reused pages too, so each page matches its current tab.
            listView.setIndex(i);
            listView.setLocal(isLocal);
            listView.setTabData(tabs.get(i));
            viewList.add(listView);
        }

        this.setViews(viewList);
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
        // The index is stored before the delayed first load, which runs on the pager's handler 500
        // ms later against the superclass views list.
        this.position = position;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ListViewLayout)views.get(position)).firstLoad();
            }
        },500);
    }

    @Override
    public boolean isNonLeftView() {
        // True when the tag layout is on its first tab.
        return getTagLayout().getPostion()==0;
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
