/*
 * Shows one on-demand video column: its title, description and preview image, a pull-to-refresh
 * list of its episodes, and a footer with a play/pause button and seek bar that drive the external
 * BroadcastService. Episode lists come first from the local database cache keyed by request URL,
 * then from the network, and further pages are appended using the current list size as offset.
 * Clicking a row builds a handler message; the handler writes the current column details into
 * shared preferences and starts the service with a "play", "playing" or "pause" command.
 * Broadcasts from the service update the seek bar and the button icon, and the string field play
 * holds the last known state that the button and onResume act on.
 */
package com.zenbefen.android.main.vod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.VodBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.service.BroadcastService;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;

import io.vov.vitamio.LibsChecker;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodBCDetailActivity extends BaseSimpleActivity {

    private LinearLayout mLayout;
    private ImageView mPlayBtn;
    private SeekBar mSeekBar;
    private TextView mProgramText;
    private XListView mListView;
    private ImageView mPreview;
    private TextView mDescription;
    private LinearLayout mRequestLayout;
    private LinearLayout mFailedLayout;

    /**
     * Progress and media-state receivers are registered in onStart, the telephone receiver in
     * onCreate, and all three are unregistered in onDestroy.
     */
    private MyProgressBroadCastReceiver receiver;
    private MediaStateBroadcastReceiver stateReceiver;
    private TelephoneBroadcastReceiver telReceiver;
    private MyAdapter adapter;
    /**
     * Parsed VodBean rows; the adapter keeps this same list reference, so rows appended here by
     * getMoreData appear after notifyDataSetChanged.
     */
    private ArrayList<Serializable> items;

    /**
     * Last known playback state string ("play", "playing", "pause" or "stop"), or empty when
     * nothing was started; the play button chooses its handler message from this value.
     */
    private String play;
    private String id;
    private String name;
    private String content;
    private String imgUrl;

    /**
     * Index into items of the highlighted row, -1 for none; persisted as "vod_play_position" so
     * onResume and setData can restore the highlight.
     */
    private int nowPosition = -1;
    private ModuleData mModuleData;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // When the Vitamio libraries are not ready the method returns before any layout, view or
        // receiver is set up.
        if (!LibsChecker.checkVitamioLibs(this))
            return;

        mLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.vod_bc_detail, null);
        mModuleData = (ModuleData) getIntent().getSerializableExtra(Variable.MODULE_DATE);
        actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(mModuleData));
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

        setContentView(mLayout);

        // Column id appended to every request URL and compared with "vod_play_id" to decide
        // whether this column is the one playing.
        id = getIntent().getStringExtra("id");

        getViews();
        setListeners();
        // Column details and the episode list load independently; getViews and setListeners must
        // run first because both callbacks write into the views.
        getTitle(id);
        getDataFromDB();

        // Unlike the other receivers, this one lives from onCreate to onDestroy; it listens on
        // "<package>.telephone".
        telReceiver = new TelephoneBroadcastReceiver();
        IntentFilter filter = new IntentFilter(getPackageName() + ".telephone");
        registerReceiver(telReceiver, filter);

    }

    @Override
    public void left2Right() {

    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            // 返回按钮
            case -2:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback may have changed while the activity was hidden, so state and selected position
        // are reread from preferences; "play" and "playing" both show the pause icon, and anything
        // else shows the play icon.
        play = mSharedPreferenceService.get("broadcast_play", "");
        nowPosition = mSharedPreferenceService.get("vod_play_position", -1);
        if ("play".equals(play) || "playing".equals(play)) {
            mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
        } else if ("pause".equals(play)) {
            mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
        } else {
            mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        receiver = new MyProgressBroadCastReceiver();
        // Progress arrives on "<package>.progress" and state changes on "<package>.media.state";
        // both names are built from the package name, like the seek intent sent below.
        IntentFilter filter = new IntentFilter(getPackageName() + ".progress");
        registerReceiver(receiver, filter);

        stateReceiver = new MediaStateBroadcastReceiver();
        IntentFilter f = new IntentFilter(getPackageName() + ".media.state");
        registerReceiver(stateReceiver, f);
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (telReceiver != null) {
            unregisterReceiver(telReceiver);
        }

        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }

        // Leaving the screen does not stop the service, so a toast is shown when
        // BroadcastService.playing is set.
        if(BroadcastService.playing){
            showToast("\u540e\u53f0\u64ad\u653e\u4e2d\uff0c\u8bf7\u6ce8\u610f\u6d41\u91cf!");
        }


        super.onDestroy();

    }
    public void getViews(){
        mPlayBtn = (ImageView)findViewById(R.id.footer_left_btn);
        mSeekBar = (SeekBar)findViewById(R.id.footer_seekbar);
        mProgramText = (TextView)findViewById(R.id.vod_bc_program_name);
        mListView = (XListView)findViewById(R.id.list_view);
        mListView.init(0, 0);
        mPreview = (ImageView)findViewById(R.id.vod_bc_detail_preview);
        mDescription = (TextView)findViewById(R.id.vod_bc_detail_description);
        mRequestLayout  = (LinearLayout)findViewById(R.id.request_layout);
        mFailedLayout = (LinearLayout)findViewById(R.id.loading_failure_layout);
    }

    public void setListeners(){
        mPlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A running state sends message 2 (STATE_PAUSE) and "pause" sends message 1
                // (STATE_PLAYING, resume); with no state yet a toast asks the user to pick a
                // program, since only a row click supplies a URL.
                if ("play".equals(play) || "playing".equals(play)) {
                    handler.sendEmptyMessage(2);
                } else if ("pause".equals(play)) {
                    handler.sendEmptyMessage(1);
                } else {
                    showToast("\u8bf7\u9009\u62e9\u8981\u64ad\u653e\u7684\u8282\u76ee");
                }

            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSeekBar.setProgress(seekBar.getProgress());
                // The position is only sent on release, as the raw seek bar progress in
                // "seekBarPosition", to "<package>.seekBar" for the service to act on.
                Intent intent = new Intent(getPackageName() + ".seekBar");
                intent.putExtra("seekBarPosition", seekBar.getProgress());
                sendBroadcast(intent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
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
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The clicked row index is shifted by two to reach the items index, so row 2 maps
                // to items[0].
                int pos = arg2 - 2;
                VodBean bean = (VodBean) items.get(pos);
                loadVideoHandler(bean.getVideo());
                mProgramText.setText("\u6b63\u5728\u64ad\u653e\uff1a" + bean.getTitle() + " " + bean.getPublish_time());
                // The "now playing" text is stored as "play_program" and the index as
                // "vod_play_position", the key onResume reads back.
                mSharedPreferenceService.put("play_program", mProgramText.getText().toString());
                adapter.setSelectedItem(pos);
                adapter.notifyDataSetInvalidated();
                nowPosition = pos;
                mSharedPreferenceService.put("vod_play_position", nowPosition);
            }
        });
        mFailedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFailedLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.VISIBLE);
                getData();
            }
        });
    }

    /**
     * Offline shows a toast and plays nothing; an empty URL (an episode without video) is ignored;
     * otherwise the URL travels as msg.obj in a STATE_PLAY message.
     */
    private void loadVideoHandler(String url) {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else if (!TextUtils.isEmpty(url)) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = url;
            handler.sendMessage(msg);
        }
    }

    private void getTitle(String id) {
        // Column lookup: the response is a JSON array whose first object holds name, content and
        // icon.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_vod", "column", "") + "&id=" + id;
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject obj = new JSONArray(t).getJSONObject(0);
                    name = JsonUtil.parseJsonBykey(obj, "name");
                    // The literal string "null" counts as absent, so the title and stored
                    // "play_name" stay unchanged.
                    if (!TextUtils.isEmpty(name) && !TextUtils.equals(name, "null")) {
                        actionBar.setTitle(name);
                        mSharedPreferenceService.put("play_name", name);
                    }
                    content = JsonUtil.parseJsonBykey(obj, "content");
                    if (!TextUtils.isEmpty(content) && !TextUtils.equals(content, "null")) {
                        mDescription.setText(content);
                    }

                    JSONObject imgObj = obj.getJSONObject("icon").getJSONObject("icon_1").getJSONObject("default");
                    // The image URL is host, dir, filepath and filename joined with no separator,
                    // requested at 90 by 60 through Util. A missing icon object throws and is
                    // swallowed after name and content were applied.
                    imgUrl = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") + JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
                    loader.displayImage(Util.getImageUrlByWidthHeight(imgUrl, 90, 60), mPreview);

                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {

            }
        });

    }

    private void getDataFromDB() {
        // Same URL as getData, so the row saved there is the one found here; cached data is shown
        // with its save time and the loading layout is hidden.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_vod", "vod", "") + "&column_id=" + id;
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (bean != null) {
            mRequestLayout.setVisibility(View.GONE);
            setData(bean.getData(), bean.getSave_time());
        }
        // The network refresh always follows, whether or not a cache row existed.
        getData();
    }

    private void getData() {
        final String url = ConfigureUtils.getModuleDataUrl("moduleapi_vod", "vod", "") + "&column_id=" + id;

        // The offline toast does not stop the request; its failure callback still resets the
        // refresh view.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);

        }
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                mRequestLayout.setVisibility(View.GONE);
                mListView.stopRefresh();

                // The raw response is cached under the request URL before parsing, and the current
                // millisecond time becomes the refresh time.
                Util.save(fdb, DBListBean.class, t, url);

                setData(t, System.currentTimeMillis() + "");

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                mRequestLayout.setVisibility(View.GONE);
                mListView.stopRefresh();
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
                // The retry layout appears only when nothing is shown yet; a failed refresh over
                // cached rows just keeps them.
                if (items == null || items.size() <= 0) {
                    mFailedLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void getMoreData() {
        if (!Util.isConnected()) {
            mListView.stopLoadMore();
            showToast(R.string.no_connection);
        } else {
            // The offset is the number of rows already held, e.g. 20 loaded rows request
            // offset=20.
            final String url = ConfigureUtils.getModuleDataUrl("moduleapi_vod", "vod", "") + "&column_id=" + id + "&offset=" + items.size();
            fh.get(url, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {
                    mListView.stopLoadMore();

                    ArrayList<Serializable> more = null;
                    try {
                        more = parseJsonData(t);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An empty or unparsable page turns pull-to-load-more off for the rest of this
                    // list.
                    if (more != null && more.size() > 0) {
                        items.addAll(more);
                        adapter.notifyDataSetChanged();
                    } else {
                        mListView.setPullLoadEnable(false);
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    mListView.stopLoadMore();
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection);
                    }

                }
            });
        }
    }

    private void setData(String data, String time) {
        // Time is a millisecond string, either the cache save time or the current time.
        if (!TextUtils.isEmpty(time)) {
            mListView.setRefreshTime(time);
        }

        if (data != null) {
            ArrayList<Serializable> parsed = null;
            try {
                parsed = parseJsonData(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-empty result always replaces items; an empty one does so only before any
            // adapter exists, so an empty refresh keeps rows already shown. A parse failure leaves
            // parsed null and changes nothing.
            if (parsed != null && (parsed.size() > 0 || adapter == null)) {
                items = parsed;
            }

            if (parsed != null && parsed.size() > 0) {
                mFailedLayout.setVisibility(View.GONE);
                // A new adapter is built for every non-empty result, which drops the previous
                // selection unless restored below.
                adapter = new MyAdapter(items);
                mListView.setAdapter(adapter);
                // The saved highlight is reapplied only when the stored playing column id matches
                // this column.
                if (id.equals(mSharedPreferenceService.get("vod_play_id", ""))) {
                    adapter.setSelectedItem(nowPosition);
                    adapter.notifyDataSetInvalidated();
                }
            }
        }

    }

    private ArrayList<Serializable> parseJsonData(String data) throws Exception {
        ArrayList<Serializable> list = new ArrayList<Serializable>();
        JSONArray array = new JSONArray(data);
        int l = array.length();
        for (int i = 0; i < l; i++) {
            JSONObject obj = array.getJSONObject(i);
            VodBean bean = new VodBean();
            bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
            bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
            // Only the first ten characters of publish_time are kept; the adapter later shows them
            // from index 5 onward.
            bean.setPublish_time(JsonUtil.parseJsonBykey(obj, "publish_time").substring(0, 10));
            try {
                // getJSONObject throws when "video" is missing; the exception is caught and the
                // row is still added, with no video URL or duration.
                JSONObject videoObj = obj.getJSONObject("video");
                if (videoObj != null) {
                    // The video URL inserts a "/" between dir and filepath, unlike the preview
                    // image URL.
                    bean.setVideo(JsonUtil.parseJsonBykey(videoObj, "host") + JsonUtil.parseJsonBykey(videoObj, "dir") + "/" + JsonUtil.parseJsonBykey(videoObj, "filepath") + JsonUtil.parseJsonBykey(videoObj, "filename"));
                    bean.setDuration(JsonUtil.parseJsonBykey(videoObj, "duration"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            list.add(bean);
        }

        return list;
    }

    /**
     * Row adapter over the shared items list; only getCount and getView are used for display, and
     * highlighting depends on selectedId.
     */
    private class MyAdapter extends BaseAdapter {

        private ArrayList<Serializable> list;
        /**
         * Position of the highlighted row, -1 when none; set through setSelectedItem and compared
         * in getView.
         */
        private int selectedId = -1;
        public MyAdapter(ArrayList<Serializable> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * 让重构notifyDataSetChanged()里的getView()方法调用，去掉别的item选中状态，保留当前选中的状态
         *
         * @param selectedId
         */
        public void setSelectedItem(int selectedId) {
            this.selectedId = selectedId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // Each call inflates a fresh row and ignores convertView, so the styling below is
            // applied from scratch every time.
            ViewHolder holder = new ViewHolder();
            View view = getLayoutInflater().inflate(R.layout.vod_bc_detail_list_item, null);
            holder.mDate = (TextView) view.findViewById(R.id.item_date);
            holder.mName = (TextView) view.findViewById(R.id.item_name);
            holder.mTime = (TextView) view.findViewById(R.id.item_time);
            holder.mMark = (ImageView) view.findViewById(R.id.item_mark);
            holder.mLayout = (LinearLayout) view.findViewById(R.id.item_layout);

            VodBean bean = (VodBean) list.get(position);
            // Shows the ten-character publish time from index 5, i.e. its last five characters.
            holder.mDate.setText(bean.getPublish_time().substring(5));
            holder.mName.setText(bean.getTitle());
            // The selected row gets the highlighted colors, a white play mark and a fixed label
            // instead of its duration.
            if (position == selectedId) {
                holder.mLayout.setBackgroundResource(0);
                holder.mLayout.setBackgroundColor(0xff4da2ca);
                holder.mMark.setBackgroundColor(0xff3b9ac6);
                holder.mMark.setImageResource(R.drawable.live_icon_play_s_white_2x);
                holder.mDate.setTextColor(0xffffffff);
                holder.mName.setTextColor(0xffffffff);
                holder.mTime.setTextColor(0xffffffff);
                holder.mTime.setText("\u64ad\u653e\u4e2d");
            } else {
                holder.mLayout.setBackgroundResource(R.drawable.live_list_item_selected_bg);
                holder.mMark.setBackgroundColor(0xfffafafa);
                holder.mMark.setImageResource(R.drawable.live_icon_play_s_2x);
                holder.mDate.setTextColor(0xff999999);
                holder.mName.setTextColor(0xff999999);
                holder.mTime.setTextColor(0xffdddddd);
                if (!TextUtils.isEmpty(bean.getDuration())) {
                    // Duration is parsed as integer milliseconds and formatted by toTime; an empty
                    // duration leaves the view's default text.
                    holder.mTime.setText(toTime(Integer.parseInt(bean.getDuration())));
                }
            }
            return view;
        }

    }

    static class ViewHolder {
        TextView mDate;
        TextView mName;
        TextView mTime;
        ImageView mMark;
        LinearLayout mLayout;
    }

    /**
     * Handler message codes: 0 starts a new URL, 1 resumes, 2 pauses.
     */
    private static final int STATE_PLAY = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSE = 2;

    /**
     * Each case starts BroadcastService with a "play" command and a notification request, then
     * updates the button icon and the play field to match.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_PLAY:
                    // The playing column's id, name, image and description go into preferences
                    // before the service starts; setData reads "vod_play_id" back to restore the
                    // highlight.
                    mSharedPreferenceService.put("vod_play_id", id);
                    mSharedPreferenceService.put("vod_play_name", name);
                    mSharedPreferenceService.put("vod_play_imgUrl", imgUrl);
                    mSharedPreferenceService.put("vod_play_content", content);
                    // Clearing "live_play_id" and setting "play_module" to "vod" marks the
                    // on-demand module as the active source.
                    mSharedPreferenceService.put("live_play_id", "");
                    mSharedPreferenceService.put("play_module", "vod");

                    Intent intent = new Intent(VodBCDetailActivity.this, BroadcastService.class);
                    intent.putExtra("play", "play");
                    intent.putExtra("url", msg.obj + "");
                    intent.putExtra("showNotification", true);
                    startService(intent);
                    mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
                    play = "play";
                    break;
                case STATE_PLAYING:
                    // Resume sends "playing" with no URL.
                    Intent i = new Intent(VodBCDetailActivity.this, BroadcastService.class);
                    i.putExtra("play", "playing");
                    i.putExtra("showNotification", true);
                    startService(i);
                    mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
                    play = "playing";
                    break;
                case STATE_PAUSE:
                    // Pause sends "pause"; the icon switches back to play at once, without waiting
                    // for a state broadcast.
                    Intent intent2 = new Intent(VodBCDetailActivity.this, BroadcastService.class);
                    intent2.putExtra("play", "pause");
                    intent2.putExtra("showNotification", true);
                    startService(intent2);
                    mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
                    play = "pause";
                    break;
            }

            super.handleMessage(msg);
        }

    };

    private class TelephoneBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A telephone broadcast only resets the icon and local state to paused; no service
            // command is sent from here.
            mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
            play = "pause";
        }

    }

    private class MyProgressBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0, and a zero total is skipped, so no division by zero
            // occurs.
            long position = intent.getLongExtra("position", 0);
            long total = intent.getLongExtra("total", 0);
            if (total > 0) {
                // Progress is a percentage, e.g. position 30000 of total 120000 gives 25; the
                // multiplication is done in long before the int cast.
                int progress = (int) (100 * position / total);
                mSeekBar.setProgress(progress);
                mSeekBar.invalidate();
            }

        }
    }

    /**
     * 把毫秒转为分：秒
     *
     * @param time
     * @return
     */
    public String toTime(int time) {

        // The value is divided into whole seconds, then minutes and seconds; hours are dropped by
        // the modulo, e.g. 3725000 gives 3725 seconds, 62 minutes 5 seconds, shown as "02:05".
        int h = time / 1000;
        int minute = h / 60;
        int second = h % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }

    private class MediaStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service's "state" extra overwrites play directly; "pause" and "stop" show the
            // play icon, "playing" shows the pause icon, and other values leave the icon
            // unchanged.
            play = intent.getStringExtra("state");
            Log.d("VodBCDetail","state = " +play);
            if(play.equals("pause")){
                mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
            }
            if(play.equals("playing")){
                mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
            }
            if(play.equals("stop")){
                mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
            }
        }
    }

}
