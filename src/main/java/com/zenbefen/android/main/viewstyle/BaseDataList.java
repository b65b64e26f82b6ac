/*
 * Contract shared by the pager-based data lists. Callers configure tabs, mapping, module data and
 * a load listener, then call show to build the views, and afterwards query the view, tag layout,
 * position and theme. The implementations here leave several methods empty or return fixed values.
 */
package com.zenbefen.android.main.viewstyle;

import android.view.View;

import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.views.css.ThemeStyle;
import com.obdelin.pager.TabData;
import com.obdelin.pager.TabLayout;

import java.util.List;

import net.tsz.afinal.FinalDb;

public interface BaseDataList {

    void setModuleData(ModuleData datas);

    void setMapping(ViewDataMapping mapping, FinalDb fdb);

    void setDataLoadListener(DataLoadListener dataLoadListener);

    void setHeaderPagerSize(int headerPagerSize);

    void enableTabBar(boolean isEnableTabBar);

    View getView();

    void show(boolean isLocal);

    void setTabs(List<TabData> tabs);

    void setShowHeader(boolean isShowHeader);

    boolean isNonLeftView();

    TabLayout getTagLayout();

    View getCurrentListViewLayout();

    void reinit();

    void destory();

    void setListAdapterType(int type);

    ThemeStyle getThemeStyle();

    int getPosition();


}
