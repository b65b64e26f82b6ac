/*
 * Plays a live TV channel with a start ad, a pause ad, a tap-to-show control overlay and a
 * day-by-day program guide in swipeable lists. onCreate reads the channel id and, after a short
 * delay, loadData fetches the channel detail, whose stream URL, ads and save_time then drive
 * initAd and setTagData. The start ad (an image counted down by MyCount, or a video whose start
 * the MyTime poller detects) runs before loadVideoHandler switches to the channel stream;
 * isStartAd starts true and, while set, keeps the overlay and guide clicks disabled. Each guide
 * page is keyed by a zone offset from today (0 today, 1 tomorrow, negative for past days), and its
 * list is filled from the local cache and then from the network. Progress, auto-hide and volume
 * display are refreshed through messages to mHandler, fed in part by a background thread that
 * polls the music stream volume every 100 ms until onDestroy.
 */
package com.zenbefen.android.main.detail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.AdBean;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.LiveProgramBean;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyVideoView;
import com.zenbefen.android.main.service.BroadcastService;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.util.AsyncImageLoader2;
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

/**
 * Relies on members not declared here, inherited from BaseSimpleActivity: fh for HTTP requests,
 * fdb for the response cache, loader for images, and actionBar, mContext and mActivity.
 */
public class LiveDetailActivity2 extends BaseSimpleActivity {

	/**
	 * Ids matched against mid in onMenuClick, next to -2, which closes the screen.
	 */
	private final int MENU_SHARE = 3;
	private final int MENU_COMMENTS = 4;

	/**
	 * Milliseconds the control overlay stays up after show() before a SHOW_PROGRESS message hides
	 * it.
	 */
	private static final int sDefaultTimeout = 3000;
	/**
	 * Message codes for mHandler; note that SHOW_PROGRESS hides the controls and HIDE_PROGRESS
	 * hides the loading pager.
	 */
	private static final int HIDE_PROGRESS = 0;
	private static final int PROGRESS_CHANGED = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int VOLUME_CHANGED = 3;
	/**
	 * Indexed from 0 = Sunday, matching Calendar.DAY_OF_WEEK minus one as computed in setTagData,
	 * so week[i % 7] names tab i.
	 */
	private static final String week[] = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * Start-ad countdown length in milliseconds for MyCount; only the image branch of initAd
	 * overwrites it, so a video start ad counts down from this 5000 default.
	 */
	private long count_time = 5000;

	/**
	 * begin is the weekday index (0 = Sunday) of the first guide tab and also the first
	 * RadioButton id; num is the number of day tabs, at least 3; dayOfWeek is today's index.
	 */
	private int begin;
	private int num;
	private int dayOfWeek;

	/**
	 * Length in ms of the program picked from the guide, used as the denominator for the 0..1000
	 * seek bar; while it is 0 setProgress leaves the bar where it is.
	 */
	private long mDuration;
	/**
	 * Portrait video height is WIDTH * 3 / 4, e.g. a width of 1080 gives 810.
	 */
	private int ratioWidth = 4, ratioHeight = 3; // 视频比例
	private int maxVolume, currentVolume;
	/**
	 * Cleared in onDestroy to end the MyVolumeThread loop; volatile because that loop reads it on
	 * its own thread.
	 */
	private volatile boolean isRun = true;
	private String id = "";
	/**
	 * Logo image URL built from the channel detail; also sent as the share image.
	 */
	private String snap = "";
	private String channel_name; // 直播频道名称
	private String video_url; // 播放地址
	private String program_name; // 节目名称
	private String save_time; // 数据保存时间
	/**
	 * Parsed from the ad section of the channel detail; null when that ad is absent or malformed,
	 * which initAd treats as no ad.
	 */
	private AdBean start_bean, pause_bean;

	/**
	 * Created in onPrepared for each prepared source to run MyTime; MyTime cancels it once
	 * playback has advanced.
	 */
	private Timer mTimer;
	/**
	 * True while the user holds the seek bar thumb; setProgress then returns 0 without touching
	 * the views.
	 */
	private boolean mDragging;
	private ModuleData mModuleData;
	private AudioManager mAM;
	private ViewPager mPager;
	private LinearLayout mContorllerLayout;// 控制面板
	private RadioGroup mRadioGroup;
	private ImageView mCursorBtn, mLogo, mVideoBackBtn, mVideoCommentBtn, mVideoShareBtn;
	private ImageView mVolumeIcon;
	private Button mFullBtn, mPauseBtn;
	private TextView mCurTime, mEndTime, mProgramText;
	private MyVideoView mVideoView;
	private RelativeLayout mLoadingPager, mShareLayout, mVolumeLayout, mAdLayout;
	private FrameLayout mVideoLayout;
	private RelativeLayout mTopBar, mBottomBar, mBottomLayout;
	private SeekBar mProgressBar;
	private MySeekBar mVolumeBar;
	private ImageView mAdImg;
	private TextView mAdTime;
	private ProgressBar mAdProgressBar;

	private ArrayList<RadioButton> childs;
	private Animation anim_top_in, anim_top_out, anim_bottom_in, anim_bottom_out;

