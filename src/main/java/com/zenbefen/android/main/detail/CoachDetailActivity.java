/*
 * Lists bus departures between two stations on one date, passed as intent extras along with an
 * optional title. onCreate builds a list whose header shows the route and date and registers this
 * activity as its loader; onStart starts the first load half a second later, until data has once
 * been shown. onLoadMore builds a paged query to the travel module's bus_query endpoint, first
 * showing any cached page stored under the same URL, then fetching from the network and caching
 * refreshed pages. CoachListAdapter holds the parsed ItemBean rows, and ItemView paints each one
 * with alternating backgrounds and an optional per-row text color.
 */
package com.zenbefen.android.main.detail;

import android.content.res.ColorStateList;
import android.graphics.Color;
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
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachDetailActivity extends BaseSimpleActivity implements DataLoadListener {

    /**
     * Departure and destination station names and the travel date from the intent; they fill the
     * header and are copied as is into every query URL.
     */
    private String rst_name;

    private String dst_name;

    private String drive_date;

    /**
     * Optional title extra; init appends "查询" (query) to it, or uses a default title when it is
     * empty.
     */
    private String title;

    private TextView tvStations;

    private TextView tvDate;

    private ListViewLayout listViewLayout;

    private View mTransportHeader;

    /**
     * Set once the first network response has been handled, successful or not; after that, onStart
     * no longer starts a load when the activity returns to the foreground.
     */
    private boolean dataIsInView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rst_name = getIntent().getStringExtra("rst_name");
        dst_name = getIntent().getStringExtra("dst_name");
        drive_date = getIntent().getStringExtra("drive_date");
        title = getIntent().getStringExtra("title");
        RelativeLayout mContentView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.main_layout, null);
        mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView
                .findViewById(R.id.loading_failure_layout);
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);

        listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0), Util.toDip(50));
        listViewLayout.setListLoadCall(this);
        mTransportHeader = getLayoutInflater().inflate(R.layout.transprot_header_layout,
                null);
        tvStations = (TextView) mTransportHeader.findViewById(R.id.tvStations);
        tvDate = (TextView) mTransportHeader.findViewById(R.id.tvDate);
        tvDate.setText(drive_date);
        tvStations.setText(rst_name + "-" + dst_name);
        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        listViewLayout.getListView().addHeaderView(mTransportHeader);
        mContentView.findViewById(R.id.space).setVisibility(View.GONE);
        listViewLayout.setAdapter(new CoachListAdapter());
        listViewLayout.setEmptyText("无相关数据");
        // Load-more starts disabled; onLoadMore enables it only after a full page arrives.
        listViewLayout.getListView().setPullLoadEnable(false);
        // Index 0 puts the list beneath the request and failure layouts already in main_layout.
        mContentView.addView(listViewLayout, 0);

        setContentView(mContentView);
        init();
        setListener();
    }

    protected void setListener() {

    }

    private void init() {
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
        actionBar.setTitle(TextUtils.isEmpty(title) ? "客运查询" : title + "查询");
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!dataIsInView) {
            mLoadingFailureLayout.setVisibility(View.GONE);
            // The 500 ms delay lets the screen appear before loadTab asks the list for its first
            // load.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTab();
                }
            }, 500);

        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void loadTab() {
        listViewLayout.firstLoad();
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter();
        if (adapter == null) {
            return;
        }
        int offset = 0;
        final int count = 20;
        if (!isRefresh) {
            offset = adapter.getCount();
        }
        // The URL is also the cache key for Util.find and Util.save, so a refresh for the same
        // route and date finds the page saved earlier.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_chuxing", "bus_query", "") + "&count=" + count + "&rst_name=" + rst_name + "&dst_name=" + dst_name + "&drive_date=" + drive_date + "&offset=" + offset;
        // The cache is read only on a refresh into an empty list, so it fills the first screen
        // without replacing rows already shown.
        if (isRefresh && xListLayout.getAdapter().isEmpty()) {
            DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (bean != null) {
                try {
                    ArrayList<ItemBean> items = new ArrayList<>();
                    // Cached and live responses share one shape: a JSON array whose first element
                    // holds the rows in its data array.
                    JSONObject object = new JSONArray(bean.getData()).getJSONObject(0);
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        ItemBean item = new ItemBean();
                        BeanUtils.parseBeanFromJson(item, obj);
                        items.add(item);
                    }
                    adapter.clearData();
                    xListLayout.showRefreshProgress((int) (Variable.DESITY * 60));
                    xListLayout.setRefreshTime(bean.getSave_time());
                    adapter.appendData(items);
                } catch (JSONException e) {
                    // unusable cache: rely on the network load below
                } finally {
                    // showData(false) runs even when the cached text fails to parse, and the
                    // network request below still follows unless the list reports isLocal.
                    xListLayout.showData(false);
                }
            }
        }
        if (!xListLayout.isLocal()) {
            fh.get(url, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, String strMsg, String url) {
                    xListLayout.showFailure();
                    ValidateHelper.showFailureError(mActivity, strMsg);
                }

                @Override
                public void onSuccess(String t, String url) {
                    try {
                        // On invalid data the early return still passes through finally, so
                        // dataIsInView is set and the list leaves its loading state.
                        if (!ValidateHelper.isValidData(mActivity, t)) {
                            return;
                        }
                        if (isRefresh) {
                            // Only refresh responses are saved, and a refresh URL always carries
                            // offset=0, so the cache holds first pages only.
                            Util.save(fdb, DBListBean.class, t, url);
                        }
                        ArrayList<ItemBean> items = new ArrayList<>();
                        JSONObject object = new JSONArray(t).getJSONObject(0);
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            ItemBean item = new ItemBean();
                            BeanUtils.parseBeanFromJson(item, obj);
                            items.add(item);
                        }
                        // An empty page keeps the current rows; only a load-more tells the user
                        // "没有更多数据" (no more data), while on a refresh the list's own empty text
                        // applies.
                        if (items.size() == 0) {
                            if (!isRefresh) {
                                CustomToast.showToast(mContext, "没有更多数据");
                            }
                        } else {
                            if (isRefresh) {
                                adapter.clearData();
                                xListLayout.updateRefreshTime();
                            }
                            adapter.appendData(items);
                        }
                        // A full page of 20 suggests more may follow and enables load-more; a page
                        // of 7 rows, for example, disables it.
                        xListLayout.setPullLoadEnable(items.size() >= count ? true : false);
                    } catch (Exception e) {
                        // malformed response: keep what is shown
                    } finally {
                        dataIsInView = true;
                        xListLayout.showData(true);
                    }
                }
            });
        }
    }

    /**
     * One departure row; BeanUtils.parseBeanFromJson fills these public fields from each object in
     * data. passedFontColor is hex color text without the leading #.
     */
    public class ItemBean {
        public String fullPrice;
        public String arriveTime;
        public String busCode;
        public String remainTickets;
        public String busLevel;
        public String departTime;
        public String startStation;
        public String terminalStation;
        public String passedFontColor;

    }

    /**
     * Backs the list with a plain ArrayList; getItem and getItemId return placeholders, so rows
     * are read only by index through ItemView.setData.
     */
    private class CoachListAdapter extends DataListAdapter {

        private List<ItemBean> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void appendData(ArrayList data) {
            items.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        /**
         * Does not notify the list; callers follow it with appendData, whose notifyDataSetChanged
         * redraws both changes at once.
         */
        @Override
        public void clearData() {
            items.clear();
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Rows are recycled: the ItemView holder lives in the view's tag, so the view lookups
            // happen once per inflated row.
            ItemView view;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.coach_list_item, null);
                view = new ItemView(convertView);
                convertView.setTag(view);
            } else {
                view = (ItemView) convertView.getTag();
            }
            view.setData(i);
            return convertView;
        }

        public class ItemView {

            private View holder;

            /**
             * Saves each TextView's original text colors, so a recycled row tinted by
             * passedFontColor can be restored when it shows a row without one.
             */
            public ItemView(View convertView) {
                this.holder = convertView;
                tvStations = (TextView) convertView.findViewById(R.id.tvStations);
                tvCoachCompany = (TextView) convertView.findViewById(R.id.tvCoachCompany);
                tvDepartureTime = (TextView) convertView.findViewById(R.id.tvDepartureTime);
                tvArriveTime = (TextView) convertView.findViewById(R.id.tvArriveTime);
                tvCoachNumber = (TextView) convertView.findViewById(R.id.tvCoachNumber);
                tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
                tvLeftTickets = (TextView) convertView.findViewById(R.id.tvLeftTickets);
                coloredViews = new TextView[] { tvStations, tvCoachCompany, tvDepartureTime,
                        tvArriveTime, tvCoachNumber, tvPrice, tvLeftTickets };
                defaultColors = new ColorStateList[coloredViews.length];
                for (int i = 0; i < coloredViews.length; i++) {
                    defaultColors[i] = coloredViews[i].getTextColors();
                }
            }

            private TextView[] coloredViews;

            private ColorStateList[] defaultColors;

            private TextView tvStations;

            private TextView tvCoachCompany;

            private TextView tvDepartureTime;

            private TextView tvArriveTime;

            private TextView tvCoachNumber;

            private TextView tvPrice;

            private TextView tvLeftTickets;

            public void setData(int index) {
                ItemBean bean = items.get(index);
                // Backgrounds alternate by index, and the remaining-tickets badge takes the
                // opposite color so it stands out; index 3, for example, gets the selected-bar
                // color with a white badge.
                if (index % 2 == 1) {
                    holder.setBackgroundResource(R.color.column_bar_selected_bg);
                    tvLeftTickets.setBackgroundResource(com.dingdone.lib.R.color.white);
                } else {
                    holder.setBackgroundResource(com.dingdone.lib.R.color.white);
                    tvLeftTickets.setBackgroundResource(R.color.column_bar_selected_bg);
                }
                tvStations.setText(bean.startStation + "-" + bean.terminalStation);
                tvCoachCompany.setText(bean.busLevel);
                tvDepartureTime.setText(bean.departTime);
                tvArriveTime.setText("-" + bean.arriveTime);
                tvCoachNumber.setText(bean.busCode);
                tvPrice.setText("￥" + bean.fullPrice);
                // The badge is hidden when remainTickets is empty or "0"; otherwise it reads "余票"
                // (tickets left) followed by the count.
                if (TextUtils.isEmpty(bean.remainTickets)
                        || "0".equals(bean.remainTickets)) {
                    tvLeftTickets.setVisibility(View.GONE);
                } else {
                    tvLeftTickets.setVisibility(View.VISIBLE);
                    tvLeftTickets.setText("余票" + bean.remainTickets);
                }
                // "#" is prepended before parsing, so "808080" becomes "#808080"; Color.parseColor
                // throws on text that is not a valid color.
                if (!TextUtils.isEmpty(bean.passedFontColor)) {
                    int color = Color.parseColor("#" + bean.passedFontColor);
                    tvStations.setTextColor(color);
                    tvCoachCompany.setTextColor(color);
                    tvDepartureTime.setTextColor(color);
                    tvArriveTime.setTextColor(color);
                    tvCoachNumber.setTextColor(color);
                    tvPrice.setTextColor(color);
                    tvLeftTickets.setTextColor(color);
                } else {
                    // Without a custom color, each view gets back the colors saved in the
                    // constructor, undoing any tint left by the row this view showed before.
                    for (int i = 0; i < coloredViews.length; i++) {
                        coloredViews[i].setTextColor(defaultColors[i]);
                    }
                }
            }
        }
    }

}
