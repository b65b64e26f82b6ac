/*
 * Shows a paged list of help posts from the "seekhelp" module. When the view is created it first
 * renders any response cached in the local database for the request URL, then always fetches fresh
 * data. Pull-to-refresh and the failure panel rerun that fetch, and load-more asks for the next
 * page using the adapter's row count as the offset. setData parses a full response and installs a
 * new adapter, while getMoreData appends to the existing one. A page size of 5 decides whether
 * load-more stays enabled.
 */
package com.zenbefen.android.main.detail.help;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseFragment;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.HelpListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.HelpJsonParse;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 *
 *热点
 */
public class HelpHotFragment extends BaseFragment {

    /**
     * List with pull-to-refresh and load-more callbacks, wired in setListeners to getData and
     * getMoreData.
     */
    private XListView mListView;
    /**
     * Loading indicator; both callbacks of getData hide it.
     */
    private LinearLayout mRequestLayout;
    /**
     * Panel shown only when a refresh fails while no rows are held; tapping it shows the loading
     * indicator again and retries getData.
     */
    private LinearLayout mLoadingFailureLayout;

    /**
     * Last list parsed by setData; the adapter keeps this same object, so rows appended by
     * MyAdapter.addAll also appear here. onFailure reads it to decide whether the failure panel is
     * needed.
     */
    private List<HelpListBean> list;
    /**
     * Stays null until the first non-empty parse; getMoreData does nothing while it is null.
     */
    private MyAdapter adapter;

    /**
     * Display settings for post pictures, using the loading logo as placeholder, empty-URI and
     * error image.
     */
    private DisplayImageOptions options;
    /**
     * Display settings for member avatars, using the default avatar as placeholder, empty-URI and
     * error image.
     */
    private DisplayImageOptions options1;

    public HelpHotFragment() {
        super();
    }

