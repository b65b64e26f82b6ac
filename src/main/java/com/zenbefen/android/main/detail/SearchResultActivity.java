/*
 * Shows goods search results for a keyword passed in as an intent extra, paging them from a
 * configured search URL into a pull-to-refresh list. The first refresh of an empty list shows a
 * cached copy from the local database before the network reply, and each refresh reply is saved
 * back under the same URL. Three drop-down pop-ups (type, area, sort) list entries from
 * getTypeData's lists, record the chosen ids and start a new refresh. The back key and the back
 * icon finish with RESULT_CODE and a FINISH_ACTIVITY flag, while tapping the search box just
 * finishes.
 */
package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.adapter.HomeGoodsListAdapter;
import com.zenbefen.android.main.adapter.TypeChildListAdapter;
import com.zenbefen.android.main.adapter.TypeListAdapter;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.GoodsTypeBean;
import com.zenbefen.android.main.bean.OrderHomeBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 搜索结果
 *
 */
public class SearchResultActivity extends BaseSimpleActivity implements DataLoadListener,
        ModuleBackEvent,View.OnClickListener {

    /**
     * Page size sent as count; a reply with at least this many items keeps pull-to-load enabled.
     */
    public static final int DETAULT_COUNT = 10;
    /**
     * Intent extra holding the keyword; onCreate reads it through getExtras(), so the starting
     * Intent must carry extras.
     */
    public static final String SEARCH_KEY = "SEARCH_KEY";
    /**
     * Result extra set to true by toFinishSearchAction so the caller can tell this exit apart from
     * a plain finish.
     */
    public static final String FINISH_ACTIVITY = "FINISH_ACTIVITY";

    public static final int RESULT_CODE = 1020;
    /**
     * Set in the finally block of every successful reply; while false, onStart schedules a first
     * load, so coming back after data arrived does not reload.
     */
    private boolean dataIsInView = false;
    private RelativeLayout mContentView;
    private ListViewLayout listViewLayout;
    private LayoutInflater mInflater;
    private HomeGoodsListAdapter adapter;
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

    private LinearLayout allgoodsTop;
    private LinearLayout search_allgoods_rl;
    private LinearLayout search_allareas_rl;
    private LinearLayout search_sort_rl;
    private TextView search_allgoods_tv;
    private ImageView search_allgoods_iv;
    private TextView search_allareas_tv;
    private ImageView search_allareas_iv;
    private TextView search_sort_tv;
    private ImageView search_sort_iv;
    private View searchView;
    private ImageView back_iv;
    private EditText order_home_search_ed;
    private ImageView home_saoyisao_iv;
    private TextView home_cancle_tv;

    /**
     * Index of the highlighted main type, kept here because the type pop-up is rebuilt each time
     * it opens.
     */
    private int typePosition = 0;
    /**
     * Filled by getTypeData's callback; the three pop-ups read these lists, and the type click
     * handler swaps typechildlist's contents in place.
     */
    private ArrayList<GoodsTypeBean.GoodsTypeBaseBean> typelist = new ArrayList<>();
    private ArrayList<GoodsTypeBean.GoodsTypeItemBean> typechildlist = new ArrayList<>();
    private ArrayList<GoodsTypeBean.GoodsTypeItemBean> citylist = new ArrayList<>();
    private ArrayList<GoodsTypeBean.GoodsTypeItemBean> orderlist = new ArrayList<>();

    /**
     * Each is non-null only while its pop-up exists; the dismiss listeners set it back to null,
     * which is how the getXxxPop methods toggle.
     */
    private PopupWindow typepop, areapop, sortpop;
    private TypeListAdapter typeAdapter;
    private TypeChildListAdapter childAdapter, areaAdapter, sortAdapter;

    /**
     * Keyword from SEARCH_KEY, encoded into every search URL.
     */
    private String searchname = "";
    /**
     * Ids of the last chosen entries, used to mark the selected row when a pop-up is rebuilt.
     */
    private String searchMainTypeId = "";
    private String searchChildTypeId = "";
    private String searchAreaId = "";
    private String searchSortId = "";


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        mInflater = getLayoutInflater();
        searchname = getIntent().getExtras().getString(SEARCH_KEY);
        RelativeLayout mContentView = (RelativeLayout) mInflater.inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(Color.parseColor("#eeeeee"));
        mContentView.findViewById(R.id.space).setVisibility(View.GONE);
        setContentView(mContentView);

        // Request and failure layouts are inherited fields; both start hidden.
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);

        listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0), Util.toDip(60));
        // Registers this activity as the list's DataLoadListener.
        listViewLayout.setListLoadCall(this);
        adapter = new HomeGoodsListAdapter(mContext, loader);
        listViewLayout.setAdapter(adapter);
        listViewLayout.setEmptyText("无相关数据");
        listViewLayout.setEmptyTextColor("#999999");
        listViewLayout.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
        // Pull-to-load stays off until a reply with a full page turns it on in onLoadMore.
        listViewLayout.getListView().setPullLoadEnable(false);

        RelativeLayout.LayoutParams listpar = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Multiplying by the density converts 9 dp to pixels for the top margin.
        listpar.setMargins(0, (int) (9 * Variable.DESITY), 0, 0);
        // Added at index 0, so the layout's other children are drawn over the list.
        mContentView.addView(listViewLayout, 0, listpar);
        // Must run before initActionBar, which installs searchView as the title view.
        initSearchView();

        initActionBar();
    }

    private void initActionBar(){
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleView(searchView);
    }

    private void initSearchView() {
        searchView = mInflater.inflate(R.layout.order_home_searchview, null);
        back_iv = (ImageView) searchView.findViewById(R.id.back_iv);
        order_home_search_ed = (EditText) searchView.findViewById(R.id.order_home_search_ed);
        home_saoyisao_iv = (ImageView) searchView.findViewById(R.id.home_saoyisao_iv);
        home_cancle_tv = (TextView) searchView.findViewById(R.id.home_cancle_tv);

        // Without a key listener and focus, the box cannot be edited; a tap reaches onClick, which
        // finishes the activity.
        order_home_search_ed.setKeyListener(null);
        order_home_search_ed.setFocusable(false);
        home_saoyisao_iv.setVisibility(View.GONE);
        back_iv.setVisibility(View.VISIBLE);

        back_iv.setOnClickListener(this);
        order_home_search_ed.setOnClickListener(this);

        // Shows the keyword being searched, read-only.
        order_home_search_ed.setText(searchname);
    }

    /**
     * Inflates the filter header and routes its three buttons to onClick, which opens the matching
     * pop-up.
     */
    private void initTopView() {
        allgoodsTop = (LinearLayout) mInflater.inflate(R.layout.allgoods_main_top, null);

        search_allgoods_rl = (LinearLayout) allgoodsTop.findViewById(R.id.search_allgoods_rl);
        search_allgoods_tv = (TextView) allgoodsTop.findViewById(R.id.search_allgoods_tv);
        search_allgoods_iv = (ImageView) allgoodsTop.findViewById(R.id.search_allgoods_iv);

        search_allareas_rl = (LinearLayout) allgoodsTop.findViewById(R.id.search_allareas_rl);
        search_allareas_tv = (TextView) allgoodsTop.findViewById(R.id.search_allareas_tv);
        search_allareas_iv = (ImageView) allgoodsTop.findViewById(R.id.search_allareas_iv);

        search_sort_rl = (LinearLayout) allgoodsTop.findViewById(R.id.search_sort_rl);
        search_sort_tv = (TextView) allgoodsTop.findViewById(R.id.search_sort_tv);
        search_sort_iv = (ImageView) allgoodsTop.findViewById(R.id.search_sort_iv);

        search_allgoods_rl.setOnClickListener(this);
        search_allareas_rl.setOnClickListener(this);
        search_sort_rl.setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Waits 500 ms, then loads the first page as a refresh.
        if (!dataIsInView) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    onLoadMore(listViewLayout, true);
                }
            }, 500);
        }
        if (mContentView != null) {
            // Registers the content view with ConfigureUtils; onDestroy removes it.
            ConfigureUtils.addIngoreView(mContentView);
        }
    }

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        // Uses the adapter held by the list passed in, not the field.
        final HomeGoodsListAdapter adapter = (HomeGoodsListAdapter) xListLayout.getAdapter();
        // A refresh starts at 0; paging starts after the items shown, e.g. 20 items gives
        // offset=20&count=10.
        int offset = 0;
        if (!isRefresh) {
            offset = adapter.getCount();
        }
        // The keyword is Uri.encode'd so spaces and non-ASCII characters are percent-encoded in
        // the query.
        final String url = ConfigureUtils.getModuleDataUrl("moduleapi_zhekou",
                "search_url", "") + "&offset=" + offset + "&count=" + DETAULT_COUNT + "&searchname=" + Uri.encode(searchname);
        // Only a refresh into an empty list reads the cache, keyed by the full URL, so content
        // appears before the network reply.
        if (isRefresh && adapter.getCount() == 0) {
            DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (bean != null) {
                ArrayList<OrderHomeBean.GoodsBean> mGoodsList = null;
                try {
                    mGoodsList = JsonUtil.getGoodsList(bean.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.clearData();
                adapter.appendData(mGoodsList);
                // Shows when the cached copy was saved rather than the current time.
                xListLayout.setRefreshTime(bean.getSave_time());
            }
        }
        // The request is always sent, even after a cache hit, so the cached items are replaced on
        // success.
        fh.get(url,
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t, String url) {
                        try {
                            // Replies failing ValidateHelper's check change nothing in the list,
                            // but the finally block still runs.
                            if (ValidateHelper.isValidData(mActivity, t)) {
                                if (isRefresh) {
                                    // Only refresh replies are cached, under the url handed to the
                                    // callback, matching the key looked up above.
                                    Util.save(fdb, DBListBean.class, t, url);
                                }
                                ArrayList<OrderHomeBean.GoodsBean> mGoodsList = JsonUtil.getGoodsList(t);
                                // An empty page disables pull-to-load; the "no more data" toast
                                // only appears when paging, not on refresh.
                                if (mGoodsList.size() == 0) {
                                    if (!isRefresh) {
                                        CustomToast.showToast(mContext, "没有更多数据");
                                    }
                                    listViewLayout.getListView().setPullLoadEnable(false);
                                } else {
                                    // A refresh replaces the current items; paging appends to
                                    // them.
                                    if (isRefresh) {
                                        adapter.clearData();
                                        xListLayout.updateRefreshTime();
                                    }
                                    adapter.appendData(mGoodsList);
                                    // A short page is taken as the last: 10 items keep
                                    // pull-to-load on, 7 turn it off.
                                    listViewLayout.getListView().setPullLoadEnable(mGoodsList.size() >= DETAULT_COUNT);
                                }
                            }
                        } catch (Exception e) {

                        } finally {
                            // Runs even when parsing throws, so the list is shown and onStart will
                            // not load again.
                            dataIsInView = true;
                            listViewLayout.showData(true);
                        }

                    }

                    // Only reports the error; dataIsInView stays as it was, so a later onStart
                    // retries while no data has arrived.
                    public void onFailure(Throwable t, String strMsg, String url) {
                        ValidateHelper.showFailureError(mActivity, strMsg);
                    }

                }
        );
    }

    @Override
    public void back() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mContentView != null) {
            ConfigureUtils.removeIngoreView(mContentView);
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon returns a result through toFinishSearchAction; tapping the read-only
        // search box finishes without setting one.
        switch (v.getId()) {
            case R.id.search_allgoods_rl:
                getTypePop();
                break;
            case R.id.search_allareas_rl:
                getAreaPop();
                break;
            case R.id.search_sort_rl:
                getSortPop();
                break;
            case R.id.back_iv:
                toFinishSearchAction();
                break;
            case R.id.order_home_search_ed:
                finish();
                break;
        }
    }

    /**
     * Fetches the column data once and appends types, cities and sort orders to the shared lists
     * without clearing them first.
     */
    private void getTypeData() {

        String url = ConfigureUtils.getModuleDataUrl("moduleapi_zhekou",
                "column_url", "");

        fh.get(url,
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t, String url) {
                        try {
                            GoodsTypeBean bean = JsonUtil.getGoodsType(t);
                            typelist.addAll(bean.getType());
                            citylist.addAll(bean.getCity());
                            orderlist.addAll(bean.getOrder());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    public void onFailure(Throwable t, String strMsg, String url) {
                        // Picks the toast by connectivity: a connection error if online, a
                        // no-connection message otherwise.
                        if (Util.isConnected()) {
                            showToast(R.string.error_connection);
                        } else {
                            showToast(R.string.no_connection);
                        }
                    }
                }
        );
    }


    /**
     * Description 点击商品分类弹出pop
     */
    private void initTypePop() {
        // Highlights the header button while the pop-up is open; the dismiss listener restores it.
        setViewOnFocus(search_allgoods_tv, search_allgoods_iv, true);
        View typepop_view = mInflater.inflate(R.layout.allgoods_type_poplayout, null, false);
        // Focusable and full-size, so touches outside the inner lists land on the root view's
        // touch listener.
        typepop = new PopupWindow(typepop_view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, true);
        LinearLayout pop_ll = (LinearLayout) typepop_view.findViewById(R.id.pop_ll);
        ListView type_list01 = (ListView) typepop_view.findViewById(R.id.type_list01);
        ListView type_list02 = (ListView) typepop_view.findViewById(R.id.type_list02);

        // The visible panel takes half of Variable.HEIGHT.
        pop_ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Variable.HEIGHT / 2));

        typeAdapter = new TypeListAdapter(mContext, typelist);
        type_list01.setAdapter(typeAdapter);
        // Restores the highlight of the previously chosen main type.
        typeAdapter.setTypePosition(typePosition);

        // The child adapter is only created when types have been loaded.
        if (typelist != null && typelist.size() > 0) {
            typechildlist.addAll(typelist.get(0).getSub());
            childAdapter = new TypeChildListAdapter(mContext, typechildlist);
            type_list02.setAdapter(childAdapter);
            childAdapter.setTypeId(searchChildTypeId);
        }

        type_list01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a main type records its id and index and refills the second column in
                // place; the child id is kept, so the mark stays if that id is in the new list.
                if (typelist.get(position) != null) {
                    searchMainTypeId = typelist.get(position).getId();
                    typePosition = position;
                    typechildlist.clear();
                    typechildlist.addAll(typelist.get(position).getSub());
                    typeAdapter.setTypePosition(position);
                    childAdapter.setTypeId(searchChildTypeId);
                    typeAdapter.notifyDataSetChanged();
                    childAdapter.notifyDataSetChanged();

                }
            }

        });

        type_list02.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a child records its id, shows its name on the header, starts a new
                // refresh and closes the pop-up.
                if (typechildlist.get(position) != null) {
                    searchChildTypeId = typechildlist.get(position).getId();
                    childAdapter.setTypeId(searchChildTypeId);
                    childAdapter.notifyDataSetChanged();
                    search_allgoods_tv.setText(typechildlist.get(position).getName());
                    startSrarch();
                    if (typepop != null && typepop.isShowing()) {
                        typepop.dismiss();
                    }
                }
            }

        });

        // A touch on the root dismisses the pop-up; returning false leaves the event unconsumed.
        typepop_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (typepop != null && typepop.isShowing()) {
                    typepop.dismiss();
                }
                return false;
            }
        });

        // Clearing the field lets the next header tap build a fresh pop-up instead of dismissing.
        typepop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                typepop = null;
                setViewOnFocus(search_allgoods_tv, search_allgoods_iv, false);
            }
        });
        typepop.setAnimationStyle(R.style.popAnimationFade);
        // Anchored just below its header button.
        typepop.showAsDropDown(search_allgoods_rl);
    }

    /**
     * A tap while the pop-up exists closes it; otherwise a new one is built and shown.
     */
    private void getTypePop() {
        if (typepop != null) {
            typepop.dismiss();
        } else {
            initTypePop();
        }

    }


    /**
     * Description 点击按区域搜索弹出pop
     */
    private void initAreaPop() {
        // Same flow as the type pop-up, but with one column of cities.
        setViewOnFocus(search_allareas_tv, search_allareas_iv, true);
        View areapop_view = mInflater.inflate(R.layout.allgoods_type_poplayout, null, false);
        areapop = new PopupWindow(areapop_view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, true);
        LinearLayout pop_ll = (LinearLayout) areapop_view.findViewById(R.id.pop_ll);
        ListView area_list01 = (ListView) areapop_view.findViewById(R.id.type_list01);
        View vertical_line = areapop_view.findViewById(R.id.vertical_line);
        ListView area_list02 = (ListView) areapop_view.findViewById(R.id.type_list02);

        pop_ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Variable.HEIGHT / 2));

        // Reuses the type layout with the first column and its divider hidden.
        area_list01.setVisibility(View.GONE);
        vertical_line.setVisibility(View.GONE);

        areaAdapter = new TypeChildListAdapter(mContext, citylist);
        area_list02.setAdapter(areaAdapter);
        // Marks the area chosen last time.
        areaAdapter.setTypeId(searchAreaId);


        area_list02.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the area id, shows its name, starts a new refresh and closes the pop-up.
                if (citylist.get(position) != null) {
                    searchAreaId = citylist.get(position).getId();
                    areaAdapter.setTypeId(searchAreaId);
                    areaAdapter.notifyDataSetChanged();
                    search_allareas_tv.setText(citylist.get(position).getName());
                    startSrarch();
                    if (areapop != null && areapop.isShowing()) {
                        areapop.dismiss();
                    }
                }
            }

        });

        areapop_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (areapop != null && areapop.isShowing()) {
                    areapop.dismiss();
                }
                return false;
            }
        });

        // Nulling the field makes getAreaPop rebuild the pop-up on the next tap.
        areapop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                areapop = null;
                setViewOnFocus(search_allareas_tv, search_allareas_iv, false);
            }
        });
        areapop.setAnimationStyle(R.style.popAnimationFade);
        areapop.showAsDropDown(search_allareas_rl);
    }

    /**
     * Toggles the area pop-up the same way getTypePop does.
     */
    private void getAreaPop() {
        if (areapop != null) {
            areapop.dismiss();
        } else {
            initAreaPop();
        }

    }


    /**
     * Description 点击排序弹出pop
     */
    private void initSortPop() {
        // Same single-column flow as the area pop-up, listing sort orders.
        setViewOnFocus(search_sort_tv, search_sort_iv, true);
        View sortpop_view = mInflater.inflate(R.layout.allgoods_type_poplayout, null, false);
        sortpop = new PopupWindow(sortpop_view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, true);
        LinearLayout sort_ll = (LinearLayout) sortpop_view.findViewById(R.id.pop_ll);
        ListView sort_list01 = (ListView) sortpop_view.findViewById(R.id.type_list01);
        View vertical_line = sortpop_view.findViewById(R.id.vertical_line);
        ListView sort_list02 = (ListView) sortpop_view.findViewById(R.id.type_list02);

        sort_ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Variable.HEIGHT / 2));

        // Hides the first column and divider so only the sort list shows.
        sort_list01.setVisibility(View.GONE);
        vertical_line.setVisibility(View.GONE);

        sortAdapter = new TypeChildListAdapter(mContext, orderlist);
        sort_list02.setAdapter(sortAdapter);
        // Marks the sort order chosen last time.
        sortAdapter.setTypeId(searchSortId);

        sort_list02.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the sort id, shows its name, starts a new refresh and closes the pop-up.
                if (orderlist.get(position) != null) {
                    searchSortId = orderlist.get(position).getId();
                    sortAdapter.setTypeId(searchSortId);
                    sortAdapter.notifyDataSetChanged();
                    search_sort_tv.setText(orderlist.get(position).getName());
                    startSrarch();
                    if (sortpop != null && sortpop.isShowing()) {
                        sortpop.dismiss();
                    }
                }
            }

        });

        sortpop_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (sortpop != null && sortpop.isShowing()) {
                    sortpop.dismiss();
                }
                return false;
            }
        });

        // Nulling the field makes getSortPop rebuild the pop-up on the next tap.
        sortpop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sortpop = null;
                setViewOnFocus(search_sort_tv, search_sort_iv, false);
            }
        });
        sortpop.setAnimationStyle(R.style.popAnimationFade);
        sortpop.showAsDropDown(search_sort_rl);
    }

    /**
     * Toggles the sort pop-up the same way getTypePop does.
     */
    private void getSortPop() {
        if (sortpop != null) {
            sortpop.dismiss();
        } else {
            initSortPop();
        }
    }

    private void startSrarch() {
        // Shows the refresh spinner at 60 dp (60 times the density in pixels), asks the list to
        // refresh, then scrolls back to the first row.
        listViewLayout.getListView().showRefreshProgress((int) (60 * Variable.DESITY));
        listViewLayout.onRefresh();
        listViewLayout.getListView().setSelection(0);

    }

    /**
     * An open pop-up's button gets the scheme's main colour and one arrow; a closed one gets gray
     * text and the drop-down arrow.
     */
    private void setViewOnFocus(TextView tv, ImageView iv, boolean focus) {
        if (focus) {
            tv.setTextColor(ConfigureUtils.colorScheme_main);
            iv.setImageResource(R.drawable.xianluxiangqing_jiantou);
        } else {
            tv.setTextColor(Color.parseColor("#9d9d9d"));
            iv.setImageResource(R.drawable.shaixuan_xiala);
        }

    }

    /**
     * 关闭该activity
     */
    private void toFinishSearchAction() {
        // The result Intent carries FINISH_ACTIVITY=true under RESULT_CODE before the activity
        // finishes.
        Intent data = new Intent();
        data.putExtra(FINISH_ACTIVITY, true);
        setResult(RESULT_CODE, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key-down so the default back handling does not run; other keys return
        // false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            toFinishSearchAction();
            return true;
        }
        return false;
    }
}
