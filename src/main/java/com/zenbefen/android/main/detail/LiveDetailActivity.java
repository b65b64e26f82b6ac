/*
 * Plays a live channel stream in a Vitamio VideoView with a hand-built overlay controller, and
 * lists the channel's program schedule in day tabs below it. onCreate builds the views and
 * listeners, then loadData fetches the channel detail. That detail fills the title, the logo and
 * the two ad beans, runs the start ad through initAd and builds the day tabs with setTagData; the
 * channel stream in video_url is loaded only after the start ad ends, fails or is absent. Each day
 * page loads its schedule by zone, first from the local cache and then from the network, and
 * tapping a schedule row switches the player to that program's stream. The flags isStartAd,
 * isPlayAdVideo, isShow and isFull are shared by the listeners, handlers, timers and ad callbacks
 * to decide what a tap, a player error or a finished countdown does.
 */
package com.zenbefen.android.main.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.AdBean;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.LiveProgramBean;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.service.BroadcastService;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.util.AsyncImageLoader2;
import com.zenbefen.android.main.util.AsyncImageLoader2.loadPercentCallBack;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.views.MySeekBar;
import com.zenbefen.android.main.xlistview.MyPagerAdapter;
import com.zenbefen.android.main.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.VideoView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveDetailActivity extends BaseSimpleActivity {

    //actionbar menu
    private final int MENU_SHARE = 3;
    private final int MENU_COMMENTS = 4;

	/**
	 * Weekday labels indexed by Calendar.DAY_OF_WEEK minus 1, so index 0 is Sunday; setTagData
	 * reads this array with i % 7 for every tab except yesterday, today and tomorrow.
	 */
	private final static String[] week = {"周日","周一","周二","周三","周四","周五","周六"};

    private LinearLayout mContorllerLayout;
    private RelativeLayout mBottomLayout;
    private RadioGroup mRadioGroup;
    private ImageView mCursorBtn;
    private ViewPager mPager;
    private RelativeLayout mLoadingPager,mTopBar,mBottomBar;

    private RelativeLayout mShareLayout;

    //video mediacontroll
    private AudioManager mAM;
    private RelativeLayout mVolumeLayout;
    private FrameLayout mVideoLayout;
    private TextView mCurTime,mEndTime,mProgramText;
    private ImageView mLogo,mVideoBackBtn,mVideoCommentBtn,mVideoShareBtn,mVolumeIcon;
    private Button mFullBtn,mPauseBtn;
    private SeekBar mProgressBar;
    private MySeekBar mVolumeBar;
    private VideoView mVideoView;
    /**
     * maxVolume is the STREAM_MUSIC maximum and sets the volume bar's range; currentVolume holds
     * the level last read by setVolume.
     */
    private int maxVolume,currentVolume;
    /**
     * save_time comes from the channel detail and is divided by 24 in setTagData to get the tab
     * count; video_url is the channel's m3u8 stream, loaded once the start ad is out of the way.
     */
    private String save_time,video_url;

    //ad
    private final static int sDefaultTimeout = 3000;
    private RelativeLayout mAdLayout;
    private ImageView mAdImg;
    private TextView mAdTime;
    private ProgressBar mAdProgressBar;
    private AdBean start_bean,pause_bean;
    private Animation anim_top_in,anim_top_out,anim_bottom_in,anim_bottom_out;
    /**
     * Length of the start-ad countdown in milliseconds; initAd replaces it with the ad's time
     * parameter and falls back to 5000 when that is missing, unparsable or not positive.
     */
    private long count_time = 5000;

	/**
	 * id is the channel id from the intent and goes into every request; snap is the logo URL, also
	 * used as the share image, and stays empty when the detail has no logo.
	 */
	private String id = "",program_name,channel_name,snap = "";
    /**
     * begin is the RadioButton id of the first tab and num the tab count (at least 3); nowPosition
     * is the row index marked zhi_play "1" in the latest parsed schedule, -1 until one is found;
     * oldIndex is the tab the cursor last moved to.
     */
    private int begin , num ,nowPosition = -1,oldIndex = 0;
    /**
     * Stays true until the user picks a schedule row; while true, a load of today's schedule
     * highlights and scrolls to nowPosition.
     */
    private boolean isFirst = true;
    private DisplayImageOptions options;
    private ArrayList<LiveProgramBean> items = null;
    private ArrayList<RadioButton> childs;
    private int dayOfWeek;
    private ModuleData mModuleData;

    /**
     * isStartAd is true while the start ad is pending or showing, and taps on the video area and
     * schedule rows are ignored then; isPlayAdVideo is true while the VideoView holds the ad video
     * instead of the channel, which changes what onError and MyTime do.
     */
    private boolean isShow = false,isFull = false,isMute = false,isStartAd = true,isPlayAdVideo = false;

    /**
     * These maps are keyed by zone: 0 is today, negative values are earlier days and 1 is
     * tomorrow, all filled in setTagData.
     */
    private Map<Integer , XListView> mListMap = new HashMap<Integer, XListView>();
    private Map<Integer , ProgramAdapter> mAdapterMap = new HashMap<Integer, ProgramAdapter>();
    /**
     * Maps a schedule request URL back to its zone, so setProgramData, which gets only the URL
     * from the callback, can find the right list.
     */
    private Map<String , Integer> url_idMap = new HashMap<String, Integer>();
    private Map<Integer , LinearLayout> mRequestLayoutMap = new HashMap<Integer, LinearLayout>();
    private Handler handler = new Handler();

    @SuppressLint("HandlerLeak")
    private Handler adHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                mAdProgressBar.setVisibility(View.GONE);
                MyCount mc = new MyCount(count_time, 1000);
                mc.start();
            } else if (msg.what == 1) {
                mAdProgressBar.setVisibility(View.GONE);
            }else if (msg.what == 3) {
                mAdProgressBar.setVisibility(View.GONE);
                mAdImg.setVisibility(View.GONE);
                MyCount mc = new MyCount(count_time, 1000);
                mc.start();
            }

            super.handleMessage(msg);
        };
    };

    @SuppressLint("HandlerLeak")
    private Handler mLoadDataHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            int zone = msg.what;
            getProgramDataFromDB(zone);
        }
    };

    @Override
    protected void left2Right() {

    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // When the Vitamio check fails, onCreate returns before any content view is set and
        // nothing below runs.
        if(!LibsChecker.checkVitamioLibs(this)){
            return;
        }
        // BroadcastService is stopped before this screen loads any stream of its own.
        stopService(new Intent(this, BroadcastService.class));
        options = ImageOption.def_50;
        mModuleData = (ModuleData) getIntent().getSerializableExtra(Variable.MODULE_DATE);
        actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(mModuleData));
        actionBar.setActionView(R.drawable.back_selector);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
        View convertView = getLayoutInflater().inflate(R.layout.live_detail_layout, null);
        setContentView(convertView);
        convertView.setBackgroundColor(ConfigureUtils.globalBackground);
        Intent it = getIntent();
        // The screen finishes when the intent is missing or carries no channel id; views and
        // listeners are set up only for a usable id.
        if(it == null){
            finish();
        }else{
            id = it.getStringExtra("id");
            if(TextUtils.isEmpty(id)){
                finish();
            }else{
                initViews();
                setListeners();
                // loadData is posted 200 ms later on the main handler, so it runs after onCreate
                // has returned and the views are in place.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadData();
                    }
                }, 200);
            }
        }

    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case -2:
                finish();
                break;

            case MENU_SHARE:
                // Share text is built from the app name, the channel name and the program text on
                // screen, with the logo URL in snap as the image; before loadData succeeds
                // channel_name is null and string concatenation writes it as "null".
                String content = "我正通过"+ConfigureUtils.app_name+"观看"+channel_name+"的《"+mProgramText.getText().toString()+"》";
                AuthUtils auth = new AuthUtils();
                auth.share(LiveDetailActivity.this, content, content, "", snap, "");
                break;
            case MENU_COMMENTS:
                // Comments are keyed by the channel id with the fixed "live" module and app ids.
                Intent it = new Intent(mContext, CommentListActivity.class);
                it.putExtra("cid", id);
                it.putExtra("content_title", channel_name);
                it.putExtra("mod_uniqueid", "live");
                it.putExtra("app_uniqueid", "live");
                startActivity(it);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up every view, loads the four bar animations, sizes the video area and starts the
     * volume polling thread; it must run before setListeners, which attaches to these fields.
     */
    private void initViews(){
        mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
        anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
        anim_bottom_in = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
        anim_bottom_out = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);

        mBottomLayout = (RelativeLayout) findViewById(R.id.live_detail_bottom_layout);
        mRadioGroup = (RadioGroup) findViewById(R.id.live_detail_tag_group);
        mCursorBtn = (ImageView) findViewById(R.id.live_detail_cursor);
        mPager = (ViewPager) findViewById(R.id.pager);
        //video mediacontroll
        mVideoView = (VideoView) findViewById(R.id.live_detail_video_view);
        mTopBar = (RelativeLayout) findViewById(R.id.live_detail_top_bar);
        mBottomBar = (RelativeLayout) findViewById(R.id.live_detail_bottom_bar);
        mLoadingPager = (RelativeLayout) findViewById(R.id.live_detail_loading_pager);
        mShareLayout = (RelativeLayout) findViewById(R.id.live_detail_share_layout);
        mVolumeLayout = (RelativeLayout) findViewById(R.id.volume_layout);
        mVideoLayout = (FrameLayout) findViewById(R.id.live_detail_video_layout);
        mContorllerLayout = (LinearLayout) findViewById(R.id.live_detail_controller_layout);
        mLogo = (ImageView) findViewById(R.id.live_detail_logo);
        mVideoBackBtn = (ImageView) findViewById(R.id.live_detail_video_back_btn);
        mVideoCommentBtn = (ImageView) findViewById(R.id.live_detail_comment_btn);
        mVideoShareBtn = (ImageView) findViewById(R.id.live_detail_share_btn);
        mVolumeIcon = (ImageView) findViewById(R.id.volume_icon);
        mFullBtn = (Button) findViewById(R.id.live_detail_full_screen);
        mPauseBtn = (Button) findViewById(R.id.live_detail_pause_btn);
        mProgramText = (TextView) findViewById(R.id.live_detail_channel_name);
        mCurTime = (TextView) findViewById(R.id.live_detail_cur_time);
        mEndTime = (TextView) findViewById(R.id.live_detail_end_time);
        mVolumeBar = (MySeekBar) findViewById(R.id.vertical_seek_bar);
        mProgressBar = (SeekBar) findViewById(R.id.live_detail_seek_bar);

        //ad
        mAdLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        mAdImg = (ImageView) findViewById(R.id.ad_img);
        mAdTime = (TextView) findViewById(R.id.ad_time);
        mAdProgressBar = (ProgressBar) findViewById(R.id.ad_progressbar);

        //音量控制
        maxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mVolumeBar.setMax(maxVolume);
        mVolumeBar.setProgress(maxVolume/2);
        // A range of 1000 makes the seek bar's progress a per-mille share of mDuration.
        mProgressBar.setMax(1000);

        //获取手机分辨率渲染layout
        mVideoLayout.setLayoutParams(new LayoutParams(Variable.WIDTH, Variable.WIDTH * 3/4));
        mContorllerLayout.setLayoutParams(new LayoutParams(Variable.WIDTH, Variable.WIDTH * 3/4));
        mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 3/4));
        mAdLayout.setLayoutParams(new LayoutParams(Variable.WIDTH, Variable.WIDTH * 3/4));

        // The polling loop keeps posting VOLUME_CHANGED until onDestroy clears isRun.
        new Thread(new MyVolumeThread()).start();

    }

    private void setListeners() {

        mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab ids are begin plus the page index (see setTagData), so subtracting begin
				// gives the page.
				mPager.setCurrentItem(checkedId - begin);
			}

		});

    	mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
                // Moves the cursor and checks the tab, which calls the checked-change listener
                // back with the same page; the zone is 2 - num + page, e.g. num 7 and page 5 give
                // zone 0, and it is loaded only while no adapter exists for it.
                scrollLine(arg0);
				childs.get(arg0).setChecked(true);
                if (mAdapterMap.get(2 - num + arg0) == null) {
                    mLoadDataHandler.sendEmptyMessageDelayed(2 - num + arg0, 500);
                }
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

        mFullBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only asks for landscape; the layout switch itself happens in
                // onConfigurationChanged.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        mVideoBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // In fullscreen the back button returns to portrait; otherwise a synthetic back
                // key goes through onKeyDown, which finishes in portrait.
                if(isFull){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else{
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
            }
        });

        mProgressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ending a drag restores the 3-second auto-hide, clears mDragging so setProgress
                // moves the bar again, and resumes progress updates after one second.
                show(sDefaultTimeout);
                mHandler.removeMessages(PROGRESS_CHANGED);
                mDragging = false;
                mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // mDragging stops setProgress from moving the thumb under the finger, and the
                // 3,600,000 ms timeout keeps the bars up for the whole drag.
                mDragging = true;
                show(3600000);
                mHandler.removeMessages(PROGRESS_CHANGED);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                if (fromUser) {
                    // Per-mille progress becomes milliseconds: mDuration 1,800,000 and progress
                    // 500 give 900,000, shown as "00:15:00"; each user step seeks at once.
                    long newposition = (mDuration * progress) / 1000;
                    String time = generateTime(newposition);
                    mVideoView.seekTo((int) newposition);
                    if (mCurTime != null) {
                        mCurTime.setText(time);
                    }
                }
            }
        });

        mVolumeBar.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(MySeekBar VerticalSeekBar,int progress, boolean fromUser) {
                // Level 0 shows the mute icon and sets isMute; any other level unmutes the stream
                // first; the bar value is then applied as the STREAM_MUSIC volume either way.
                if(progress == 0){
                    mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
                    isMute = true;
                }else{
                    mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
                    isMute = false;
                }
                mAM.setStreamVolume(AudioManager.STREAM_MUSIC,progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

            }

            @Override
            public void onStartTrackingTouch(MySeekBar VerticalSeekBar) {
                show(3600000);
            }

            @Override
            public void onStopTrackingTouch(MySeekBar VerticalSeekBar) {
                show(sDefaultTimeout);
            }
        });

        mVolumeIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles stream mute and the icon without moving the bar.
                if(isMute){
                    mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
                    isMute = false;
                }else{
                    mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
                    isMute = true;
                }
            }
        });

        mPauseBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doPauseResume();

            }
        });

        mVideoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                // On prepare, playback starts, any queued HIDE_PROGRESS is dropped and a fresh
                // Timer runs MyTime every 500 ms after a 500 ms wait, until it sees the position
                // move; mTimer always holds the newest Timer, which MyTime cancels.
                mVideoView.start();
                mHandler.removeMessages(HIDE_PROGRESS);
                mTimer = new Timer();
                mTimer.schedule(new MyTime(), 500,500);

            }
        });

        mVideoView.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A failing ad video is dropped and the channel stream loaded in its place; for a
                // failing channel stream nothing is done here, and returning false reports the
                // error as unhandled.
                if(isPlayAdVideo){
                    Log.d("app_factory","onError = " + extra);
                    mAdLayout.setVisibility(View.GONE);
                    isStartAd = false;
                    isPlayAdVideo = false;
                    loadVideoHandler(video_url);
                }
                return false;
            }
        });


        mVideoLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps do nothing while the start ad runs; otherwise they toggle the controller
                // bars.
                if(isStartAd){
                    return;
                }
                if(isShow){
                    hide();
                }else{
                    show();
                }
            }
        });
    }

    private void loadData() {
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_live", "channel_detail", "") + "&channel_id=" + id;
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t,String url) {
                // When ValidateHelper rejects the response the screen finishes.
                if(!ValidateHelper.isValidData(mActivity, t)){
                    finish();
                }else{
                    JSONObject obj,json,imgObj,startObj,pauseObj;
                    try {
                        // Only the first array element is read; a missing cur_program throws
                        // JSONException, caught below, which skips the ads, the tabs and the video
                        // start.
                        obj = new JSONArray(t).getJSONObject(0);

                        save_time = JsonUtil.parseJsonBykey(obj, "save_time");
                        video_url = JsonUtil.parseJsonBykey(obj, "m3u8");
                        channel_name = JsonUtil.parseJsonBykey(obj, "name");
                        json = obj.getJSONObject("cur_program");
                        program_name = JsonUtil.parseJsonBykey(json, "program");

                        // Logo parsing is optional, and any failure here is swallowed so the rest
                        // of the detail still loads.
                        try{
                            imgObj = obj.getJSONObject("logo").getJSONObject("rectangle");
                            snap = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") + JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
                            loader.displayImage(snap, mLogo, options);
                        }catch (Exception e){
                        }

                        try {
                            // The start ad is the first item of ad.mlive_start; a missing ad
                            // object or empty array lands in the catch below, which drops the
                            // start ad and loads the channel stream straight away.
                            startObj = obj.getJSONObject("ad").getJSONArray("mlive_start").getJSONObject(0);
                            start_bean = new AdBean();
                            start_bean.setLink(JsonUtil.parseJsonBykey(startObj, "link"));
                            start_bean.setType(JsonUtil.parseJsonBykey(startObj, "type"));
                            try{
                                // The time parameter is optional; without it getTime stays unset
                                // and initAd falls back to 5000 ms.
                                start_bean.setTime(JsonUtil.parseJsonBykey(startObj.getJSONObject("param"), "time"));
                            }catch (Exception e){
                            }

                            // An image ad's material URL is host, dir, filepath and filename
                            // joined in that order; a video ad's material is taken as a plain
                            // string.
                            if(JsonUtil.parseJsonBykey(startObj, "type").equals("image")){
                                try{
                                    imgObj = startObj.getJSONObject("material");
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
                                    start_bean.setMaterial(sb.toString());
                                }catch (Exception e){
                                }
                            }

                            if(JsonUtil.parseJsonBykey(startObj, "type").equals("video")){
                                start_bean.setMaterial(JsonUtil.parseJsonBykey(startObj, "material"));
                            }

                        } catch (Exception e) {
                            isStartAd = false;
                            start_bean = null;
                            loadVideoHandler(video_url);
                        }

                        try {
                            // Same layout as the start ad, read from ad.mlive_pause; on any
                            // failure pause_bean is null and pausing shows no ad.
                            pauseObj = obj.getJSONObject("ad").getJSONArray("mlive_pause").getJSONObject(0);
                            pause_bean = new AdBean();
                            pause_bean.setLink(JsonUtil.parseJsonBykey(pauseObj, "link"));
                            pause_bean.setType(JsonUtil.parseJsonBykey(pauseObj, "type"));
                            try{
                                pause_bean.setTime(JsonUtil.parseJsonBykey(pauseObj.getJSONObject("param"), "time"));
                            }catch (Exception e){
                            }

                            if(JsonUtil.parseJsonBykey(pauseObj, "type").equals("image")){
                                try{
                                    imgObj = pauseObj.getJSONObject("material");
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
                                    pause_bean.setMaterial(sb.toString());
                                }catch (Exception e){
                                }
                            }
                        } catch (Exception e) {
                            pause_bean = null;
                        }

                        // initAd("start") runs before the tabs are built; with start_bean null it
                        // does nothing, since the catch above has already loaded the channel
                        // stream.
                        mProgramText.setText(program_name);
                        actionBar.setTitle(channel_name);
                        initAd("start");
                        setTagData(save_time);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg,String url) {
                // No retry or message follows; video_url stays unset and isStartAd keeps its
                // initial true.
                if (isFinishing()) {
                    return;
                }
            }
        });
    }

    /**
     * state is "start" or "pause"; any other value, or a null bean for the given state, does
     * nothing.
     */
    private void initAd (String state){
        if(state.equals("start")){
            if(start_bean != null){
                isStartAd = true;
                if(start_bean.getType().equals("image")){
                    // The extension is the text after the last '.', e.g. ".../ad/banner.gif" gives
                    // "gif"; with no dot the whole string is used.
                    String type = start_bean.getMaterial().substring(start_bean.getMaterial().lastIndexOf(".") + 1);
                    Log.d("app_factory","type = " + type);
                    try {
                        // The parsed value is passed to MyCount as milliseconds, so "3000" gives a
                        // three-second countdown.
                        count_time = Long.parseLong(start_bean.getTime());
                    } catch (NumberFormatException e) {
                        count_time = 0;
                    }
                    if(count_time <= 0){
                        count_time = 5000;
                    }
                    // Gifs go through AsyncImageLoader2, whose 100 percent callback starts the
                    // countdown via adHandler message 0; a load failure skips the ad and loads the
                    // channel stream.
                    if(type.equals("gif")){
                        AsyncImageLoader2 mLoader = new AsyncImageLoader2(LiveDetailActivity.this);
                        mLoader.setmPercentCallBack(new loadPercentCallBack() {

                            @Override
                            public void setPercent(int percent) {
                                if(percent == 100){
                                    adHandler.sendEmptyMessage(0);
                                }
                            }

                            @Override
                            public void onFailure() {
                                Log.d("app_factory","onFailure");
                                mAdLayout.setVisibility(View.GONE);
                                isStartAd = false;
                                loadVideoHandler(video_url);
                            }
                        });
                        mLoader.loadImageView(start_bean.getMaterial(),mAdImg);
                    }else{
                        // Other images go through the universal image loader at a URL from
                        // Util.getImageUrlByWidthHeight for WIDTH*4/3 by WIDTH, e.g. 960 by 720
                        // for WIDTH 720; completion starts the countdown, and failure or
                        // cancellation skips to the channel stream.
                        loader.displayImage(Util.getImageUrlByWidthHeight(start_bean.getMaterial(), Variable.WIDTH * 4/3,Variable.WIDTH), mAdImg, options,new SimpleImageLoadingListener(){

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }
                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                mAdLayout.setVisibility(View.GONE);
                                isStartAd = false;
                                loadVideoHandler(video_url);
                            }
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                mAdProgressBar.setVisibility(View.GONE);
                                MyCount mc = new MyCount(count_time, 1000);
                                mc.start();
                            }
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                mAdLayout.setVisibility(View.GONE);
                                isStartAd = false;
                                loadVideoHandler(video_url);
                            }
                        });
                    }
                }else if(start_bean.getType().equals("video")){
                    // A video ad plays in the same VideoView; isPlayAdVideo makes onError and
                    // MyTime take their ad branches, and the countdown starts only after MyTime
                    // sees the ad moving.
                    isPlayAdVideo = true;
                    loadVideoHandler(start_bean.getMaterial());
                }else{
                    // An ad type other than image or video is skipped and the channel stream
                    // loaded at once.
                    isStartAd = false;
                    loadVideoHandler(video_url);
                }
            }
        }else if(state.equals("pause")){
            if(pause_bean != null){
                // Clearing isStartAd keeps the video area tappable; the pause image covers the
                // paused video with the countdown text hidden and stays until doPauseResume
                // resumes, and only the image type is shown here.
                isStartAd = false;
                if(pause_bean.getType().equals("image")){
                    String type = pause_bean.getMaterial().substring(pause_bean.getMaterial().lastIndexOf(".") + 1);
                    Log.d("app_factory","type = " + type);
                    mAdLayout.setVisibility(View.VISIBLE);
                    mAdImg.setVisibility(View.VISIBLE);
                    mAdTime.setVisibility(View.GONE);
                    if(type.equals("gif")){
                        AsyncImageLoader2 mLoader = new AsyncImageLoader2(LiveDetailActivity.this);
                        mLoader.setmPercentCallBack(new loadPercentCallBack() {

                            @Override
                            public void setPercent(int percent) {
                                if(percent == 100){
                                    adHandler.sendEmptyMessage(1);
                                }
                            }

                            @Override
                            public void onFailure() {
                                Log.d("app_factory","onFailure");
                                mAdLayout.setVisibility(View.GONE);
                            }
                        });
                        mLoader.loadImageView(pause_bean.getMaterial(),mAdImg);
                    }else{
                        loader.displayImage(Util.getImageUrlByWidthHeight(pause_bean.getMaterial(), Variable.WIDTH * 4/3,Variable.WIDTH), mAdImg, options,new SimpleImageLoadingListener(){
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                mAdProgressBar.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                mAdLayout.setVisibility(View.GONE);
                            }
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                mAdProgressBar.setVisibility(View.GONE);
                            }
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                mAdLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds one tab and one list page per day, ending with yesterday, today and tomorrow, and
     * records each page's list and spinner under its zone for the schedule loaders.
     */
    private void setTagData(String time){
    	if(TextUtils.isEmpty(time)){
    		num = 3;
    	}else{
    		// The tab count is save_time over 24 with a floor of 3: "168" gives 7, "48" gives 2,
    		// raised to 3.
    		num = Integer.parseInt(time) / 24;
    		if(num < 3){
    			num = 3;
    		}
    	}

        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // 0 is Sunday through 6 Saturday, matching the week array.
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // begin is chosen so that tab begin + num - 2 falls on today's weekday mod 7: on a
        // Wednesday (3) with num 7, begin is 5, tabs run 5 to 11, 9 is yesterday, 10 today, 11
        // tomorrow, and 5 to 8 show week[5], week[6], week[0] and week[1].
        begin = (dayOfWeek + 7 - num + 2) % 7;
        mRadioGroup.removeAllViews();

        // Each tab and the cursor get WIDTH / num, so all tabs fit across the screen; the cursor
        // is 3 dip tall.
        int width =  Variable.WIDTH / num;

        childs = new ArrayList<RadioButton>();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,Util.toDip(3));
		List<View> views = new ArrayList<View>();
        mCursorBtn.setLayoutParams(lp);
        mCursorBtn.setBackgroundColor(ConfigureUtils.getUnderLineColor(mModuleData));
        for (int i = begin; i < (num + begin); i ++) {
            RadioButton mRadioBtn = (RadioButton) getLayoutInflater().inflate(
                            R.layout.tag_item, null);
            mRadioBtn.setTextColor(ButtonColorUtil.getTextViewColor(mModuleData));
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
            mRadioBtn.setLayoutParams(params);
            mRadioGroup.addView(mRadioBtn);
            childs.add(mRadioBtn);


            // The id is i, which onCheckedChanged turns back into the page index by subtracting
            // begin.
            mRadioBtn.setId(i);
            if(i == begin + num - 3){
            	mRadioBtn.setText("昨天");
            }else if(i == begin + num - 2){
            	mRadioBtn.setText("今天");
            }else if(i == begin + num - 1){
            	mRadioBtn.setText("明天");
            }else{
            	mRadioBtn.setText(week[(i%7)]);
                
            }
            View view = getLayoutInflater().inflate(R.layout.live_detail_pager, null);
            XListView mListView = (XListView) view.findViewById(R.id.list_view);
            mListView.init(Util.dip2px(LiveDetailActivity.this, 33), 0);
            LinearLayout requestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
            views.add(view);
            // The zone is i - begin - num + 2; with begin 5 and num 7, tab 10 gives 0, tab 9 gives
            // -1, tab 11 gives 1 and tab 5 gives -4.
            mListMap.put( i - begin - num + 2 , mListView);
            mRequestLayoutMap.put(i - begin - num + 2, requestLayout);
        }
        // The one-second delay lets the tabs lay out first, so scrollLine reads real getLeft
        // values.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollLine(num - 2);
                childs.get(num - 2).setChecked(true);

            }
        }, 1000);
        mPager.setAdapter(new MyPagerAdapter(views));
        // The pager opens on today's page, index num - 2.
        mPager.setCurrentItem(num - 2);

    }

    /**
     * An empty URL is ignored and setVideoPath exceptions are swallowed; the ad layer is hidden
     * unless an ad video is loading, and playback then continues in onPrepared.
     */
    private void loadVideoHandler(String url){
        if(!TextUtils.isEmpty(url)){
            try {
                mVideoView.setVideoPath(url);
                mVideoView.requestFocus();
                if(!isPlayAdVideo){
                    mAdLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cache first, then network: a cached body keyed by the request URL is shown at once, and
     * getProgramData always follows and redraws the page with the fresh body.
     */
    private void getProgramDataFromDB(int zone){
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_live", "program", "") + "&channel_id=" + id + "&zone=" + zone;
        url_idMap.put(url, zone);
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        final LinearLayout requestLayout = mRequestLayoutMap.get(url_idMap.get(url));
        if(bean != null){
            requestLayout.setVisibility(View.GONE);
            setProgramData(url, bean.getData(),zone);
        }
        getProgramData(zone);
    }

    /**
     * Requests the zone's schedule; on success the body is cached under its URL before being
     * shown, and the spinner hides on success or failure.
     */
    private void getProgramData(final int zone){
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_live", "program", "") + "&channel_id=" + id + "&zone=" + zone;
        url_idMap.put(url, zone);
        final LinearLayout requestLayout = mRequestLayoutMap.get(url_idMap.get(url));
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t,String url) {
                requestLayout.setVisibility(View.GONE);
                Util.save(fdb, DBListBean.class, t, url);
                setProgramData(url, t,zone);
            }

            @Override
            public void onFailure(Throwable t, String strMsg,String url) {
                requestLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Resolves the list from the URL through url_idMap, swaps in a new adapter built from the
     * parsed rows, and sets the row click handler; empty or unparsable data keeps the list's
     * previous adapter but still resets the handler.
     */
    private void setProgramData(String url,String data,final int zone){

        XListView mListView = mListMap.get(url_idMap.get(url));
        try {
            items = parseJsonData(data);
        } catch (Exception e) {
            items = null;
        }

        if(items != null && items.size() >0){
            ProgramAdapter adapter = new ProgramAdapter(items);

            mListView.setAdapter(adapter);
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(false);
            mAdapterMap.put(zone, adapter);
            // Only today's page highlights the live program, and only until the user has picked a
            // row.
            if(zone == 0 && isFirst){
                adapter.setSelectedItem(nowPosition);
                adapter.notifyDataSetInvalidated();
                mListView.setSelection(nowPosition);
            }
        }
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // List positions are shifted by 2 before indexing the adapter, so positions 0 and
                // 1 are ignored.
                int i = arg2 - 2;
                Log.d("cz","arg2 = " + i);
                if(i >= 0 && !isStartAd){
                    LiveProgramBean bean = (LiveProgramBean) mAdapterMap.get(zone).getItem(i);
                    // Rows with display "0" are not playable; any other row plays its m3u8 and
                    // becomes the highlighted row.
                    if(!"0".equals(bean.getDisplay())){
                        program_name = bean.getTheme();
                        loadVideoHandler(bean.getM3u8());
                        mAdapterMap.get(zone).setSelectedItem(i);
                        mAdapterMap.get(zone).notifyDataSetInvalidated();
                        // mStartPosition -1 makes setProgress take a new baseline, and mDuration
                        // is toff seconds times 1000, so "1800" gives 1,800,000 ms.
                        mStartPosition = -1;
                        mDuration = Long.parseLong(bean.getDuration()) * 1000;
                        isFirst = false;
                    }
                }
            }
        });
    }

    /**
     * Turns the schedule array into beans in order; as a side effect nowPosition is set to the
     * last index whose zhi_play is "1", and keeps its previous value when no row has it.
     */
    private ArrayList<LiveProgramBean> parseJsonData(String data) throws Exception{

        ArrayList<LiveProgramBean> list = new ArrayList<LiveProgramBean>();
        JSONArray array = new JSONArray(data);

        int l = array.length();
        for(int i = 0; i < l; i ++){
            JSONObject obj = array.getJSONObject(i);
            if(JsonUtil.parseJsonBykey(obj, "zhi_play").equals("1")){
                nowPosition = i;
            }
            LiveProgramBean bean = new LiveProgramBean();
            bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
            bean.setTheme(JsonUtil.parseJsonBykey(obj, "theme"));
            bean.setDisplay(JsonUtil.parseJsonBykey(obj, "display"));
            bean.setZhi_play(JsonUtil.parseJsonBykey(obj, "zhi_play"));
            bean.setM3u8(JsonUtil.parseJsonBykey(obj, "m3u8"));
            bean.setStart_time(JsonUtil.parseJsonBykey(obj, "start"));
            bean.setEnd_time(JsonUtil.parseJsonBykey(obj, "end"));
            bean.setDates(JsonUtil.parseJsonBykey(obj, "dates"));
            bean.setStime(JsonUtil.parseJsonBykey(obj, "start_time"));
            bean.setDuration(JsonUtil.parseJsonBykey(obj, "toff"));
            list.add(bean);
        }
        return list;
    }


    /**
     * Runs every 100 ms through VOLUME_CHANGED, so the bar follows volume changes made outside
     * this screen.
     */
    private void setVolume(){
        currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumeBar.setProgress(currentVolume);
    }

    /**
     * The button shows the pause image while playing and the play image otherwise.
     */
    private void updatePausePlay() {
        if (mPauseBtn == null)
            return;

        if (mVideoView.isPlaying()){
            mPauseBtn.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
        }else{
            mPauseBtn.setBackgroundResource(R.drawable.video_play_btn_select_bg);
        }
    }
    /**
     * Pausing also shows the pause ad; resuming hides the ad layer before the button is refreshed.
     */
    private void doPauseResume() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            initAd("pause");
        } else {
            mVideoView.start();
            mAdLayout.setVisibility(View.GONE);
        }
        updatePausePlay();
    }

    /**
     * Formats milliseconds as hh:mm:ss: 3,725,000 gives hour 1, min 62 - 60 = 2 and sec 3725 -
     * 3600 - 120 = 5, so "01:02:05".
     */
    private String generateTime(long time) {
        long day = time / (1000 * 60 * 60 * 24);
        long hour = (time / (1000 * 60 * 60));
        long min = ((time / (1000 * 60)) - (day * 24 * 60) - (hour * 60));
        long sec = (time / 1000) - (day * 24 * 60 * 60) - (hour * 60 * 60) - (min * 60);
        DecimalFormat df = new DecimalFormat("00");

        return df.format(hour)+":"+df.format(min)+":"+df.format(sec);
    }


    /**
     * The stream position taken as the program's zero point; -1 or 0 makes setProgress take it
     * from the player again.
     */
    private long mStartPosition;
    private boolean mDragging;
    /**
     * Program length in milliseconds; 0 until a row is picked, which leaves the seek bar where it
     * is.
     */
    private long mDuration;
    /**
     * Elapsed time is the player position minus mStartPosition, or the raw position once the
     * player is behind it: baseline 60,000, position 90,000 and mDuration 1,800,000 give 30,000 ms
     * and a bar at 1000*30000/1800000 = 16; a drag returns 0 without touching the views.
     */
    private long setProgress() {
        if (mDragging) {
            return 0;
        } else {
            long position = 0;
            if(mStartPosition <= 0){
                mStartPosition = mVideoView.getCurrentPosition();
            }
            if(mStartPosition > 0){
                position = mVideoView.getCurrentPosition() - mStartPosition;
                if(mVideoView.getCurrentPosition() < mStartPosition){
                    position = mVideoView.getCurrentPosition();
                }
            }
            if (mDuration > 0) {
                long pos = 1000L * position / mDuration;			//播放位置占总时长的千分比
                mProgressBar.setProgress((int) pos);
            }
            if (mEndTime != null)
                mEndTime.setText(generateTime(mDuration));
            if (mCurTime != null)
                mCurTime.setText(generateTime(position));
            return position;
        }
    }

    /**
     * Reveals the bars if hidden (the top bar and volume column only in fullscreen), then restarts
     * progress updates and schedules SHOW_PROGRESS, which mHandler handles by calling hide().
     */
    private void show(int timeout) {
        if (!isShow) {
            if(isFull){
                mVolumeLayout.setVisibility(View.VISIBLE);
                mTopBar.setVisibility(View.VISIBLE);
                mTopBar.startAnimation(anim_top_in);
            }
            mBottomBar.setVisibility(View.VISIBLE);
            mBottomBar.startAnimation(anim_bottom_in);

        }
        isShow = true;
        updatePausePlay();
        mHandler.sendEmptyMessage(PROGRESS_CHANGED);
        // A timeout of 0 leaves the bars up with no auto-hide.
        if (timeout != 0) {
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(SHOW_PROGRESS), timeout);
        }
    }

    private void show() {
        show(sDefaultTimeout);
    }

    /**
     * Hides the bars and stops the progress loop, since PROGRESS_CHANGED only reschedules itself
     * while isShow is true.
     */
    private void hide() {
        if (isShow) {
            if(isFull){
                mTopBar.setVisibility(View.GONE);
                mTopBar.startAnimation(anim_top_out);
            }
            mHandler.removeMessages(PROGRESS_CHANGED);
            mBottomBar.setVisibility(View.GONE);
            mVolumeLayout.setVisibility(View.INVISIBLE);
            mBottomBar.startAnimation(anim_bottom_out);

        }
        isShow = false;
    }

    /**
     * Slides the cursor from the old tab's left edge to the new one's; fillAfter keeps it there,
     * and both tabs must be laid out for getLeft to be meaningful.
     */
    private void scrollLine(int index){
        RadioButton view = childs.get(index);
        RadioButton oldView = childs.get(oldIndex);
        TranslateAnimation showAction = new TranslateAnimation(oldView.getLeft(), view.getLeft(), 0, 0);
        oldIndex = index;
        showAction.setFillAfter(true);
        showAction.setFillEnabled(true);
        showAction.setDuration(500);
        mCursorBtn.startAnimation(showAction);

    }


    /**
     * Message codes for mHandler: hide the loading layer, refresh progress, auto-hide the bars,
     * sync the volume bar.
     */
    private final static int HIDE_PROGRESS = 0;
    private final static int PROGRESS_CHANGED = 1;
    private final static int SHOW_PROGRESS = 2;
    private final static int VOLUME_CHANGED = 3;
    /**
     * Written on the main thread in onDestroy and read by MyVolumeThread, hence volatile.
     */
    private volatile boolean isRun = true;
    private Timer mTimer;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case HIDE_PROGRESS:
                    mLoadingPager.setVisibility(View.GONE);
                    break;
                case PROGRESS_CHANGED:
                    pos = setProgress();
                    if (!mDragging && isShow) {
                        msg = obtainMessage(PROGRESS_CHANGED);
                        // The next refresh is aligned to the next whole second of position: pos
                        // 30,250 gives a 750 ms delay.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
                case SHOW_PROGRESS:
                    hide();
                    break;
                case VOLUME_CHANGED:
                    setVolume();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Posts VOLUME_CHANGED every 100 ms until isRun is cleared; the bar update itself runs on the
     * main thread through mHandler.
     */
    class MyVolumeThread implements Runnable{

        @Override
        public void run() {
            while(isRun){
                mHandler.sendEmptyMessage(VOLUME_CHANGED);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Runs on mTimer's thread every 500 ms until the player position passes 0, then stops its
     * Timer and signals either the ad countdown or hiding of the loading layer; before that it
     * calls start again whenever the player is not playing.
     */
    private class MyTime extends TimerTask{

        @Override
        public void run() {
            if(mVideoView.getCurrentPosition() > 0){
                mTimer.cancel();
                if(isPlayAdVideo){
                    adHandler.sendEmptyMessage(3);
                }else{
                    mHandler.sendEmptyMessage(HIDE_PROGRESS);
                }
            }else{
                if(!mVideoView.isPlaying()){
                    mVideoView.start();
                }
            }
        }

    }

    /**
     * Counts the ad down, showing whole seconds left, and on finish removes the ad and loads the
     * channel stream.
     */
    private class MyCount extends CountDownTimer{

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mAdTime.setVisibility(View.VISIBLE);
            // The division is on longs before Math.ceil, so 4,980 ms left shows 4.
            int time = (int)Math.ceil(millisUntilFinished/1000);
            StringBuilder sb = new StringBuilder();
            sb.append("<font color='#ff0000'>").append(time).append("</font>").append("<font color='#ffffff'>").append("秒").append("</font>");
            mAdTime.setText(Html.fromHtml(sb.toString()));
        }

        @Override
        public void onFinish() {
            mAdLayout.setVisibility(View.GONE);
            isStartAd = false;
            isPlayAdVideo = false;
            loadVideoHandler(video_url);
        }

    }

    @Override
    protected void onDestroy() {
        // Ends the volume polling loop.
        isRun = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if(keyCode == KeyEvent.KEYCODE_BACK){

            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;

                case Configuration.ORIENTATION_PORTRAIT:
                    finish();
                    break;
            }
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mVideoView != null)
            mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                isFull = true;
                // Landscape uses Variable.HEIGHT as the width and Variable.WIDTH as the height for
                // all four player layers.
                mVideoLayout.setLayoutParams(new LayoutParams(Variable.HEIGHT, Variable.WIDTH));
                mContorllerLayout.setLayoutParams(new LayoutParams(Variable.HEIGHT, Variable.WIDTH));
                mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
                mAdLayout.setLayoutParams(new LayoutParams(Variable.HEIGHT, Variable.WIDTH));
                mShareLayout.setVisibility(View.VISIBLE);
                mTopBar.setVisibility(View.VISIBLE);
                mFullBtn.setVisibility(View.GONE);
                enabledActionBar(false);
                mBottomLayout.setVisibility(View.GONE);
                mVideoCommentBtn.setVisibility(View.VISIBLE);
                mVideoShareBtn.setVisibility(View.VISIBLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                isFull = false;
                // Portrait restores the 4:3 box set in initViews, e.g. 720 by 540 for WIDTH 720.
                mVideoLayout.setLayoutParams(new LayoutParams(Variable.WIDTH, Variable.WIDTH * 3/4));
                mContorllerLayout.setLayoutParams(new LayoutParams(Variable.WIDTH, Variable.WIDTH * 3/4));
                mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 3/4));
                mAdLayout.setLayoutParams(new LayoutParams(Variable.WIDTH, Variable.WIDTH * 3/4));

                mShareLayout.setVisibility(View.INVISIBLE);
                mFullBtn.setVisibility(View.VISIBLE);
                mBottomLayout.setVisibility(View.VISIBLE);
                enabledActionBar(true);
                mTopBar.setVisibility(View.GONE);
                mVideoCommentBtn.setVisibility(View.GONE);
                mVideoShareBtn.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

	/**
	 * Shows one day's schedule rows, with the row at selectedItem (-1 means none) drawn as the one
	 * playing now.
	 */
	private class ProgramAdapter extends BaseAdapter{

		private ArrayList<LiveProgramBean> list;
		private int selectedItem = -1;
		public ProgramAdapter(ArrayList<LiveProgramBean> list){
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		public void setSelectedItem(int position){
			selectedItem = position;
		}
		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A new row view is inflated on every call, and the recycled view is not used.
			View view = getLayoutInflater().inflate(R.layout.live_detail_list_item, null);
			ImageView mImg = (ImageView) view.findViewById(R.id.list_item_icon);
			TextView mName = (TextView) view.findViewById(R.id.list_item_name);
			TextView mTime = (TextView) view.findViewById(R.id.list_item_time);
			View mLine = view.findViewById(R.id.list_item_line);

			LiveProgramBean bean = (LiveProgramBean)list.get(position);
			mName.setText(bean.getTheme());
			mTime.setText(bean.getStart_time());
			// The selected row uses the main scheme color with the now-playing icon; otherwise
			// display "1" is black with a play icon, "0" is grey with the icon hidden, and other
			// values keep the layout's defaults.
			if(selectedItem == position){
				mImg.setVisibility(View.VISIBLE);
				mImg.setImageResource(R.drawable.live_item_play_now_2x);
				mName.setTextColor(ConfigureUtils.colorScheme_main);
				mTime.setTextColor(ConfigureUtils.colorScheme_main);
                mLine.setBackgroundColor(ConfigureUtils.colorScheme_main);
			}else{
                mLine.setBackgroundColor(0xffe1e1e1);
				if("1".equals(bean.getDisplay())){
					mName.setTextColor(0XFF000000);
					mTime.setTextColor(0XFF000000);
					mImg.setVisibility(View.VISIBLE);
					mImg.setImageResource(R.drawable.live_item_play_2x);
				}else if("0".equals(bean.getDisplay())){
                    mImg.setVisibility(View.INVISIBLE);
					mName.setTextColor(0XFFAAAAAA);
					mTime.setTextColor(0XFFAAAAAA);
				}
			}
			return view;
		}

	}

}