    public HelpHotFragment(String sign) {
        super(sign);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the view exists so that getView can use both option sets from the first
        // bind.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_logo_loading_400) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_logo_loading_400) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_logo_loading_400) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();// 构建完成

        options1 = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.info_user_avatar) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.info_user_avatar) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.info_user_avatar) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();// 构建完成
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContentView = mInflater.inflate(R.layout.help_hot, null);

        // Views must be found before listeners are attached, and getDataFromDB comes last because
        // setData uses mListView.
        getViews();
        setListeners();
        getDataFromDB();
        return mContentView;
    }

    private void getViews() {
        mListView = (XListView) mContentView.findViewById(R.id.list_view);
        mListView.init(Util.toDip(0), Util.toDip(35));
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
    }

    private void setListeners() {
        mListView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {
                getMoreData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The id here is the value from MyAdapter.getItemId, the bean id parsed as a long;
                // it is passed on as a string.
                Intent intent = new Intent(mContext, HelpDetailActivity.class);
                intent.putExtra("id", id+"");
                mContext.startActivity(intent);
            }
        });

        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                getData();
            }
        });
    }

    private void getDataFromDB() {
        // Built the same way as the request URL in getData, whose valid responses are saved keyed
        // by URL, so an earlier successful fetch can be shown at once.
        String url =ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp", "") + "&is_push=1&status=1&count=5";
        DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (dbListBean != null) {
            // Cached rows get their stored save time as the list's refresh time.
            setData(dbListBean.getData(), dbListBean.getSave_time());
        }
        // The network fetch runs whether or not a cached copy was found.
        getData();
    }

    private void getData() {
        // Without a connection only a toast is shown; the request is still sent and its onFailure
        // handles the outcome.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        }

        String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp", "") + "&is_push=1&status=1&count=5";
        Log.d("wuxi", "url = " + url);
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                // Both callbacks hide the loading indicator and end the refresh animation,
                // whatever the result.
                mRequestLayout.setVisibility(View.GONE);
                mListView.stopRefresh();
                // Only valid responses are cached and displayed; otherwise the rows already shown
                // stay in place.
                if (Util.isValidData(t)) {
                    Util.save(fdb, DBListBean.class, t, url);
                    setData(t, System.currentTimeMillis() + "");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                mRequestLayout.setVisibility(View.GONE);
                mListView.stopRefresh();
                // The error toast is skipped when offline, because getData has already shown the
                // no-connection toast.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
                // The failure panel appears only when nothing is listed, so a failed refresh keeps
                // earlier rows visible.
                if (list == null || list.size() < 1) {
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getMoreData() {
        // A load-more before any data has been displayed is ignored.
        if (adapter == null) {
            return;
        }
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        }
        // The offset is the number of rows already shown. For example, after one full page the
        // offset is 5, and after a second full page it is 10.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp", "") + "&is_push=1&status=1&count=5&offset=" + adapter.getCount();
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t, String url) {
                mListView.stopLoadMore();
                if (Util.isValidData(t)) {
                    List<HelpListBean> tempList = HelpJsonParse.getHelpListData(t);
                    if (tempList != null && tempList.size() > 0) {
                        adapter.addAll(tempList);
                        // A page shorter than 5 counts as the last page: 3 returned rows are
                        // appended and load-more is switched off.
                        if (tempList.size() < 5) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                    } else {
                        // An empty or unparseable page also ends paging.
                        mListView.setPullLoadEnable(false);
                    }
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                mListView.stopLoadMore();
                // After a failed load-more, paging can only be re-enabled by a later setData.
                mListView.setPullLoadEnable(false);
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    private void setData(String data, String saveTime) {
        // The refresh time is updated even when the parse yields no rows.
        mListView.setRefreshTime(saveTime);
        list = HelpJsonParse.getHelpListData(data);
        // When the parse yields nothing, the current adapter and the load-more state are left as
        // they were.
        if (list != null && list.size() > 0) {
            // a new adapter so refreshed data replaces the cached list
            adapter = new MyAdapter(list);
            mListView.setAdapter(adapter);
            // Same page-size rule as in getMoreData: fewer than 5 rows means no further pages.
            if (list.size() < 5) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
        }
    }

    /**
     * Renders each HelpListBean as a row and holds the list by reference, so addAll grows the list
     * that setData parsed.
     */
    private class MyAdapter extends BaseAdapter {

        private int width;
        private LinearLayout.LayoutParams params;
        private List<HelpListBean> list;

        public MyAdapter(List<HelpListBean> list) {
            this.list = list;
            // Side of each square thumbnail cell: Variable.WIDTH minus 50 dp, split in three. For
            // example, 1080 minus 150 px (50 dp at density 3) gives 930, so each cell is 310 px.
            width = (Variable.WIDTH - Util.dip2px(mContext, 50.0f)) / 3;
            params = new LinearLayout.LayoutParams(width, width);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed here; item clicks rely on getItemId instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The bean id must be numeric, because Long.parseLong throws on any other text,
            // including when it is called from the item click.
            return Long.parseLong(list.get(position).getId());
        }
        /**
         * Appends a load-more page to the shared list and tells the list view to redraw.
         */
        public void addAll(List<HelpListBean> adapterList){
            list.addAll(adapterList);
            notifyDataSetChanged();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows look up their child views once and keep them in a ViewHolder tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.help_hot_list_item, null);
                holder.header = (ImageView) convertView.findViewById(R.id.item_header);
                holder.name = (TextView) convertView.findViewById(R.id.item_name);
                holder.time = (TextView) convertView.findViewById(R.id.item_time);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);

                holder.icon_layout = (LinearLayout) convertView.findViewById(R.id.item_icon_layout);
                holder.icon_layout1 = (RelativeLayout) convertView.findViewById(R.id.item_icon_layout_1);
                holder.icon_layout2 = (RelativeLayout) convertView.findViewById(R.id.item_icon_layout_2);
                holder.icon_layout3 = (RelativeLayout) convertView.findViewById(R.id.item_icon_layout_3);
                holder.icon1 = (ImageView) convertView.findViewById(R.id.item_icon_1);
                holder.icon2 = (ImageView) convertView.findViewById(R.id.item_icon_2);
                holder.icon3 = (ImageView) convertView.findViewById(R.id.item_icon_3);

                holder.attention = (TextView) convertView.findViewById(R.id.item_attention);
                holder.message = (TextView) convertView.findViewById(R.id.item_message);
                holder.play_icon=(ImageView)convertView.findViewById(R.id.item_play_icon);
                holder.mark = (ImageView) convertView.findViewById(R.id.item_mark);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The square size is reapplied on every bind so that all three cells share the width
            // computed in the constructor.
            holder.icon_layout1.setLayoutParams(params);
            holder.icon_layout2.setLayoutParams(params);
            holder.icon_layout3.setLayoutParams(params);

            final HelpListBean bean = list.get(position);
            // A non-empty account name means the question was addressed to an expert. The name
            // line becomes HTML with the member in black and the expert in blue, and tapping it
            // opens the expert detail with the account id.
            if (!Util.isEmpty(bean.getAccount_name())) {// 是否向专家提问
                StringBuilder sb = new StringBuilder();
                sb.append("<font color='#000000'>").append(bean.getMember_name()).append(" 向  ").append("</font>").append("<font color='#3b9ac6'>") // 蓝色
                        .append(bean.getAccount_name()).append("</font>").append("<font color='#000000'> 提问").append("</font>"); // 黑色
                holder.name.setText(Html.fromHtml(sb.toString()));
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, HelpExpertDetailActivity.class);
                        intent.putExtra("id", bean.getAccount_id());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder.name.setText(bean.getMember_name());
                // In Android, setting a null listener still marks the view clickable, so
                // setClickable(false) must follow it. Clearing both stops a recycled row from
                // keeping the previous row's expert click.
                holder.name.setOnClickListener(null);
                holder.name.setClickable(false);
            }

            loader.displayImage(bean.getMember_avatar(), holder.header, options1);

            if (!Util.isEmpty(bean.getTitle())) {
                holder.title.setText(bean.getTitle());
            }
            // A reply badge takes precedence over a recommend badge. If either field is null, the
            // exception is caught and the badge is cleared, as it is when neither value is "1".
            try {
                if (bean.getIs_reply().equals("1")) {
                    holder.mark.setImageResource(R.drawable.help_list_pro_icon);
                } else if (bean.getIs_recommend().equals("1")) {
                    holder.mark.setImageResource(R.drawable.hepl_list_user_icon);
                } else {
                    holder.mark.setImageResource(0);
                }
            } catch (Exception e) {
                holder.mark.setImageResource(0);
            }
            if (!TextUtils.isEmpty(bean.getCreate_time())) {
                // create_time is in seconds; appending "000" to the text turns it into
                // milliseconds without arithmetic, so "1500000000" becomes 1500000000000.
                holder.time.setText(Util.getRefrshTime(Long.parseLong(bean.getCreate_time() + "000")));
            }

            // The media strip appears when the post has at least one picture or an m3u8 stream.
            if ((bean.getPic() != null && bean.getPic().size() > 0) || !TextUtils.isEmpty(bean.getM3u8())) {
                holder.icon_layout.setVisibility(View.VISIBLE);
                int size = 0;
                // size stays 0 when the picture list is null, because the exception is caught.
                try {
                    size = bean.getPic().size();
                } catch (Exception e) {

                }
                // The play icon is hidden first so a recycled row does not keep it; the video
                // branch below turns it on again.
                holder.play_icon.setVisibility(View.GONE);
                // Without a stream, pictures fill slots one to three. This branch runs only with
                // at least one picture, so the final else covers three or more, and only the first
                // three are shown.
                if(TextUtils.isEmpty(bean.getM3u8())){
                    if (size == 1) {
                        loader.displayImage(bean.getPic().get(0), holder.icon1, options);
                        holder.icon2.setVisibility(View.INVISIBLE);
                        holder.icon3.setVisibility(View.INVISIBLE);
                    } else if (size == 2) {
                        loader.displayImage(bean.getPic().get(0), holder.icon1, options);
                        loader.displayImage(bean.getPic().get(1), holder.icon2, options);
                        holder.icon2.setVisibility(View.VISIBLE);
                        holder.icon3.setVisibility(View.INVISIBLE);
                    } else {
                        loader.displayImage(bean.getPic().get(0), holder.icon1, options);
                        loader.displayImage(bean.getPic().get(1), holder.icon2, options);
                        loader.displayImage(bean.getPic().get(2), holder.icon3, options);
                        holder.icon2.setVisibility(View.VISIBLE);
                        holder.icon3.setVisibility(View.VISIBLE);
                    }
                }else{
                        // With a stream, slot one holds the media: is_audio "0" shows the video
                        // thumbnail with the play icon, and any other value shows the audio icon.
                        // Pictures then shift to slots two and three, so at most two are shown.
                        if (TextUtils.equals(bean.getIs_audio(), "0")) {
                        //视频播放
                        holder.play_icon.setVisibility(View.VISIBLE);
                        loader.displayImage(bean.getVideo_pic(), holder.icon1, options);
                        } else {
                        holder.icon1.setImageResource(R.drawable.help_audio_icon);
                        }

                    if (size == 1) {
                        loader.displayImage(bean.getPic().get(0), holder.icon2, options);
                        holder.icon2.setVisibility(View.VISIBLE);
                        holder.icon3.setVisibility(View.INVISIBLE);
                    } else if (size > 1) {
                        loader.displayImage(bean.getPic().get(0), holder.icon2, options);
                        loader.displayImage(bean.getPic().get(1), holder.icon3, options);
                        holder.icon2.setVisibility(View.VISIBLE);
                        holder.icon3.setVisibility(View.VISIBLE);
                    } else {
                        holder.icon2.setVisibility(View.INVISIBLE);
                        holder.icon3.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                holder.icon_layout.setVisibility(View.GONE);
            }

            // The follower and comment counts are shown exactly as the bean's strings hold them.
            holder.attention.setText(bean.getJoint_num());
            holder.message.setText(bean.getComment_num());
            return convertView;
        }

    }

    /**
     * Caches a row's child views so that getView avoids repeating findViewById on recycled rows.
     */
    static class ViewHolder {
        ImageView header, icon1, icon2, icon3,play_icon;
        RelativeLayout icon_layout1, icon_layout2, icon_layout3;
        TextView name, time, title, attention, message;
        LinearLayout icon_layout;
        ImageView mark;
    }

}
