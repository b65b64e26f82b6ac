/*
 * Shows a list of train trips for one query in a pull-to-refresh list, with a header naming the
 * stations and the travel date. onCreate reads the query from the intent and builds the list, its
 * header and TransListAdapter. onStart schedules the first load 500 ms later until a network
 * success callback has finished. The list calls back into onLoadMore, which builds one of two
 * request URLs and, when refreshing an empty list, first paints a cached copy of the response. It
 * then fetches from the network and hands parsed ItemBean rows to the adapter, while the shared
 * fields total and dataIsInView carry the server's row count and whether a response has arrived.
 */
package com.zenbefen.android.main.detail;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.BeanUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransDetailActivity extends BaseSimpleActivity implements
        DataLoadListener {
    private ListViewLayout listViewLayout;
    private TextView tvStations;
    private TextView tvDate;
    private String title;// 传过来的标题，显示时加上查询
    private String depart_city_name;
    private String depart_city;
    private String arrive_city_name;
    private String arrive_city;
    private String depart_date;
    private String dateStr;// 为空时显示当前日期 MM月dd日

    /**
     * Defaults to true when the extra is absent; it picks both the request URL in onLoadMore and
     * the action bar title in init.
     */
    private boolean isFromQuick = true;// 从两个url请求数据
    /**
     * Row count reported by the server in the latest response, compared with the adapter's count
     * to decide whether pull-to-load-more stays on; it keeps its previous value, initially 0, when
     * a response carries no "total".
     */
    private int total;
    private View mTransportHeader;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        isFromQuick = getIntent().getBooleanExtra("isFromQuick", true);
        depart_city_name = getIntent().getStringExtra("depart_city_name");
        depart_city = getIntent().getStringExtra("depart_city");
        arrive_city_name = getIntent().getStringExtra("arrive_city_name");
        arrive_city = getIntent().getStringExtra("arrive_city");
        depart_date = getIntent().getStringExtra("depart_date");

        dateStr = getIntent().getStringExtra("dateStr");
        title = getIntent().getStringExtra("title");

        // Both the request and failure layouts start hidden; only a click on the failure layout
        // brings the request layout back before reloading.
        RelativeLayout mContentView = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
        mRequestLayout = (LinearLayout) mContentView
                .findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView
                .findViewById(R.id.loading_failure_layout);
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);

        listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0),
                Util.toDip(50));
        // Registers this activity as the DataLoadListener, so its onLoadMore supplies the rows.
        listViewLayout.setListLoadCall(this);

        mTransportHeader = getLayoutInflater().inflate(
                R.layout.transprot_header_layout, null);
        tvStations = (TextView) mTransportHeader.findViewById(R.id.tvStations);
        tvDate = (TextView) mTransportHeader.findViewById(R.id.tvDate);
        // When no arrival city name was passed, the header falls back to the current city name
        // alone instead of a "depart-arrive" pair.
        if (!Util.isEmpty(arrive_city_name)) {
            tvStations.setText(depart_city_name + "-" + arrive_city_name);
        } else {
            tvStations.setText(Variable.CITY_NAME);
        }

        // Without a date extra, today's date is formatted with the MM月dd日 pattern, so the fifth of
        // March becomes "03月05日".
        if (!Util.isEmpty(dateStr)) {
            tvDate.setText(dateStr);
        } else {
            tvDate.setText(new SimpleDateFormat("MM月dd日")
                    .format(new Date()));
        }

        // The header is attached before the adapter is set, the order ListView requires on older
        // platform versions.
        listViewLayout.getListView().addHeaderView(mTransportHeader);
        mContentView.findViewById(R.id.space).setVisibility(View.GONE);

        listViewLayout.setAdapter(new TransListAdapter());
        listViewLayout.setEmptyText("无相关数据");
        // Load-more stays off until a response reports more rows than the adapter holds.
        listViewLayout.getListView().setPullLoadEnable(false);
        // Index 0 puts the list beneath the request and failure layouts, so those layouts are
        // drawn on top of it when visible.
        mContentView.addView(listViewLayout, 0);
        setContentView(mContentView);

        init();
        setListener();

    }

    protected void setListener() {
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before loadTab, which hides both layouts while the list shows its own loading.
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                loadTab();
            }
        });
    }

    /**
     * Sets up the action bar; quick mode titles it with the current city followed by 出发, otherwise
     * with the passed title followed by 查询, or a fixed default when no title was given.
     */
    private void init() {
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
        if (isFromQuick) {

            actionBar.setTitle(Variable.CITY_NAME + "出发");
        } else {
            actionBar.setTitle(TextUtils.isEmpty(title) ? "列车查询" : title + "查询");
        }

    }

    /**
     * Becomes true in the finally block of every network success callback, so later onStart calls
     * skip reloading; a network failure leaves it false, so returning to the screen retries.
     */
    private boolean dataIsInView = false;

    @Override
    public void onStart() {
        super.onStart();
        if (!dataIsInView) {
            mLoadingFailureLayout.setVisibility(View.GONE);
            // The Handler is created on the main thread here, so loadTab runs there 500 ms later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadTab();
                }
            }, 500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the list's first load and hides both overlay layouts, leaving the loading display to
     * the list itself.
     */
    public void loadTab() {
        listViewLayout.firstLoad();
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
    }

    /**
     * Holds ItemBean rows in the order received; appendData notifies the list but clearData does
     * not, so each clearData call here is followed by appendData in the same pass.
     */
    private class TransListAdapter extends DataListAdapter {
        private List<ItemBean> items;

        public TransListAdapter() {
            items = new ArrayList<ItemBean>();
        }

        @Override
        public void appendData(ArrayList data) {
            items.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public void clearData() {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Rows are read straight from items by position in ItemView, not through getItem.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The ItemView is kept as the row's tag so recycled rows skip the findViewById lookups;
         * since a recycled row keeps its old state, setData pairs each show with a hide.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView view;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.trans_list_item, null);
                view = new ItemView(convertView);
                convertView.setTag(view);
            } else {
                view = (ItemView) convertView.getTag();
            }
            view.setData(position);
            return convertView;
        }

        private class ItemView {
            private View holder;
            private TextView tvStations;
            private TextView tvSeat;
            private TextView tvDepartureTime;
            private TextView tvArriveTime;
            private TextView tvCoachNumber;
            private TextView tvPrice;
            private TextView tvLeftTickets;

            public ItemView(View holder) {
                this.holder = holder;
                tvStations = (TextView) holder.findViewById(R.id.tvStations);
                tvSeat = (TextView) holder.findViewById(R.id.tvSeat);
                tvDepartureTime = (TextView) holder
                        .findViewById(R.id.tvDepartureTime);
                tvArriveTime = (TextView) holder.findViewById(R.id.tvArriveTime);
                tvCoachNumber = (TextView) holder
                        .findViewById(R.id.tvCoachNumber);
                tvPrice = (TextView) holder.findViewById(R.id.tvPrice);
                tvLeftTickets = (TextView) holder.findViewById(R.id.tvLeftTickets);
            }

            /**
             * Alternates colours by position: row 0 gets a white background with a coloured ticket
             * badge, row 1 the reverse, so the badge always contrasts with its row.
             */
            public void setData(int position) {
                ItemBean bean = items.get(position);
                if (position % 2 == 1) {
                    holder.setBackgroundResource(R.color.column_bar_selected_bg);
                    tvLeftTickets.setBackgroundResource(com.dingdone.lib.R.color.white);
                } else {
                    holder.setBackgroundResource(com.dingdone.lib.R.color.white);
                    tvLeftTickets.setBackgroundResource(R.color.column_bar_selected_bg);
                }
                // The destination prefers ArrivePort and falls back to EndPortName, so DepartPort
                // "A" with an empty ArrivePort and EndPortName "C" shows "A-C".
                if (!Util.isEmpty(bean.ArrivePort)) {
                    tvStations.setText(bean.DepartPort + "-" + bean.ArrivePort);
                } else if (!Util.isEmpty(bean.EndPortName)) {
                    tvStations.setText(bean.DepartPort + "-" + bean.EndPortName);
                }
                tvSeat.setText(bean.SeatTypeName);
                tvDepartureTime.setText(bean.DepartTime);
                // The leading dash makes the arrival time read as a range after the departure
                // time, e.g. "08:00" then "-12:30".
                if (!Util.isEmpty(bean.ArriveTime)) {
                    tvArriveTime.setVisibility(View.VISIBLE);
                    tvArriveTime
                            .setText("-" + bean.ArriveTime);
                } else {
                    tvArriveTime.setVisibility(View.GONE);
                }
                tvCoachNumber.setText(bean.TrainName);

                if (!Util.isEmpty(bean.Price)) {
                    tvPrice.setVisibility(View.VISIBLE);
                    tvPrice.setText("￥" + bean.Price);
                } else {
                    tvPrice.setVisibility(View.GONE);
                }
                // TicketCount is a boxed Integer, so null is tested first; comparing null with 0
                // would throw while unboxing. Null or 0 hides the badge, and 5 shows 余票5.
                if (bean.TicketCount == null || bean.TicketCount == 0) {
                    tvLeftTickets.setVisibility(View.GONE);
                } else {
                    tvLeftTickets.setVisibility(View.VISIBLE);
                    tvLeftTickets.setText("余票" + bean.TicketCount);
                }

            }
        }

    }

    /**
     * Fetches one page of trips. A refresh starts at offset 0 and replaces the rows; a load-more
     * starts after the rows already held.
     */
    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = (DataListAdapter) xListLayout
                .getAdapter();

        if (adapter == null) {
            return;
        }
        // With 20 rows already shown, a load-more asks for offset 20, the next page of 20.
        int offset = 0;// 每次加载的数据开始位置
        if (!isRefresh) {
            offset = adapter.getCount();
        }

        String url = null;
        // The quick URL carries no city parameters; the other URL appends the intent's city names,
        // codes and date as given.
        if (isFromQuick) {
            url = ConfigureUtils.getModuleDataUrl("moduleapi_chuxing",
                    "trains_depart_query", "") + "&count=" + 20
                    + "&a=select_by_train_station";
        } else {
            url = ConfigureUtils.getModuleDataUrl("moduleapi_chuxing",
                    "train_query", "")
                    + "&count="
                    + 20
                    + "&depart_city_name="
                    + depart_city_name
                    + "&depart_city="
                    + depart_city
                    + "&arrive_city_name="
                    + arrive_city_name
                    + "&arrive_city=" + arrive_city + "&depart_date=" + depart_date;
        }
        // Offset goes last, so each page has its own URL, which also serves as the cache key.
        url = url + "&offset=" + offset;

        if (isRefresh && xListLayout.getAdapter().isEmpty()) {// 刷新时先显示缓存

            DBListBean dbListBean = (DBListBean) Util.find(fdb,
                    DBListBean.class, url);
            if (dbListBean != null) {
                try {
                    ArrayList<ItemBean> newItems = new ArrayList<ItemBean>();
                    // The expected shape is a JSON array whose first object holds a "data" array
                    // of trips. Each trip has a SeatList whose first entry supplies the seat type
                    // and price.
                    JSONArray array = new JSONArray(dbListBean.getData())
                            .getJSONObject(0).getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        ItemBean bean = new ItemBean();
                        JSONObject object = array.getJSONObject(i);
                        BeanUtils.parseBeanFromJson(bean,
                                array.getJSONObject(i));
                        // getJSONArray throws JSONException when a trip has no SeatList. That
                        // abandons the whole cached list through the catch below.
                        JSONArray seats = object.getJSONArray("SeatList");
                        if (seats.length() > 0) {
                            bean.SeatTypeName = JsonUtil.parseJsonBykey(
                                    seats.getJSONObject(0), "SeatTypeName");
                            bean.Price = JsonUtil.parseJsonBykey(
                                    seats.getJSONObject(0), "Price");

                        }

                        newItems.add(bean);
                    }
                    adapter.clearData();
                    // The cached rows replace any present, and the list shows the time they were
                    // saved.
                    xListLayout
                            .showRefreshProgress((int) (60 * Variable.DESITY));
                    xListLayout.setRefreshTime(dbListBean.getSave_time());
                    adapter.appendData(newItems);
                } catch (JSONException e) {
                    // unreadable cache is ignored
                } finally {
                    // Runs whenever a cache row existed, even if its JSON failed to parse.
                    xListLayout.showData(false);
                }
            }

        }

        // The network fetch is skipped when the list reports isLocal.
        if (!xListLayout.isLocal()) {
            fh.get(url, new AjaxCallBack<String>() {

                @Override
                public void onFailure(Throwable t, String strMsg, String url) {
                    // The failure path leaves dataIsInView false, so the next onStart loads again.
                    xListLayout.showFailure();
                    ValidateHelper.showFailureError(mActivity, strMsg);
                }

                @Override
                public void onSuccess(String t, String url) {
                    try {
                        // Returning here still runs the finally block, which marks data as in view
                        // and calls showData(true).
                        if (!ValidateHelper.isValidData(mActivity, t)) {
                            return;
                        }
                        // Only refresh responses, which are the offset-0 page, are cached, under
                        // the same URL the cache lookup uses.
                        if (isRefresh) {
                            Util.save(fdb, DBListBean.class, t, url);
                        }
                        ArrayList<ItemBean> newItems = new ArrayList<ItemBean>();

                        // A non-numeric "total" makes parseInt throw NumberFormatException. The
                        // generic catch then drops this whole page.
                        JSONObject jsonObj = new JSONArray(t)
                                .getJSONObject(0);
                        if (jsonObj != null) {
                            if (!Util.isEmpty(JsonUtil.parseJsonBykey(jsonObj,
                                    "total"))) {
                                total = Integer.parseInt(JsonUtil
                                        .parseJsonBykey(jsonObj, "total"));
                            }
                            JSONArray array = new JSONArray(t)
                                    .getJSONObject(0).getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                ItemBean bean = new ItemBean();
                                JSONObject object = array.getJSONObject(i);
                                BeanUtils.parseBeanFromJson(bean,
                                        array.getJSONObject(i));
                                JSONArray seats = object
                                        .getJSONArray("SeatList");
                                if (seats.length() > 0) {
                                    bean.SeatTypeName = JsonUtil
                                            .parseJsonBykey(
                                                    seats.getJSONObject(0),
                                                    "SeatTypeName");
                                    bean.Price = JsonUtil.parseJsonBykey(
                                            seats.getJSONObject(0), "Price");

                                }

                                newItems.add(bean);
                            }
                            // An empty page on load-more shows a toast. An empty refresh keeps the
                            // current rows, such as ones painted from the cache.
                            if (newItems.size() == 0) {
                                if (!isRefresh) {
                                    CustomToast
                                            .showToast(mContext, "没有更多数据");
                                }
                            } else {
                                // A non-empty refresh replaces every row, including cache-painted
                                // ones, and stamps a new refresh time.
                                if (isRefresh) {
                                    adapter.clearData();
                                    xListLayout.updateRefreshTime();
                                }
                                adapter.appendData(newItems);
                            }
                            // With total 45, holding 40 rows keeps load-more on and holding 45
                            // turns it off. If no total was ever parsed it stays 0, so load-more
                            // stays off.
                            xListLayout.setPullLoadEnable(adapter.getCount() < total);
                        }

                    } catch (Exception e) {
                        // malformed response is ignored
                    } finally {
                        dataIsInView = true;
                        xListLayout.showData(true);
                    }
                }
            });
        }

    }

    /**
     * One trip row, filled from a trip object in the response; SeatTypeName and Price are
     * overwritten from the first SeatList entry when that list is not empty.
     */
    public class ItemBean {
        public String DepartPort;
        public String ArrivePort;
        public String DepartTime;
        public String ArriveTime;
        public String TrainName;
        public String Price;
        public String SeatTypeName;
        public String EndPortName;
        public String passedFontColor;
        public Integer TicketCount;

    }

}
