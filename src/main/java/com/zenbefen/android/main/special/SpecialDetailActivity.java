/*
 * Shows a special-topic detail screen: a header image and guide summaries above a list in which
 * each row is one column of content items. onCreate builds the layout, then starts two
 * SpecialProcessor requests that report back through handler by message code. Code 2000 stores the
 * SpecialBean and rebuilds the headers through initData. Code 4000 groups the returned contents by
 * column into specialMap, in first-appearance order, and refreshes MyAdapter. MyAdapter reads its
 * row keys from specialMap, and addContent inflates one item view per content. onLoadMore asks for
 * a refresh, or for the next page offset by the number of items already loaded.
 */
package com.zenbefen.android.main.special;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.SpecialBean;
import com.zenbefen.android.main.bean.SpecialContent;
import com.zenbefen.android.main.bean.Summary;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpecialDetailActivity extends BaseSimpleActivity implements DataLoadListener, View.OnClickListener {
    public static final String TAG = "SpecialDetailActivity";
    private boolean dataIsInView = false;
    private String id;
    private RelativeLayout mContentView;
    private DisplayImageOptions options;
    private ImageView themeImageView;
    private View themeView;
    private List<View> guideViews = new ArrayList<View>();
    private SpecialProcessor processor;
    public ListViewLayout listViewLayout;
    /**
     * Thumbnail size for the three images of a "tuji" item, computed once in the MyAdapter
     * constructor and read by addContent.
     */
    int width, height;

    private SpecialBean bean;

    public static final String UI = "speciallist";

    /**
     * Assigned in onCreate and read in every getView call for card spacing and colours, so getView
     * must not run before onCreate.
     */
    private static ModuleData moduleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = ImageOption.def_50;
        id = getIntent().getStringExtra("id");

        moduleData = ConfigureUtils.getUiData(UI);

        RelativeLayout mContentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_layout, null);
        setContentView(mContentView, false);
        mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
        mContentView.findViewById(R.id.space).setVisibility(View.GONE);

        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
        mRequestLayout.setVisibility(View.GONE);
        mLoadingFailureLayout.setVisibility(View.GONE);

        // setListLoadCall(this) routes pull-to-refresh and load-more events to onLoadMore.
        listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45), Util.toDip(0));
        listViewLayout.setListLoadCall(this);

        initActionBar();
        // initView must run before initData, because initData loads into themeImageView and edits
        // the list headers. At this point bean is still null, so initData returns at once.
        initView();
        initData();
        // The adapter is assigned before the processor starts its requests, because handler case
        // 4000 calls adapter.notifyDataSetChanged.
        adapter = new MyAdapter();
        listViewLayout.setAdapter(adapter);
        listViewLayout.getListView().setPullLoadEnable(false);

        // Inserted at index 0, so the list is drawn beneath the request and failure layouts
        // already in the container.
        mContentView.addView(listViewLayout, 0);

        // The first argument of getSpecialList differs by caller: 0 here, 1 on refresh, 2 with an
        // item offset when loading more, and 3 on retry. handler branches on arg1 values 2 and 3.
        processor = new SpecialProcessor(this, id, handler, fdb);
        processor.getSpecialDeatail();
        processor.getSpecialList(0, 0);
    }

    private void initView() {
        listViewLayout.getListView().setEmptyView(mRequestLayout);
        themeView = View.inflate(mContext, R.layout.specia_theme_icon, null);
        listViewLayout.getListView().addHeaderView(themeView);
        themeImageView = (ImageView) themeView.findViewById(R.id.special_theme_img);
        // The header keeps a 586:242 ratio. With WIDTH 720, the height is 720*242/586 = 297.
        // Multiplying before dividing avoids losing precision in integer math.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Variable.WIDTH, (Variable.WIDTH * 242 / 586));
        themeImageView.setLayoutParams(params);
    }

    protected void initActionBar() {
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.setTitle("专题详情");
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        // Only id -2 is handled; it leaves the screen with left2Right.
        switch (mid) {
            case -2:
                left2Right();
                break;
            default:
                break;
        }
    }

    /**
     * Runs once from onCreate and again on each 2000 message. It sets the title, header image and
     * one guide header per Summary from the current bean.
     */
    private void initData() {
        if (bean == null)
            return;
        if (!TextUtils.isEmpty(bean.getTitle()))
            actionBar.setTitle(bean.getTitle());
        if (!TextUtils.isEmpty(bean.getImgUrl())) {
            DisplayImageOptions header_option = ImageOption.def_50;

            // Requests the image at the same 586:242 size that initView gave the view.
            loader.displayImage(Util.getImageUrlByWidthHeight(bean.getImgUrl(),
                    Variable.WIDTH, Variable.WIDTH * 242 / 586), themeImageView,
                    header_option, new AnimateFirstDisplayListener());
        }
        // Removes the guide headers added by earlier calls so that a repeated detail response does
        // not stack duplicate summaries.
        for (View v : guideViews)
            listViewLayout.getListView().removeHeaderView(v);
        Summary[] summarys = bean.getSummary();
        if (summarys != null) {
            for (Summary sum : summarys) {
                View view = View.inflate(mContext, R.layout.specia_theme_guide, null);
                listViewLayout.getListView().addHeaderView(view);
                guideViews.add(view);

                ((TextView) view.findViewById(R.id.special_guide_content)).setText(sum.getContent());
                ((TextView) view.findViewById(R.id.special_guide_title)).setText(sum.getTitle());
            }
        }

    }

    @Override
    public void onClick(View v) {
        // A tap on the failure layout repeats both requests with mode 3. An empty result then
        // shows the empty text through handler case 1000.
        switch (v.getId()) {
            case R.id.loading_failure_layout:
                processor.getSpecialDeatail();
                processor.getSpecialList(3, 0);
                break;
            default:
                break;
        }
    }

    private int dip2px(float dipValue) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Adding 0.5 before truncating rounds to the nearest pixel. With density 2.75 and 10dp,
        // 27.5 + 0.5 gives 28.
        return (int) (dm.density * dipValue + 0.5f);
    }

    /**
     * Called from getView for each bind, so every content in the column gets a freshly inflated
     * news_list_item. Tapping an item opens its detail through ConfigureUtils.gotoDetail.
     */
    private void addContent(LinearLayout layout, List<SpecialContent> list) {
        for (final SpecialContent content : list) {
            View v = View.inflate(mContext, R.layout.news_list_item, null);
            layout.addView(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfigureUtils.gotoDetail(mContext, content.getId(), content.getTitle(), content.getModuleId(), content.getOutlink());
                }
            });
            View newsView = v.findViewById(R.id.news_layout);
            View tujiView = v.findViewById(R.id.tuji_layout);
            // A "tuji" item uses the three-image card and hides the single-image news layout.
            // Every other module id uses the news layout.
            if (content.getModuleId().equals("tuji")) {
                tujiView.setVisibility(View.VISIBLE);
                newsView.setVisibility(View.GONE);
                TextView title = (TextView) tujiView.findViewById(R.id.card_4_text);
                ImageView img1 = (ImageView) tujiView.findViewById(R.id.card_4_img1);
                ImageView img2 = (ImageView) tujiView.findViewById(R.id.card_4_img2);
                ImageView img3 = (ImageView) tujiView.findViewById(R.id.card_4_img3);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, height);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, height);
                // Only the middle image gets horizontal margins, which separate it from its
                // neighbours.
                params2.setMargins(dip2px(10), 0, dip2px(10), 0);

                img1.setLayoutParams(params1);
                img2.setLayoutParams(params2);
                img3.setLayoutParams(params1);

                title.setText(content.getTitle());
                // Images are shown only when the path contains '#'. A single path without '#'
                // leaves all three views unloaded. A value such as "a#b#c#d" splits into four
                // parts, and only the first three are displayed.
                if (!TextUtils.isEmpty(content.getChildImgPath()) && content.getChildImgPath().contains("#")) {
                    String[] imgArray = content.getChildImgPath().split("#");
                    int length = imgArray.length;
                    if (length > 0) {
                        loader.displayImage(Util.getImageUrlByWidthHeight(imgArray[0], width, height),
                                img1,
                                options,
                                animateFD);
                    }
                    if (length > 1) {
                        loader.displayImage(Util.getImageUrlByWidthHeight(imgArray[1], width, height),
                                img2,
                                options,
                                animateFD);
                    }
                    if (length > 2) {
                        loader.displayImage(Util.getImageUrlByWidthHeight(imgArray[2], width, height),
                                img3,
                                options,
                                animateFD);
                    }
                }
            } else {
                tujiView.setVisibility(View.GONE);
                newsView.setVisibility(View.VISIBLE);
                TextView title = (TextView) newsView.findViewById(R.id.title);
                TextView brief = (TextView) newsView.findViewById(R.id.brief);
                ImageView img = (ImageView) newsView.findViewById(R.id.news_img);
                ImageView isVideo = (ImageView) newsView.findViewById(R.id.item_is_video);
                TextView isSpecial = (TextView) newsView.findViewById(R.id.is_special);
                isSpecial.setVisibility(View.GONE);
                // Items whose module is live or vod show the video marker.
                if ("live".equals(content.getModuleId()) || "vod".equals(content.getModuleId())) {
                    isVideo.setVisibility(View.VISIBLE);
                } else {
                    isVideo.setVisibility(View.GONE);
                }

                title.setText(content.getTitle());
                brief.setText(content.getBrief());

                // News thumbnails are always requested at a fixed 152x106, independent of screen
                // width.
                loader.displayImage(Util.getImageUrlByWidthHeight(content.getImgUrl(), 152, 106),
                        img,
                        options,
                        animateFD);
            }
        }
    }

    class MyAdapter extends DataListAdapter {

        public MyAdapter() {
            // Computes the thumbnail size from the screen width minus 24dp of padding and 14dp of
            // gaps. For example, with WIDTH 720 and density 2: w = 672, width = (672-28)/3 = 214,
            // and height = (int)(214*0.7) = 149.
            int w = (Variable.WIDTH - dip2px(24)) >> 0;
            width = (w - dip2px(14)) / 3;
            height = (int) (width * 0.7);
            animateFD = new AnimateFirstDisplayListener();
        }


        @Override
        public int getCount() {
            // rebuild the column keys from the current map contents
            items.clear();
            Set<Map.Entry<String, List<SpecialContent>>> set = specialMap.entrySet();
            Iterator<Map.Entry<String, List<SpecialContent>>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<SpecialContent>> entry = it.next();
                items.add(entry.getKey());
            }
            return specialMap.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.specia_column_item, null);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.special_column_item_layout);
                holder.title = (TextView) convertView.findViewById(R.id.special_column_item_title);
                holder.special_column_layout = (RelativeLayout) convertView.findViewById(R.id.special_column_layout);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            int space = moduleData.getCard_horizontal_space();
            int v_space = moduleData.getCard_vertical_space();
            // Custom margins and card colour are applied only when a configured spacing is
            // positive. Otherwise the view keeps its existing layout params.
            if (v_space > 0 || space > 0) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(Util.parseSize320(space), Util.parseSize320(v_space),
                        Util.parseSize320(space), 0);
                holder.special_column_layout.setBackgroundColor(moduleData.getCard_color());
                holder.special_column_layout.setLayoutParams(lp);
            }

            String key = (String) items.get(position);

            // A column key equal to the text "null" hides the column title.
            if (key.equals("null"))
                holder.title.setVisibility(View.GONE);
            else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(key);
            }
            holder.title.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getButtonBgColor()));

            // Clears the item views of whatever column this recycled row showed before, so items
            // do not accumulate across binds.
            holder.layout.removeAllViews();

            addContent(holder.layout, specialMap.get(key));
            return convertView;
        }

    }

    private MyAdapter adapter;

    private class ViewHolder {
        LinearLayout layout;
        TextView title;
        RelativeLayout special_column_layout;
    }


    /**
     * LinkedHashMap keeps columns in the order their first item arrived. The synchronized wrapper
     * guards individual map calls.
     */
    private Map<String, List<SpecialContent>> specialMap = Collections.synchronizedMap(new LinkedHashMap<String, List<SpecialContent>>());

    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // An empty-data message shows the empty text only for the retry mode 3.
                    if (msg.arg1 == 3) {
                        listViewLayout.setEmptyText("无相关数据");
                        listViewLayout.showEmpty();
                    }
                    break;
                case 2000:
                    listViewLayout.showData(true);
                    bean = (SpecialBean) msg.obj;
                    initData();

                    break;
                // After a list failure, pull loading is enabled again so the user can try once
                // more.
                case 3000:
                    listViewLayout.showFailure();
                    listViewLayout.getListView().setPullLoadEnable(true);
                    break;
                case 4000:
                    listViewLayout.showData(true);
                    List<SpecialContent> list = (List<SpecialContent>) msg.obj;
                    int size = list.size();

                    // Fewer than 15 items in a response is taken to mean no further page, so
                    // load-more is disabled.
                    if (size < 15) {
                        listViewLayout.getListView().setPullLoadEnable(false);
                    } else {
                        listViewLayout.getListView().setPullLoadEnable(true);
                    }

                    // The refresh time is updated unless the response appends a page (arg1 2) or
                    // arg2 is 1.
                    if (msg.arg1 != 2 && msg.arg2 != 1)
                        listViewLayout.getListView().setRefreshTime(String.valueOf(System.currentTimeMillis()));

                    // Every mode except append (arg1 2) replaces the whole grouping.
                    if (msg.arg1 != 2)
                        specialMap.clear();

                    // Groups items by column. Items in columns A, B, A become A:[1,3], B:[2], with
                    // A listed first.
                    for (int i = 0; i < size; i++) {
                        SpecialContent content = list.get(i);
                        String key = content.getSpecialContentColumn();
                        if (specialMap.containsKey(key)) {
                            specialMap.get(key).add(content);
                        } else {
                            List<SpecialContent> lt = new ArrayList<SpecialContent>();
                            lt.add(content);
                            specialMap.put(key, lt);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;

                case 5000:
                    listViewLayout.showFailure();
                    break;

            }
        }

    };

    AnimateFirstDisplayListener animateFD = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the grouped contents when the activity is destroyed.
        specialMap.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadMore(DataListView xListLayout, boolean isRefresh) {
        // Load-more sends the total item count across all columns as the offset. For example,
        // columns holding 10 and 5 items request from 15. A refresh restarts at offset 0.
        if (!isRefresh) {
            Set<String> set = specialMap.keySet();
            Iterator<String> it = set.iterator();
            int total = 0;
            while (it.hasNext()) {
                total += specialMap.get(it.next()).size();
            }
            processor.getSpecialList(2, total);
        } else {
            processor.getSpecialList(1, 0);
        }
    }


}