	/**
	 * nowPosition is the index of the live program found by parseJsonData, -1 until one is seen;
	 * oldIndex is the tab the cursor line last moved to, the start point of the next scrollLine
	 * animation.
	 */
	private int nowPosition = -1, oldIndex = 0;
	/**
	 * True until the user picks a program; while true, today's list highlights and scrolls to the
	 * live program when it loads.
	 */
	private boolean isFirst = true;
	/**
	 * Holds the most recently parsed program list, shared by every zone's load.
	 */
	private ArrayList<LiveProgramBean> items = null;

	/**
	 * isShow tracks overlay visibility; isFull is set by onConfigurationChanged for landscape;
	 * isStartAd starts true and, while set, blocks overlay toggling and guide clicks.
	 */
	private boolean isShow = false, isFull = false, isMute = false, isStartAd = true;
	/**
	 * True while the start ad's video is the source in mVideoView, which routes onError and MyTime
	 * to the ad path.
	 */
	private boolean isPlayAdVideo = false;
	/**
	 * These three maps are keyed by zone (0 today, 1 tomorrow, negatives for past days): the
	 * page's list view, its adapter once data arrives, and its loading layout.
	 */
	private Map<Integer, XListView> mListMap = new HashMap<>();
	private Map<Integer, ProgramAdapter> mAdapterMap = new HashMap<>();
	/**
	 * Maps each program request URL back to its zone so asynchronous results can find their page's
	 * views.
	 */
	private Map<String, Integer> url_idMap = new HashMap<>();
	private Map<Integer, LinearLayout> mRequestLayoutMap = new HashMap<>();
	private Handler handler = new Handler();
	/**
	 * Ad messages: 0 the start gif finished loading, 1 the pause gif finished loading, 3 the start
	 * ad video began playing; 0 and 3 start the MyCount countdown that ends the start ad.
	 */
	private Handler adHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mAdProgressBar.setVisibility(View.GONE);
				MyCount mc = new MyCount(count_time, 1000);
				mc.start();
			} else if (msg.what == 1) {
				mAdProgressBar.setVisibility(View.GONE);
			}

			if (msg.what == 3) {
				mAdProgressBar.setVisibility(View.GONE);
				mAdImg.setVisibility(View.GONE);
				MyCount mc = new MyCount(count_time, 1000);
				mc.start();
			}

			super.handleMessage(msg);
		}

	};
	private DisplayImageOptions options;

	/**
	 * Receives the zone to load in msg.what; onPageSelected uses it to defer a page's load by 500
	 * ms.
	 */
	private Handler mLoadDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			getProgramDataFromDB(msg.what);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		stopService(new Intent(this, BroadcastService.class));

		options = ImageOption.def_50;
		mModuleData = (ModuleData) getIntent().getSerializableExtra(Variable.MODULE_DATE);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(mModuleData));
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

		View convertView = getLayoutInflater().inflate(R.layout.live_detail_layout_2, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);

		// Without a non-empty "id" extra the channel cannot be requested, so the screen closes
		// before any view is wired.
		Intent it = getIntent();
		if (it == null) {
			finish();
		} else {
			id = it.getStringExtra("id");
			if (TextUtils.isEmpty(id)) {
				finish();
			} else {
				initViews();
				setListeners();

				// loadData is posted 200 ms later instead of being called here, so it runs after
				// onCreate has returned and the views exist.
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
			// Share text names the app, the channel and the program currently shown in
			// mProgramText; snap, the channel logo URL, goes as the image.
			String content = "我正通过" + ConfigureUtils.app_name + "观看" + channel_name + "的《" + mProgramText.getText().toString() + "》";
			new AuthUtils().share(this, content, content, "", snap, "");
			break;
		case MENU_COMMENTS:
			// Comments are keyed by the channel id, with "live" as both the module and the app
			// identifier.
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
	 * InitViews
	 */
	private void initViews() {
		mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
		anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);

		anim_bottom_in = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
		anim_bottom_out = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
		mBottomLayout = (RelativeLayout) findViewById(R.id.live_detail_bottom_layout);
		mRadioGroup = (RadioGroup) findViewById(R.id.live_detail_tag_group);
		mCursorBtn = (ImageView) findViewById(R.id.live_detail_cursor);
		mPager = (ViewPager) findViewById(R.id.pager);
		mVideoView = (MyVideoView) findViewById(R.id.live_detail_video_view);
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

		mAdLayout = (RelativeLayout) findViewById(R.id.ad_layout);
		mAdImg = (ImageView) findViewById(R.id.ad_img);
		mAdTime = (TextView) findViewById(R.id.ad_time);
		mAdProgressBar = (ProgressBar) findViewById(R.id.ad_progressbar);

		// Volume bar range matches the music stream's steps; the half value set here is soon
		// replaced by the real stream volume through VOLUME_CHANGED polling.
		maxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setMax(maxVolume);
		mVolumeBar.setProgress(maxVolume / 2);
		mProgressBar.setMax(1000);

		// All video-area views share the 4:3 portrait box: full width and three quarters of it
		// high, e.g. WIDTH 1080 gives 1080 x 810.
		mVideoView.setDimensions(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);
		mVideoView.getHolder().setFixedSize(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);
		mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
		mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
		mAdLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));

		// Polls the stream volume every 100 ms until onDestroy clears isRun.
		new Thread(new MyVolumeThread()).start();
	}

	/**
	 * Listeners
	 */
	private void setListeners() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab ids count up from begin, so subtracting begin gives the page index; e.g.
				// with begin 2, id 3 selects page 1.
				mPager.setCurrentItem(checkedId - begin);
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(final int position) {
				// Keeps the tab cursor and checked tab in step with swipes.
				scrollLine(position);
				childs.get(position).setChecked(true);
				// Page position maps to zone as 2 - num + position: with num 3, pages 0, 1, 2 are
				// zones -1, 0, 1. A zone that has no adapter yet is loaded 500 ms later through
				// mLoadDataHandler.
				if (mAdapterMap.get((2 - num + position)) == null) {
					mLoadDataHandler.sendEmptyMessageDelayed((2 - num + position), 500);
				}
			}

		});

		mFullBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only requests landscape; resizing and chrome changes happen in
				// onConfigurationChanged.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});

		mVideoBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In landscape this returns to portrait; in portrait it goes through onKeyDown
				// like the back key, which closes the screen.
				if (isFull) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				}
			}
		});

		mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Restarts the 3 s auto-hide and resumes the once-a-second progress refresh a
				// second after release.
				show(sDefaultTimeout);
				mHandler.removeMessages(PROGRESS_CHANGED);
				mDragging = false;
				mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// While dragging, the overlay is held for an hour and periodic progress refreshes
				// stop so they don't move the thumb under the finger.
				mDragging = true;
				show(3600000);
				mHandler.removeMessages(PROGRESS_CHANGED);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
				// Programmatic updates from setProgress arrive with fromuser false and must not
				// seek.
				if (!fromuser)
					return;

				// Maps the 0..1000 bar to ms: with mDuration 1,800,000 and progress 500 it seeks
				// to 900,000 and shows 00:15:00.
				long newposition = (mDuration * progress) / 1000;
				String time = generateTime(newposition);
				mVideoView.seekTo((int) newposition);
				if (mCurTime != null)
					mCurTime.setText(time);
			}

		});

		mVolumeBar.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(MySeekBar seekbar) {
				show(sDefaultTimeout);
			}

			@Override
			public void onStartTrackingTouch(MySeekBar seekbar) {
				show(3600000);
			}

			@Override
			public void onProgressChanged(MySeekBar seekBar, int progress, boolean fromuser) {
				// Reaching 0 shows the mute icon and sets isMute without muting the stream, since
				// volume 0 is already silent; any higher value unmutes in case the icon had muted
				// it.
				if (progress == 0) {
					mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
					isMute = true;
				} else {
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
					mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
					isMute = false;
				}
				// Only FLAG_REMOVE_SOUND_AND_VIBRATE is passed, so the change plays no feedback
				// sound and FLAG_SHOW_UI is not requested.
				mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		});

		mVolumeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon toggles the stream mute without moving the volume bar.
				if (isMute) {
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
					mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
					isMute = false;
				} else {
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
					mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
					isMute = true;
				}
			}
		});

		mPauseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doPauseResume();
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Starts playback, drops any pending HIDE_PROGRESS, and polls every 500 ms via
				// MyTime until the position moves, which is when the loading pager or the ad image
				// is removed.
				mVideoView.start();
				mHandler.removeMessages(HIDE_PROGRESS);
				mTimer = new Timer();
				mTimer.schedule(new MyTime(), 500, 500);
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Only a failure of the ad video is handled here: the ad is abandoned, both ad
				// flags are cleared and the channel stream loads.
				if (isPlayAdVideo) {
					Log.d("app_factory", "onError = " + extra);
					mAdLayout.setVisibility(View.GONE);
					isStartAd = false;
					isPlayAdVideo = false;
					loadVideoHandler(video_url);
				}

				return false;
			}
		});

		mVideoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps toggle the overlay only once isStartAd is cleared.
				if (!isStartAd) {
					if (isShow) {
						hide();
					} else {
						show();
					}
				}
			}
		});
	}

	/**
	 * LoadData
	 */
	private void loadData() {
		// The channel detail is a JSON array whose first object holds the stream URL, name,
		// current program, logo, ads and save_time.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_live", "channel_detail", "") + "&channel_id=" + id;

		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String result, String url) {
				// Invalid data closes the screen; a network failure (onFailure) leaves it open
				// with nothing loaded.
				if (!ValidateHelper.isValidData(mActivity, result)) {
					finish();
				} else {
					try {
						JSONObject obj = new JSONArray(result).getJSONObject(0);
						save_time = JsonUtil.parseJsonBykey(obj, "save_time"); // 保存日期
						video_url = JsonUtil.parseJsonBykey(obj, "m3u8"); // 视频地址
						channel_name = JsonUtil.parseJsonBykey(obj, "name"); // 直播频道名称
						JSONObject json = obj.getJSONObject("cur_program");
						program_name = JsonUtil.parseJsonBykey(json, "program"); // 节目名称

						try {
							// The logo is optional: if any part is missing the exception is
							// swallowed and snap keeps its previous value.
							JSONObject imgObj = obj.getJSONObject("logo").getJSONObject("rectangle");
							snap = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") + JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
							loader.displayImage(snap, mLogo, options);
						} catch (Exception e) {
						}

						// 片头广告
						try {
							// Only the first mlive_start entry is used; if the ad section or entry
							// is missing, the catch below disables the start ad.
							JSONObject startObj = obj.getJSONObject("ad").getJSONArray("mlive_start").getJSONObject(0);
							start_bean = new AdBean();
							start_bean.setLink(JsonUtil.parseJsonBykey(startObj, "link")); // 广告链接
							start_bean.setType(JsonUtil.parseJsonBykey(startObj, "type")); // 广告素材类型

							try {
								// param.time is optional; initAd parses it later as milliseconds.
								start_bean.setTime(JsonUtil.parseJsonBykey(startObj.getJSONObject("param"), "time")); // 时长
							} catch (Exception e) {
							}

							// Image material is a URL assembled from host, dir, filepath and
							// filename; video material is a single string.
							if (JsonUtil.parseJsonBykey(startObj, "type").equals("image")) {
								try {
									JSONObject imgObj = startObj.getJSONObject("material");
									StringBuilder sb = new StringBuilder();
									sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
									start_bean.setMaterial(sb.toString());
								} catch (Exception e) {
								}
							}
							if (JsonUtil.parseJsonBykey(startObj, "type").equals("video")) {
								start_bean.setMaterial(JsonUtil.parseJsonBykey(startObj, "material"));
							}
						} catch (Exception e) {
							// With no start ad, isStartAd is cleared so controls and guide clicks
							// work, and the channel stream loads right away.
							isStartAd = false;
							start_bean = null;
							loadVideoHandler(video_url);
						}

						// 暂停广告
						try {
							// The pause ad is parsed the same way, but only the image form gets a
							// material; a missing entry just leaves pause_bean null.
							JSONObject pauseObj = obj.getJSONObject("ad").getJSONArray("mlive_pause").getJSONObject(0);
							pause_bean = new AdBean();
							pause_bean.setLink(JsonUtil.parseJsonBykey(pauseObj, "link")); // 广告链接
							pause_bean.setType(JsonUtil.parseJsonBykey(pauseObj, "type")); // 广告素材类型

							try {
								pause_bean.setTime(JsonUtil.parseJsonBykey(pauseObj.getJSONObject("param"), "time")); // 时长
							} catch (Exception e) {
							}

							if (JsonUtil.parseJsonBykey(pauseObj, "type").equals("image")) {
								try {
									JSONObject imgObj = pauseObj.getJSONObject("material");
									StringBuilder sb = new StringBuilder();
									sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
									pause_bean.setMaterial(sb.toString());
								} catch (Exception e) {
								}
							}
						} catch (Exception e) {
							pause_bean = null;
						}

						mProgramText.setText(program_name);
						actionBar.setTitle(channel_name);

						// Runs after the fields above are set: initAd needs start_bean and
						// video_url, and setTagData builds the guide from save_time.
						initAd("start");

						setTagData(save_time);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				if (isFinishing()) {
					return;
				}
			}
		});
	}

	/**
	 * 广告处理
	 */
	private void initAd(String state) {
		// "start" runs once after the detail loads; "pause" runs from doPauseResume each time
		// playback is paused.
		if (state.equals("start")) {
			if (start_bean != null) {
				isStartAd = true;
				if (start_bean.getType().equals("image")) {
					// The extension is the text after the last dot, e.g. "ad.gif" gives "gif",
					// which selects the animated loader below.
					String type = start_bean.getMaterial().substring(start_bean.getMaterial().lastIndexOf(".") + 1);
					Log.d("app_factory", "type = " + type);
					// A nonpositive time falls back to 5 s.
					count_time = Long.parseLong(start_bean.getTime());
					if (count_time <= 0) {
						count_time = 5000;
					}

					if (type.equals("gif")) {
						AsyncImageLoader2 mLoader = new AsyncImageLoader2(this);
						mLoader.setmPercentCallBack(new AsyncImageLoader2.loadPercentCallBack() {

							@Override
							public void setPercent(int percent) {
								if (percent == 100) {
									// Only a full (100%) load starts the countdown; a failed gif
									// hides the ad layer and plays the stream.
									adHandler.sendEmptyMessage(0);
								}
							}

							@Override
							public void onFailure() {
								Log.d("app_factory", "onFailure");
								mAdLayout.setVisibility(View.GONE);
								loadVideoHandler(video_url);
							}
						});
						mLoader.loadImageView(start_bean.getMaterial(), mAdImg);
					} else {
						// Static images are requested resized to the landscape box (WIDTH * 4 / 3
						// by WIDTH); success starts the countdown, while failure or cancellation
						// hides the ad layer and plays the stream.
						loader.displayImage(Util.getImageUrlByWidthHeight(start_bean.getMaterial(), Variable.WIDTH * ratioWidth / ratioHeight, Variable.WIDTH), mAdImg, options, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								mAdLayout.setVisibility(View.GONE);
								loadVideoHandler(video_url);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								mAdProgressBar.setVisibility(View.GONE);
								MyCount mc = new MyCount(count_time, 1000);
								mc.start();
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								mAdLayout.setVisibility(View.GONE);
								loadVideoHandler(video_url);
							}
						});
					}
				} else if (start_bean.getType().equals("video")) {
					// The ad video plays in mVideoView first; MyTime posts message 3 once it
					// advances, starting the countdown, and onError falls back to the stream.
					isPlayAdVideo = true;
					loadVideoHandler(start_bean.getMaterial());
				}
			}
		} else if (state.equals("pause")) {
			if (pause_bean != null) {
				// Clearing isStartAd lets the overlay keep working while the pause ad shows; the
				// countdown text is hidden because a pause ad has no timer.
				isStartAd = false;
				if (pause_bean.getType().equals("image")) {
					String type = pause_bean.getMaterial().substring(pause_bean.getMaterial().lastIndexOf(".") + 1);
					Log.d("app_factory", "type = " + type);
					mAdLayout.setVisibility(View.VISIBLE);
					mAdImg.setVisibility(View.VISIBLE);
					mAdTime.setVisibility(View.GONE);
					if (type.equals("gif")) {
						AsyncImageLoader2 mLoader = new AsyncImageLoader2(this);
						mLoader.setmPercentCallBack(new AsyncImageLoader2.loadPercentCallBack() {

							@Override
							public void setPercent(int percent) {
								if (percent == 100) {
									adHandler.sendEmptyMessage(1);
								}
							}

							@Override
							public void onFailure() {
								Log.d("app_factory", "onFailure");
								// On failure only the ad layer is hidden; the video stays paused.
								mAdLayout.setVisibility(View.GONE);
							}
						});
						mLoader.loadImageView(pause_bean.getMaterial(), mAdImg);
					} else {
						loader.displayImage(Util.getImageUrlByWidthHeight(pause_bean.getMaterial(), Variable.WIDTH * ratioWidth / ratioHeight, Variable.WIDTH), mAdImg, options, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								mAdProgressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								mAdLayout.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	 * setTagData
	 */
	private void setTagData(String save_time) {
		// save_time is read as hours and turned into whole days, never fewer than 3: empty or "72"
		// gives 3 tabs, "120" gives 5.
		if (TextUtils.isEmpty(save_time)) {
			num = 3;
		} else {
			num = (Integer.parseInt(save_time) / 24);
			if (num < 3) {
				num = 3;
			}
		}

		Calendar c = Calendar.getInstance();
		Date date = new Date();
		c.setTime(date);
		// Calendar reports Sunday as 1, so dayOfWeek runs 0..6 from Sunday.
		dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		// begin is chosen so the second-last tab is today: with dayOfWeek 3 and num 3, ((3 + 7 - 3
		// + 2) % 7 + 7) % 7 = 2, so tabs 2, 3, 4 read yesterday, today, tomorrow; the extra + 7
		// and % 7 keep the result in 0..6 when num exceeds 9.
		begin = ((dayOfWeek + 7 - num + 2) % 7 + 7) % 7;

		mRadioGroup.removeAllViews();
		// Each tab, and the cursor line under it, takes a num-th of the screen width.
		int width = Variable.WIDTH / num;
		childs = new ArrayList<RadioButton>();
		RadioButton rb;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, Util.toDip(3));
		XListView mListView;
		LinearLayout requestLayout;
		List<View> views = new ArrayList<View>();
		View view;
		mCursorBtn.setLayoutParams(lp);
		mCursorBtn.setBackgroundColor(ConfigureUtils.getUnderLineColor(mModuleData));

		// i counts weekdays from begin and can pass 6, hence week[i % 7]; it also becomes the
		// RadioButton id read by the checked-change listener. The last three tabs get fixed
		// yesterday/today/tomorrow labels instead of weekday names.
		for (int i = begin; i < num + begin; i++) {
			rb = (RadioButton) getLayoutInflater().inflate(R.layout.tag_item, null);
			rb.setTextColor(ButtonColorUtil.getTextViewColor(mModuleData));
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);

			mRadioGroup.addView(rb);
			childs.add(rb);
			rb.setId(i);

			if (i == (begin + num - 3)) {
				rb.setText("昨天");
			} else if (i == (begin + num - 2)) {
				rb.setText("今天");
			} else if (i == (begin + num - 1)) {
				rb.setText("明天");
			} else {
				rb.setText(week[i % 7]);
			}

			// 设置页面内容
			view = getLayoutInflater().inflate(R.layout.live_detail_pager, null);
			mListView = (XListView) view.findViewById(R.id.list_view);
			mListView.init(Util.dip2px(this, 33), 0);
			requestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
			views.add(view);

			// i - begin - num + 2 turns the tab into its zone: last tab 1, second-last 0, earlier
			// ones negative.
			mListMap.put((i - begin - num + 2), mListView);
			mRequestLayoutMap.put((i - begin - num + 2), requestLayout);
		}

		// The cursor and today's tab are set again after 1 s, once the buttons have been laid out,
		// because scrollLine reads getLeft, which is 0 before layout.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// 初始化线条位置和调节到当前天界面
				int position = num - 2;
				scrollLine(position);
				childs.get(position).setChecked(true);
			}
		}, 1000);

		mPager.setAdapter(new MyPagerAdapter(views));
		// Opens on today's page, num - 2.
		mPager.setCurrentItem(num - 2);
	}

	/**
	 * 加载视频
	 * 
	 * @param url
	 */
	private void loadVideoHandler(String url) {
		Log.d("app_factory", "video_url = " + url);
		// Empty URLs are ignored and exceptions from setting the path are swallowed; the ad layer
		// is removed only when the new source is not the ad video.
		if (!TextUtils.isEmpty(url)) {
			try {
				mVideoView.setVideoPath(url);
				mVideoView.requestFocus();
				if (!isPlayAdVideo) {
					mAdLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 从本地拿视频数据
	 * 
	 * @param zone
	 */
	private void getProgramDataFromDB(int zone) {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_live", "program", "") + "&channel_id=" + id + "&zone=" + zone;
		url_idMap.put(url, zone);// 当前zone对应url，为了区分activity的zone和异步加载回来的zone

		// A cached response is shown immediately; getProgramData then always runs to refresh both
		// the cache and the list.
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		final LinearLayout requestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		if (bean != null) {
			requestLayout.setVisibility(View.GONE);
			setProgramData(url, bean.getData(), zone);
		}

		getProgramData(zone);
	}

	/**
	 * 从网络拿视频数据
	 * 
	 * @param zone
	 */
	private void getProgramData(final int zone) {
		// Builds the same URL as getProgramDataFromDB, so the cache entry saved on success is the
		// one a later cache read finds.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_live", "program", "") + "&channel_id=" + id + "&zone=" + zone;
		url_idMap.put(url, zone);
		final LinearLayout requestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String result, String url) {
				// On success the loading layout is hidden, the raw response is cached under its
				// URL, and the list is rebuilt from it.
				requestLayout.setVisibility(View.GONE);
				Util.save(fdb, DBListBean.class, result, url);
				setProgramData(url, result, zone);
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				requestLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 视频数据设置
	 * 
	 * @param url
	 * @param data
	 * @param zone
	 */
	private void setProgramData(String url, String data, final int zone) {
		// The list view is found through the URL's zone, so a response lands on the page that
		// requested it even if the user has swiped away.
		final XListView mListView = mListMap.get(url_idMap.get(url));

		try {
			items = parseJsonData(data);
		} catch (Exception e) {
		}
		// Empty data leaves the page's adapter as it was; the click listener below is installed
		// either way.
		if (items != null && items.size() > 0) {
			ProgramAdapter adapter = new ProgramAdapter(items);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);

			mAdapterMap.put(zone, adapter);
			// Only loads of today's list before the user picks a program highlight and scroll to
			// the live program.
			if (zone == 0 && isFirst) {
				adapter.setSelectedItem(nowPosition);
				adapter.notifyDataSetInvalidated();
				mListView.setSelection(nowPosition);
			}
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id2) {
				// 列表前两行为头部
				int index = position - 2;
				Log.d("cz", "arg2 = " + index);
				// Clicks are ignored during the start ad, and programs with display "0" (shown
				// grey) cannot be played.
				if (index >= 0 && !isStartAd) {
					LiveProgramBean bean = (LiveProgramBean) mAdapterMap.get(zone).getItem(index);

					if (!"0".equals(bean.getDisplay())) {
						program_name = bean.getTheme();
						loadVideoHandler(bean.getM3u8());
						mAdapterMap.get(zone).setSelectedItem(index);
						mAdapterMap.get(zone).notifyDataSetInvalidated();
						// Resetting mStartPosition makes setProgress take the new source's first
						// position as zero; toff is in seconds, e.g. "3600" gives 3,600,000 ms.
						mStartPosition = -1;
						mDuration = Long.parseLong(bean.getDuration()) * 1000;
						isFirst = false;
					}
				}

			}
		});
	}

	/**
	 * 解析视频数据
	 * 
	 * @param data
	 * @return
	 */
	private ArrayList<LiveProgramBean> parseJsonData(String data) throws Exception {
		ArrayList<LiveProgramBean> list = new ArrayList<LiveProgramBean>();

		JSONArray array = new JSONArray(data);
		int length = array.length();
		JSONObject obj;
		LiveProgramBean bean;
		for (int i = 0; i < length; i++) {
			obj = array.getJSONObject(i);
			// If several entries have zhi_play "1" the last one wins; when none does, nowPosition
			// keeps its earlier value.
			if (JsonUtil.parseJsonBykey(obj, "zhi_play").equals("1")) {
				nowPosition = i;
			}
			bean = new LiveProgramBean();
			bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
			bean.setTheme(JsonUtil.parseJsonBykey(obj, "theme"));
			bean.setDisplay(JsonUtil.parseJsonBykey(obj, "display"));
			bean.setZhi_play(JsonUtil.parseJsonBykey(obj, "zhi_play"));
			bean.setM3u8(JsonUtil.parseJsonBykey(obj, "m3u8"));
			bean.setStart_time(JsonUtil.parseJsonBykey(obj, "start"));
			bean.setEnd_time(JsonUtil.parseJsonBykey(obj, "end"));
			bean.setDates(JsonUtil.parseJsonBykey(obj, "dates"));
			bean.setStime(JsonUtil.parseJsonBykey(obj, "start_time"));
			// toff is the program length in seconds, converted to ms when the program is picked.
			bean.setDuration(JsonUtil.parseJsonBykey(obj, "toff"));

			list.add(bean);
		}

		return list;
	}

	private void setVolume() {
		// Runs every 100 ms through VOLUME_CHANGED, so the bar follows volume changes made
		// elsewhere, such as with hardware keys.
		currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setProgress(currentVolume);
	}

	private void updatePausePlay() {
		if (mPauseBtn == null) {
			return;
		}

		if (mVideoView.isPlaying()) {
			mPauseBtn.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
		} else {
			mPauseBtn.setBackgroundResource(R.drawable.video_play_btn_select_bg);
		}
	}

	private void doPauseResume() {
		// Pausing shows the pause ad; resuming hides whatever ad layer is up.
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			initAd("pause");
		} else {
			mVideoView.start();
			mAdLayout.setVisibility(View.GONE);
		}
		updatePausePlay();
	}

	private String generateTime(long time) {
		// hour is total hours, not reduced by days; for times under a day, 3,725,000 ms gives
		// 01:02:05.
		long day = time / (24 * 3600 * 1000);
		long hour = time / (3600 * 1000);
		long min = time / (60 * 1000) - day * 24 * 60 - hour * 60;
		long sec = time / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
		DecimalFormat df = new DecimalFormat("00");
		return df.format(hour) + ":" + df.format(min) + ":" + df.format(sec);
	}

	private long mStartPosition;

	/**
	 * Returns the elapsed ms of the current source and updates the bar and both time labels from
	 * it.
	 */
	private long setProgress() {
		long position = 0;
		if (mDragging) {
			return position;
		}

		// The first nonzero position becomes the anchor and elapsed time is measured from it, e.g.
		// anchor 120,000 and current 180,000 give 60,000.
		if (mStartPosition <= 0) {
			mStartPosition = mVideoView.getCurrentPosition();
		}

		if (mStartPosition > 0) {
			position = mVideoView.getCurrentPosition() - mStartPosition;
			// If playback is now before the anchor, e.g. after seeking back, the raw position is
			// used instead.
			if (mVideoView.getCurrentPosition() < mStartPosition) {
				position = mVideoView.getCurrentPosition();
			}
		}

		if (mDuration > 0) {
			// Scales to the bar's 0..1000, e.g. 450,000 of 1,800,000 gives 250; skipped while
			// mDuration is 0 so nothing divides by zero.
			long pos = 1000L * position / mDuration;
			mProgressBar.setProgress((int) pos);
		}
		if (mEndTime != null) {
			mEndTime.setText(generateTime(mDuration));
		}
		if (mCurTime != null) {
			mCurTime.setText(generateTime(position));
		}

		return position;
	}

	private void show(int timeout) {
		if (!isShow) {
			// The top bar and volume slider appear only in full screen; the bottom bar always
			// does.
			if (isFull) {
				mVolumeLayout.setVisibility(View.VISIBLE);
				mTopBar.setVisibility(View.VISIBLE);
				mTopBar.startAnimation(anim_top_in);
			}
			mBottomBar.setVisibility(View.VISIBLE);
			mBottomBar.startAnimation(anim_bottom_in);
		}
		isShow = true;
		updatePausePlay();
		// Starts the per-second progress refresh; a nonzero timeout also schedules SHOW_PROGRESS,
		// replacing any earlier one, to hide the overlay later, while 0 keeps it up with no timer.
		mHandler.sendEmptyMessage(PROGRESS_CHANGED);
		if (timeout != 0) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(SHOW_PROGRESS), timeout);
		}
	}

	private void show() {
		show(sDefaultTimeout);
	}

	private void hide() {
		if (isShow) {
			if (isFull) {
				mTopBar.setVisibility(View.GONE);
				mTopBar.startAnimation(anim_top_out);
			}
			// Removing PROGRESS_CHANGED stops the progress refresh while the controls are hidden.
			mHandler.removeMessages(PROGRESS_CHANGED);
			mBottomBar.setVisibility(View.GONE);
			mVolumeLayout.setVisibility(View.INVISIBLE);
			mBottomBar.startAnimation(anim_bottom_out);
		}
		isShow = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: landscape returns to portrait, portrait closes the screen;
		// other keys go to the superclass.
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape sizes the video 4:3 at WIDTH high (WIDTH * 4 / 3 by WIDTH, e.g. 1440 x 1080
		// for WIDTH 1080) inside containers of HEIGHT by WIDTH, hides the action bar, guide and
		// full-screen button, and shows the in-video share and comment buttons.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isFull = true;
			mVideoView.setDimensions(Variable.WIDTH * ratioWidth / ratioHeight, Variable.WIDTH);
			mVideoView.getHolder().setFixedSize(Variable.WIDTH * ratioWidth / ratioHeight, Variable.WIDTH);
			mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
			mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
			mVideoLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
			mAdLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
			mShareLayout.setVisibility(View.VISIBLE);
			mTopBar.setVisibility(View.VISIBLE);
			mFullBtn.setVisibility(View.GONE);
			enabledActionBar(false);
			mBottomLayout.setVisibility(View.GONE);
			mVideoCommentBtn.setVisibility(View.VISIBLE);
			mVideoShareBtn.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait restores the 4:3 box from initViews and the normal chrome, and leaves
			// full-screen window mode.
			isFull = false;
			mVideoView.setDimensions(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);
			mVideoView.getHolder().setFixedSize(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth);
			mVideoLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
			mContorllerLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
			mLoadingPager.setLayoutParams(new FrameLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
			mAdLayout.setLayoutParams(new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * ratioHeight / ratioWidth));
			mShareLayout.setVisibility(View.INVISIBLE);
			mFullBtn.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.VISIBLE);
			mTopBar.setVisibility(View.GONE);
			enabledActionBar(true);
			mVideoCommentBtn.setVisibility(View.GONE);
			mVideoShareBtn.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void left2Right() {
	}

	@Override
	protected void onDestroy() {
		// Ends MyVolumeThread, whose loop checks isRun every 100 ms.
		isRun = false;
		super.onDestroy();
	}

	/**
	 * 必要的线程处理
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos;
			// Runs on the main thread; the volume thread, MyTime and the seek and overlay code all
			// reach the views through these messages.
			switch (msg.what) {
			case VOLUME_CHANGED:
				// 音量变化
				setVolume();
				break;
			case PROGRESS_CHANGED:
				// 进度
				pos = setProgress();
				if (!mDragging && isShow) {
					msg = obtainMessage(PROGRESS_CHANGED);
					// The next refresh is aligned to the next whole second, e.g. pos 2,300
					// schedules it in 700 ms; it repeats only while the overlay is shown and no
					// drag is under way.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
				}
				break;
			case HIDE_PROGRESS:
				mLoadingPager.setVisibility(View.GONE);
				break;
			case SHOW_PROGRESS:
				hide();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 滑动线条
	 * 
	 * @param index
	 */
	private void scrollLine(int index) {
		// Animates the cursor line from the previous tab's left edge to the new tab's; fillAfter
		// keeps it at the end point, and oldIndex becomes the next start.
		RadioButton view = childs.get(index);
		RadioButton oldView = childs.get(oldIndex);
		int oldOffset = oldView.getLeft();
		int offset = view.getLeft();

		Animation showAction = new TranslateAnimation(oldOffset, offset, 0, 0);
		oldIndex = index;
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		showAction.setDuration(500);
		mCursorBtn.startAnimation(showAction);
	}

	/**
	 * listView的适配器
	 * 
	 */
	private class ProgramAdapter extends BaseAdapter {
		/**
		 * Program list for one day; selectedItem marks the row shown as playing, -1 for none.
		 */
		private ArrayList<LiveProgramBean> list;
		private int selectedItem = -1;

		public ProgramAdapter(ArrayList<LiveProgramBean> list) {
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
			return 0;
		}

		public void setSelectedItem(int position) {
			selectedItem = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			convertView = getLayoutInflater().inflate(R.layout.live_detail_list_item, null);
			ImageView mImg = (ImageView) convertView.findViewById(R.id.list_item_icon);
			TextView mName = (TextView) convertView.findViewById(R.id.list_item_name);
			TextView mTime = (TextView) convertView.findViewById(R.id.list_item_time);
			View mLine = (View) convertView.findViewById(R.id.list_item_line);

			LiveProgramBean bean = list.get(position);
			mName.setText(bean.getTheme());
			mTime.setText(bean.getStart_time());
			// The selected row gets the play-now icon and scheme color; other rows are black with
			// a play icon for display "1", grey without an icon for "0", and keep the layout's
			// defaults for any other value.
			if (selectedItem == position) {
				mImg.setVisibility(View.VISIBLE);
				mImg.setImageResource(R.drawable.live_item_play_now_2x);
				mName.setTextColor(ConfigureUtils.colorScheme_main);
				mTime.setTextColor(ConfigureUtils.colorScheme_main);
				mLine.setBackgroundColor(ConfigureUtils.colorScheme_main);
			} else {
				mLine.setBackgroundColor(0xffe1e1e1);
				if ("1".equals(bean.getDisplay())) {
					mName.setTextColor(0xff000000);
					mTime.setTextColor(0xff000000);
					mImg.setVisibility(View.VISIBLE);
					mImg.setImageResource(R.drawable.live_item_play_2x);
				} else if ("0".equals(bean.getDisplay())) {
					mImg.setVisibility(View.INVISIBLE);
					mName.setTextColor(0xffAAAAAA);
					mTime.setTextColor(0xffAAAAAA);
				}
			}
			return convertView;
		}
	}

	/**
	 * Background poller that posts VOLUME_CHANGED every 100 ms so the volume read happens on the
	 * main thread.
	 */
	class MyVolumeThread implements Runnable {

		@Override
		public void run() {
			while (isRun) {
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
	 * 每500毫秒检查一次是否已开始播放
	 * 
	 */
	private class MyTime extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's thread, so it only posts messages for UI work; once the position
			// passes 0 it stops polling and either starts the ad countdown (message 3) or hides
			// the loading pager, and until then restarts playback if it is not playing.
			if (mVideoView.getCurrentPosition() > 0) {
				Log.d("app_factory", "isPlayAdVideo = " + isPlayAdVideo);
				mTimer.cancel();
				if (isPlayAdVideo) {
					adHandler.sendEmptyMessage(3);
				} else {
					mHandler.sendEmptyMessage(HIDE_PROGRESS);
				}

			} else if (!mVideoView.isPlaying()) {
				mVideoView.start();
			}
		}

	}

	/**
	 * Start-ad countdown ticking each second; finishing hides the ad layer, clears both ad flags
	 * and loads the channel stream.
	 */
	private class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mAdLayout.setVisibility(View.GONE);
			isStartAd = false;
			isPlayAdVideo = false;
			loadVideoHandler(video_url);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mAdTime.setVisibility(View.VISIBLE);
			// Integer division happens before ceil, so 4,999 ms remaining shows 4.
			int time = (int) Math.ceil(millisUntilFinished / 1000);
			StringBuilder sb = new StringBuilder();
			// Shows the seconds left in red followed by a white "秒" (seconds).
			sb.append("<font color='#ff0000'>").append(time).append("</font>").append("<font color='#ffffff'>秒</font>");
			mAdTime.setText(Html.fromHtml(sb.toString()));
		}

	}
}
