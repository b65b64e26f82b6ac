/*
 * A tabbed pager for a benefits module, built on SimplePagerView, with one ListViewLayout per tab.
 * The constructor places the tab strip below a 45dp band and works out the list top margin. show
 * builds missing pages and reuses existing ones by index. The first page lists products, and later
 * pages list the user's items or a login prompt when no user token is set. onPageSelected starts
 * the selected page's first load after a delay. With columns shown, tabs must come from setTabs
 * before show. Several BaseDataList methods here are empty or return fixed values.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.BuyBenefitsFragment;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.adapter.BuyBenefitsMyAdapter;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.ViewDataMapping;
import com.zenbefen.android.factory.constants.MainUI;
import com.zenbefen.android.factory.interfaces.BaseDataList;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.css.ThemeStyle;
import com.zenbefen.android.factory.views.tab.SimplePagerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class BuyBenefitsDataList extends SimplePagerView implements BaseDataList {

    private DataLoadListener dataLoadListener;
    private List<TabData> tabs;
    private String sign;

    public BuyBenefitsDataList(Context m, int pagerLayoutId,
                               Map<String, String> module_data, HogeActionBar actionBar) {
        super(m, pagerLayoutId, module_data, actionBar);
        // The lists start 45dp down; when the tab strip shows they move 35dp further, 80dp in all,
        // so they sit under it.
        listTopMargin = Util.toDip(45);
        RelativeLayout.LayoutParams lpTab = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        lpTab.topMargin = listTopMargin;
        tabLayout.setLayoutParams(lpTab);
        if (isShowColumn) {
            listTopMargin += Util.toDip(35);
        }
        // The module sign goes to both adapters and to the login screen.
        sign = ConfigureUtils.getMultiValue(module_data, "sign", "");
    }

    @Override
    public void setDataLoadListener(DataLoadListener dataLoadListener) {
        this.dataLoadListener = dataLoadListener;
    }

    @Override
    public void setHeaderPagerSize(int headerPagerSize) {

    }


    @Override
    public void setMapping(ViewDataMapping mapMapping, FinalDb db) {

    }


    @Override
    public View getView() {
        return this;
    }

    @Override
    public void show(boolean isFristShow) {
        if (isShowColumn) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            // With columns hidden, any tabs from setTabs are replaced by one "NO" tab, so exactly
            // one page is built.
            tabs = new ArrayList<>();
            tabs.add(new TabData("NO", "全部报名"));
            tabLayout.setVisibility(View.GONE);
        }

        if (views == null) {
            views = new ArrayList<>();
        }

        List<View> refreshlists = new ArrayList<>();
        // Pages already in views are reused by index; only indexes past its size create new
        // layouts.
        for (int i = 0; i < tabs.size(); i++) {
            ListViewLayout listView;
            if (i >= views.size()) {
                // The bottom margin is 20, plus the menu height converted by toDip in the drawer2
                // template; with the default "50" that is 20 + toDip(50).
                int bottomMargin = 20;
                if (MainUI.valueOf(ConfigureUtils.template_map.get("temp_name")) == MainUI.drawer2) {
                    int menuHeight = Util.toDip(Integer.valueOf(ConfigureUtils.getMultiValue(module_data,
                            "menuHeight", "50")));
                    bottomMargin += menuHeight;
                }
                // Index 0 is the product list, with pull-to-load-more off.
                if (i == 0) {
                    listView = new ListViewLayout(getContext(), null, listTopMargin, bottomMargin);
                    listView.setListLoadCall(dataLoadListener);
                    listView.setAdapter(new BuyBenefitsFragment().new HuigouProductAdapter(mContext, sign));
                    listView.setEmptyText("无相关数据");
                    listView.getListView().setPullLoadEnable(false);
                } else {
                    listView = new ListViewLayout(getContext(), null, listTopMargin, bottomMargin, true, module_data);
                    listView.setListLoadCall(dataLoadListener);

                    // The token is checked only when a page is created; a reused page keeps the
                    // content chosen then.
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        listView.showLoginLayout(new ListViewLayout.ILogin() {
                            @Override
                            public void goLogin() {
                                Go2Util.goLoginActivity(mContext, sign);
                            }
                        });
                    } else {
                        listView.setAdapter(new BuyBenefitsMyAdapter(getContext(), sign));
                        listView.setEmptyImage(R.drawable.buybenefits_nodata_2x);
                        listView.getListView().setPullLoadEnable(false);
                    }
                }
            } else {
                listView = (ListViewLayout) views.get(i);
            }
            // Divider, index, local flag and tab data are set again on every show, for new and
            // reused pages alike.
            listView.getListView().setDividerHeight(Util.dip2px(5));
            listView.setIndex(i);
            listView.setLocal(isFristShow);
            listView.setTabData(tabs.get(i));
            refreshlists.add(listView);
        }

        // Pages are handed over before the tab tags so that each tag has a page.
        setViews(refreshlists);
        tabLayout.setTags(tabs);
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);

        // After 500 ms the page at position is looked up in views and loaded for the first time.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((ListViewLayout) views.get(position)).firstLoad();
            }
        }, 500);

    }

    @Override
    public void reinit() {

    }


    @Override
    public ThemeStyle getThemeStyle() {
        return null;
    }

    @Override
    public void setShowHeader(boolean isShowHeader) {

    }

    @Override
    public boolean isNonLeftView() {
        // True only when the tag layout is on its first tab.
        return getTagLayout().getPostion() == 0;
    }


    @Override
    public void destory() {

    }


    @Override
    public View getCurrentListViewLayout() {
        return null;
    }


    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public void setListAdapterType(int listAdapterType) {

    }


    public ListViewLayout getSubView(int pos) {
        // Returns null when there are no pages; otherwise pos must be a valid index.
        return views != null && views.size() > 0 ? (ListViewLayout) views.get(pos) : null;
    }


    @Override
    public void setTabs(List<TabData> tabs) {
        this.tabs = tabs;
    }

}
