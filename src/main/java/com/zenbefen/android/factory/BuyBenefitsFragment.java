/*
 * Fragment that shows a two-tab deals list ("最新优惠" and "我的优惠"), fetching pages of 20 items from
 * configured API URLs and caching the first page of each URL in the local database. getContentView
 * builds the layout around a BuyBenefitsDataList and registers the fragment as its
 * DataLoadListener, so onLoadMore is the callback that builds the request URL, shows cached data,
 * then replaces it with the network result parsed by parseMyCheapData. onStart calls loadTab after
 * a 500 ms delay until a response has arrived, and onResume swaps the second tab's login prompt
 * for a list once a user token exists. The inner adapter renders each deal, and for deals starting
 * within an hour it runs a per-row countdown that refreshes the first tab when it ends.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.BuyBenefitsMyAdapter;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.BuyProductBean;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataConvertUtil;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.BuyBenefitsDataList;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyBenefitsFragment extends BaseSimpleFragment implements DataLoadListener,ModuleBackEvent {

    /**
     * Owns the tab bar and one ListViewLayout per tab; sub view 0 is "最新优惠" and sub view 1 is
     * "我的优惠", in the order loadTab adds them.
     */
    private BuyBenefitsDataList dataView;//自定义tab
    /**
     * Set in the finally block of every successful network response, including invalid data, and
     * read by onStart to stop reloading the tabs.
     */
    private boolean dataIsInView = false;
    /**
     * Countdowns started by ItemView rows; each ItemView constructor assigns a fresh list here, so
     * it holds only timers added since the most recent holder was created.
     */
    private
    ArrayList<HuigouProductAdapter.ItemView.MyCount> timers;

    @Override
    protected View getContentView(LayoutInflater inflater) {
        RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
        // List background comes from the module's "attrs/listBackground" setting, with white as
        // the fallback.
        mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffff"));
        initBaseViews(mContentView);
        dataView = new BuyBenefitsDataList(mContext, 0, module_data, actionBar);
        dataView.setDataLoadListener(this);
        dataView.getTagLayout().setShowType(1);
        // Index 0 puts the list first among the RelativeLayout's children, so it is drawn beneath
        // views already added by initBaseViews.
        mContentView.addView(dataView.getView(), 0);

        setListener();
        return mContentView;
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }





    /**
     * Tapping the failure view retries: loadTab hides both status layouts, then the request layout
     * is shown again and the failure view stays hidden.
     */
    private void setListener() {
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadTab();
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStart() {
        // Tabs are rebuilt only while no response has been shown, so returning to a loaded screen
        // keeps its data.
        if (!dataIsInView) {
            mLoadingFailureLayout.setVisibility(View.GONE);//初始数据加载失败时隐藏请求失败UI
            // The Handler is created on the calling (main) thread, so loadTab runs there 500 ms
            // later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadTab();
                }
            }, 500);
        }
        if (dataView != null) {
            dataView.reinit();
        }
        super.onStart();
    }


    @Override
    public void onResume() {
        // Only once a token exists does the "我的优惠" tab (sub view 1) leave its login prompt; the
        // prompt being visible marks the tab as not yet set up.
        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            final ListViewLayout listView = dataView.getSubView(1);
            if (listView != null) {
                final LinearLayout loginLayout = listView.getLoginLayout();
                if (loginLayout != null && loginLayout.getVisibility() == View.VISIBLE) {
                    // Posted so the swap runs after the current message, then it installs the
                    // adapter, the empty-state image, disables pull-to-load and forces a
                    // first-page refresh.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            loginLayout.setVisibility(View.GONE);
                            listView.setAdapter(new BuyBenefitsMyAdapter(mContext, sign));
                            listView.setEmptyImage(R.drawable.buybenefits_nodata_2x);
                            listView.getListView().setPullLoadEnable(false);
                            onLoadMore(listView, true);
                        }
                    });
                }
            }
        }
        super.onResume();
    }


    @Override
    public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
        final DataListAdapter adapter = xListLayout.getAdapter();

        if (adapter == null) {
            return;
        }
        // Refresh always asks from offset 0; loading more continues after what is shown, e.g. 40
        // rows give "&offset=40".
        int offect = 0;
        if (!isRefresh) {
            offect = adapter.getCount();
        }
        TabData tab = xListLayout.getTab();
        String baseUrl;
        String COLUMN = "1";
        // With openColumn "0" every tab uses the "product" endpoint; otherwise the tab title picks
        // it, and any title other than "最新优惠" uses "my_cheap" with the user's access token.
        String openColumn = ConfigureUtils.getMultiValue(module_data, "attrs/openColumn", COLUMN);//最新优惠|我的优惠
        if ("0".equals(openColumn)) {//只开放最新优惠
            baseUrl = ConfigureUtils.getUrl(api_data, "product") + "&count=" + 20;
        } else {
            if ("最新优惠".equals(tab.getTitle())) {
                baseUrl = ConfigureUtils.getUrl(api_data, "product") + "&count=" + 20;
            } else {
                baseUrl = ConfigureUtils.getUrl(api_data, "my_cheap") + "&access_token=" + Variable.SETTING_USER_TOKEN + "&count=" + 20;
            }
        }
        // Example: the product URL plus "&count=20&offset=0" on refresh; this full string is also
        // the cache key.
        final String url = baseUrl + "&offset=" + offect;

        // Cached data is shown only for a refresh of an empty list, giving instant content that
        // the network response below then replaces.
        if (isRefresh && xListLayout.getAdapter().isEmpty()) {
            DBListBean dbBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
            if (dbBean != null) {
                ArrayList<BuyProductBean> items = parseMyCheapData(dbBean.getData());
                adapter.clearData();
                xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
                xListLayout.setRefreshTime(dbBean.getSave_time());
                adapter.appendData(items);
                xListLayout.showData(false);
            }
        }


        // Local lists skip the network entirely and keep only what the cache provided.
        if (!xListLayout.isLocal()) {
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String data) {
                    try {
                        // Returning here still runs the finally block, so the list is shown and
                        // dataIsInView becomes true even for rejected data.
                        if (!ValidateHelper.isValidData(mActivity, data)) return;
                        if (isRefresh) {
                            // Only first pages are cached, overwriting the previous entry for the
                            // same URL.
                            Util.save(fdb, DBListBean.class, data, url);
                        }
                        ArrayList<BuyProductBean> items = parseMyCheapData(data);
                        // An empty result means "no more" when loading more, but on refresh it
                        // empties the list.
                        if (items.size() == 0) {
                            if (!isRefresh) {
                                CustomToast.showToast(mContext, "没有更多数据", 0);
                            } else {
                                adapter.clearData();
                                xListLayout.updateRefreshTime();
                                adapter.appendData(items);
                            }
                        } else {
                            if (isRefresh) {
                                adapter.clearData();
                                xListLayout.updateRefreshTime();
                            }
                            adapter.appendData(items);
                        }
                        // Pull-to-load stays on only after a full page; e.g. 13 items disables it,
                        // 20 keeps it.
                        xListLayout.setPullLoadEnable(items.size() >= 20);
                    } catch (Exception e) {

                    } finally {
                        dataIsInView = true;
                        xListLayout.showData(true);
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String error) {
                    // Network errors leave dataIsInView unchanged, so the next onStart reloads the
                    // tabs.
                    xListLayout.showFailure();
                    ValidateHelper.showFailureError(mActivity, error);
                }
            });
        }
    }


    /**
     * Tab titles must match the "最新优惠" check in onLoadMore, which routes requests by title.
     */
    public void loadTab() {
        List<TabData> datas = new ArrayList<>();
        datas.add(new TabData("最新优惠", "0"));
        datas.add(new TabData("我的优惠", "0"));
        dataView.setTabs(datas);
        dataView.show(false);
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataView != null) {
            dataView.destory();
        }
    }

    /**
     * Expects a JSON array of deal objects; any failure while reading the array or an element
     * clears everything, so callers get an empty list and treat it as no data.
     */
    private ArrayList<BuyProductBean> parseMyCheapData(String data) {

        ArrayList<BuyProductBean> beans = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(data);
            JSONObject obj;
            int len = array.length();
            for (int i = 0; i < len; i++) {
                obj = array.getJSONObject(i);
                BuyProductBean bean = new BuyProductBean();
                bean.setDataId(JsonUtil.parseJsonBykey(obj, "id"));
                bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
                bean.setSale_num(JsonUtil.parseJsonBykey(obj, "sale_num"));
                bean.setCheap_status(JsonUtil.parseJsonBykey(obj, "cheap_status"));
                bean.setCheap_state(JsonUtil.parseJsonBykey(obj, "cheap_state"));
                bean.setStart_time(JsonUtil.parseJsonBykey(obj, "start_time"));
                bean.setEnd_time(JsonUtil.parseJsonBykey(obj, "end_time"));
                bean.setYouhui_price(JsonUtil.parseJsonBykey(obj, "youhui_price"));
                bean.setList_price(JsonUtil.parseJsonBykey(obj, "list_price"));
                bean.setCount_type(JsonUtil.parseJsonBykey(obj, "create_time"));
                try {
                    // The image URL is the plain concatenation of host, dir, filepath and
                    // filename; a failure here leaves the bean without a picture but still adds
                    // it.
                    bean.setIndex_pic(JsonUtil.parseJsonBykey(obj, "host") +
                            JsonUtil.parseJsonBykey(obj, "dir") +
                            JsonUtil.parseJsonBykey(obj, "filepath") +
                            JsonUtil.parseJsonBykey(obj, "filename"));
                } catch (Exception e) {
                }
                beans.add(bean);
            }
        } catch (Exception e) {
            beans.clear();
        }
        return beans;
    }

    @Override
    public void back() {
        // Leaves the module only when the data view reports it is not showing a left-side view;
        // otherwise the back event does nothing here.
        if (dataView.isNonLeftView()) {
            super.back();
        }
    }


    /**
     * Inner (non-static) adapter, so its rows use the fragment's timers list, dataView and
     * onLoadMore.
     */
    public class HuigouProductAdapter extends DataListAdapter {
        private List<BuyProductBean> items = new ArrayList<>();
        private Context context;
        private String sign;

        public HuigouProductAdapter(Context mcontext, ItemViewCallBack itemViewCallBack, String sign) {
            super(itemViewCallBack);
            this.context = mcontext;
            this.sign = sign;
        }

        /**
         * Uses DataListAdapter's no-argument constructor, so no item view callback is set.
         */
        public HuigouProductAdapter(Context context, String sign) {
            this.context = context;
            this.sign = sign;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void appendData(ArrayList data) {
            // Only appendData notifies the list; in the shown callers clearData is always followed
            // by appendData, which reports both changes at once.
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

        @Override
        public Object getItem(int position) {
            // Rows read beans straight from items by position, so getItem is not needed for
            // display.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView viewHolder;
            if (convertView == null) {
                // New rows are inflated from the application context with no parent; the holder is
                // stored as the tag so recycled rows reuse it.
                convertView = LayoutInflater.from(BaseApplication.getInstance().getApplicationContext()).inflate(R.layout.huigou_product_list_item, null);//最新优惠列表item
                viewHolder = new ItemView(context, convertView, sign);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemView) convertView.getTag();
            }
            viewHolder.setData(position);
            return convertView;
        }


        /**
         * Holder for one recycled row; the same instance is rebound to different positions as the
         * list scrolls.
         */
        private class ItemView {
            private LinearLayout.LayoutParams params;
            private View holder;

            private ImageView mPreview;//预览图
            private TextView mTitle;//标题
            private TextView mSaleNum;//销量
            private TextView mCheapText;
            private TextView mCheapNum;//优惠价
            private TextView mStatus;//状态
            private TextView mListPriceNum;//市场价格

            private Context context;
            private String sign;
            /**
             * Maps a position to the price TextView its countdown writes to; since rows are
             * recycled, several positions can point to the same view.
             */
            private Map<Integer, TextView> map;

            /**
             * Lets this holder's countdowns trigger at most one refresh in its lifetime.
             */
            private boolean flag = true;

            /**
             * The countdown currently bound to this row, cancelled on rebind so a recycled row
             * stops counting for its previous item.
             */
            private MyCount countTimer;

            public ItemView(Context context, View holder, String sign) {
                this.sign = sign;
                this.context = context;
                this.holder = holder;

                // Preview is the screen width minus Util.toDip(20), with a 3:2 ratio; e.g. a 1020
                // px width gives 680 px height.
                int width = Variable.WIDTH - Util.toDip(20);
                params = new LinearLayout.LayoutParams(
                        width,
                        (int) (width / 1.5));


                map = new HashMap<>();

                timers = new ArrayList<>();


                mPreview = (ImageView) holder.findViewById(R.id.item_preview);
                mTitle = (TextView) holder.findViewById(R.id.item_title);
                mSaleNum = (TextView) holder.findViewById(R.id.item_sale_num);
                mCheapText = (TextView) holder.findViewById(R.id.item_cheap_price_text);
                mCheapNum = (TextView) holder.findViewById(R.id.item_cheap_price_num);
                mStatus = (TextView) holder.findViewById(R.id.item_status);
                mListPriceNum = (TextView) holder.findViewById(R.id.item_list_price_num);


            }

            public void setData(int position) {
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }

                mPreview.setLayoutParams(params);
                mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final BuyProductBean bean = items.get(position);
                ConfigureUtils.loadingImgWithOutAnim(bean.getIndex_pic(), mPreview);

                mTitle.setText(bean.getTitle());
                mStatus.setText(bean.getCheap_status());
                mSaleNum.setText("销量：" + bean.getSale_num());//动态显示销量


                // cheap_state "1" is in progress (green) and "2" is ended (grey); any other value
                // is treated as not started.
                if (bean.getCheap_state().equals("1")) {//进行中
                    mStatus.setBackgroundColor(Color.parseColor("#3BC697"));
                    getCheapState(bean);
                } else if (bean.getCheap_state().equals("2")) {//已结束
                    mStatus.setBackgroundColor(Color.parseColor("#999999"));
                    getCheapState(bean);
                } else {//未开始
                    mStatus.setBackgroundColor(Color.parseColor("#FF5728"));
                    mSaleNum.setVisibility(View.GONE);
                    mCheapText.setText("距离开始：");
                    // start_time is in seconds, so it is scaled to milliseconds; e.g. a start 600
                    // s away gives about 600000 ms.
                    long timer = Long.parseLong(bean.getStart_time()) * 1000 - System.currentTimeMillis();//计算距离优惠开始的时间间隔

                    // Under an hour shows a live mm:ss countdown; a start already past also lands
                    // here, and CountDownTimer with a non-positive duration calls onFinish at
                    // once, refreshing the list.
                    if (timer < 60 * 60 * 1000) {//距离开始时间少于1h
                        mCheapNum.setPadding(6, 3, 6, 3);
                        mCheapNum.setTextColor(Color.parseColor("#ffffff"));
                        mCheapNum.setBackgroundColor(Color.parseColor("#666666"));
                        mCheapNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        map.put(position, mCheapNum);
                        MyCount mCount = new MyCount(timer, 1000, position);
                        countTimer = mCount;
                        mCount.start();
                        timers.add(mCount);
                    } else {
                        mCheapNum.setPadding(0, 0, 0, 0);
                        mCheapNum.setTextColor(Color.parseColor("#FF5728"));
                        mCheapNum.setBackgroundColor(Color.parseColor("#00000000"));
                        mCheapNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        // Starts an hour or more away get a static text from DataConvertUtil and
                        // no timer.
                        mCheapNum.setText("还有" + DataConvertUtil.getRefrshTime(Long.parseLong(bean.getStart_time()) * 1000));
                    }
                    mListPriceNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    mListPriceNum.setTextColor(Color.parseColor("#999999"));
                    mListPriceNum.setText(new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(Long.parseLong(bean.getStart_time()) * 1000)));//将开始时间格式化
                    // Clears all paint flags, including the strike-through getCheapState sets on
                    // this reused view.
                    mListPriceNum.getPaint().setFlags(0);
                }

                // Opens the detail page for this deal, passing its id in the bundle.
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getDataId());
                        Go2Util.goTo(context, Go2Util.join(sign, "BuyBenefitsDetail", null), "", "", bundle);
                    }
                });

            }

            /**
             * Shared layout for in-progress and ended deals: shows sales, the deal price and the
             * struck-through market price.
             */
            private void getCheapState(BuyProductBean bean) {
                mSaleNum.setVisibility(View.VISIBLE);
                mCheapText.setText("优惠价：");//优惠价
                mCheapNum.setTextColor(Color.parseColor("#FF5728"));
                mCheapNum.setText(bean.getYouhui_price());
                mListPriceNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                mListPriceNum.setTextColor(Color.parseColor("#cccccc"));
                mListPriceNum.setText("市场价：" + bean.getList_price());
                mListPriceNum.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);


            }


            /**
             * Only minutes and seconds are shown, which covers the under-an-hour countdowns; e.g.
             * 125000 ms gives minute 2, day and house 0, minu 2, second 125 - 120 = 5, so "02:05".
             */
            private void setTime(long millisUntilFinished, int position) {

                long minute = (millisUntilFinished / 1000 / 60);
                long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                long house = millisUntilFinished / (60 * 60 * 1000);
                long minu = millisUntilFinished / (60 * 1000) - day * 24 * 60 - house * 60;
                long second = millisUntilFinished / 1000 - day * 24 * 60 * 60 - house * 60 * 60 - minu * 60;
                Log.d("wuxi", "second = " + second);


                DecimalFormat df = new DecimalFormat("00");//时长显示两位
                // DecimalFormat "00" pads to two digits, so 5 becomes "05".
                map.get(position).setText(df.format(minute) + ":" + df.format(second));
            }


            /**
             * Ticks every 1000 ms as started by setData, writing the remaining time to the row
             * mapped to its position.
             */
            class MyCount extends CountDownTimer {

                private int position;


                public MyCount(long millisInFuture, long countDownInterval) {
                    super(millisInFuture, countDownInterval);
                }

                public MyCount(long millisInFuture, long countDownInterval, int position) {
                    super(millisInFuture, countDownInterval);
                    this.position = position;
                }

                //计时结束时的方法
                @Override
                public void onFinish() {

                    // When a deal's start time is reached, the first tab is refreshed from offset
                    // 0 so the deal shows its new state; flag prevents repeat refreshes from this
                    // holder.
                    if (flag) {
                        ListViewLayout listView = dataView.getSubView(0);
                        if (listView != null) {
                            onLoadMore(listView, true);
                        }
                        flag = false;
                    }
                }

                //计时过程显示
                @Override
                public void onTick(long millisUntilFinished) {
                    // Every tick logs the remaining seconds and redraws the mm:ss text.
                    Log.d("wuxi", "millisUntilFinished = " + millisUntilFinished / 1000);
                    setTime(millisUntilFinished, position);
                }
            }


        }
    }


}
