/*
 * Plays a video whose URL arrives in the launching intent on a Vitamio VideoView, with optional
 * start, pause and end ads fetched from the module API when both a content id and a column id are
 * given. The same VideoView plays ad videos and the main video, so the flags isStartAd,
 * isPlayAdVideo and isEndPlayAdVideo decide what completion, errors and countdown ends do next.
 * Two Handlers carry work back to the main thread: one runs the controller's progress loop,
 * auto-hide, loading spinner and volume refresh, the other starts ad countdowns. A Timer task
 * detects the first played frame, and a background thread asks for a volume refresh every 100 ms
 * until onDestroy.
 */
package com.zenbefen.android.main.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.AdBean;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.component.MySeekBar;
import com.zenbefen.android.main.listeners.OnClickEffectiveListener;
import com.zenbefen.android.main.share.ShareActivity;
import com.zenbefen.android.main.util.AsyncImageLoader2;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import io.vov.utils.StringUtils;
import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

//播放视频
public class VideoPlayerActivity extends Activity {
	/**
	 * Milliseconds the controller overlay stays up after show() before the delayed SHOW_PROGRESS
	 * message hides it.
	 */
	private static final int sDefaultTimeout = 3000;
	private VideoView _video;
	private String url;
	private String content_fromid;// 内容类型id
	private String column_id;// 栏目id
	private String id;// 内容id
	/**
	 * Start offset from the intent as text; onCreate drops anything after a dot and parses the
	 * rest into position.
	 */
	private String timestamp;
	private Button mPauseBtn;
	private Button mEwmBtn;
	private SeekBar mSeekBar;
	private ImageView mShareBtn;
	private ImageView mCommentBtn;
	/**
	 * True while the user drags the seek bar; setProgress then returns 0 without touching the bar,
	 * and the progress loop stops rescheduling.
	 */
	private boolean mDragging;
	private int isOpenComment = 0;// 是否开启评论
	private int isOpenShare = 0;// 是否开启分享
	private TextView mCurrentTime;
	private ImageView mBackBtn;
	private TextView mEndTime;
	private TextView mTitle;
	private String title;
	/**
	 * Duration in ms as last read by setProgress; it converts the 0..1000 seek bar scale back into
	 * ms and stays 0 until the first progress update.
	 */
	private long mDuration;
	/**
	 * Whether the controller overlay is currently visible; show() and hide() keep it in step with
	 * the layout visibility.
	 */
	private boolean isShow = false;
	private LinearLayout mMediaControllerLayout;
	private RelativeLayout progress;

	private ImageView mAdImg;
	private RelativeLayout mAdLayout;
	private TextView mAdTime;

	private ProgressBar mAdProgressBar;

	private String content_url;
	private String pic_url;

	/**
	 * Parsed ad entries for each slot; null means that slot shows nothing when initAd is called
	 * for it.
	 */
	private AdBean start_bean;
	private AdBean pause_bean;
	private AdBean end_bean;
	/**
	 * While true, touches don't toggle the controller. It starts true, so touches are ignored
	 * until loadData or the direct-play path settles what plays first.
	 */
	private boolean isStartAd = true;

	/**
	 * Length in ms of the current ad countdown; initAd overwrites it from the ad's time and falls
	 * back to 5000.
	 */
	private long count_time = 5000;

	/**
	 * 声音缩放器
	 */
	private MySeekBar mVolumeBar;
	private ImageView mVolumeIcon;
	// 用来控制声音
	private AudioManager mAM;
	private int currentVolume;

	private int maxVolume;

	// 拖动进度条时是否立即跳转
	private boolean mInstantSeeking = true;

	// 用于声音大小的判断
	private boolean isMute = false;

	// 是否正在播放广告视频
	private boolean isPlayAdVideo = false;

	/**
	 * Set only when the end ad is a video, so the countdown that follows it finishes the activity
	 * instead of returning to the main video.
	 */
	private boolean isEndPlayAdVideo = false;

	/**
	 * Playback offset in ms to seek to in onResume; reset to -1 once used and refilled in onStop.
	 */
	private long position = -1;

	private ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this check fails, setup stops here and none of the views, listeners or loads below
		// are set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.video_player);
		loader = ImageLoader.getInstance();

		mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		progress = (RelativeLayout) findViewById(R.id.video_progress);
		_video = (VideoView) findViewById(R.id.video);
		mMediaControllerLayout = (LinearLayout) findViewById(R.id.mediacontroller_layout);
		mBackBtn = (ImageView) findViewById(R.id.mediacontroller_back_btn);
		mPauseBtn = (Button) findViewById(R.id.mediacontroller_play_pause);
		mEwmBtn = (Button) findViewById(R.id.mediacontroller_ewm_btn);
		mSeekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		mTitle = (TextView) findViewById(R.id.mediacontroller_title);
		mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		mEndTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		mVolumeBar = (MySeekBar) findViewById(R.id.vertical_seek_bar);
		mShareBtn = (ImageView) findViewById(R.id.mediacontroller_share_btn);
		mCommentBtn = (ImageView) findViewById(R.id.mediacontroller_comment_btn);
		mVolumeIcon = (ImageView) findViewById(R.id.volume_icon);

		mAdLayout = (RelativeLayout) findViewById(R.id.ad_layout);
		mAdImg = (ImageView) findViewById(R.id.ad_img);
		mAdTime = (TextView) findViewById(R.id.ad_time);
		mAdProgressBar = (ProgressBar) findViewById(R.id.ad_progressbar);

		maxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setMax(maxVolume);
		// Starts at half scale; the volume thread soon replaces this with the real stream volume.
		mVolumeBar.setProgress(maxVolume / 2);

		// FrameLayout.LayoutParams takes width then height, so Variable.HEIGHT becomes the ad
		// layout's width and Variable.WIDTH its height.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH);

		mAdLayout.setLayoutParams(params);

		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("id");
		column_id = getIntent().getStringExtra("column_id");
		content_fromid = getIntent().getStringExtra("content_fromid");
		timestamp = getIntent().getStringExtra("timestamp");
		content_url = getIntent().getStringExtra("content_url");
		pic_url = getIntent().getStringExtra("pic_url");

		isOpenComment = getIntent().getIntExtra("isOpenComment", 0);
		isOpenShare = getIntent().getIntExtra("isOpenShare", 0);

		// Empty or missing content_url becomes "" so the share intent always carries a string.
		if (TextUtils.isEmpty(content_url)) {
			content_url = "";
		}

		mTitle.setText(title);

		// The seek bar works in thousandths of the duration: progress 250 on a 600000 ms video
		// means 150000 ms.
		mSeekBar.setMax(1000);

		// Without a URL the activity toasts and finishes before any listener is attached or
		// anything is loaded.
		if ("".equals(url) || url == null) {
			CustomToast.showToast(this, "无效地址！");
			goBack();
			return;
		}

		_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Each time a path is prepared, whether ad or main video, playback starts and a fresh
			// Timer checks every 500 ms whether the first frame has played.
			public void onPrepared(MediaPlayer mp) {
				_video.start();
				mTimer = new Timer();
				mTimer.schedule(new MyTime(), 500, 500);
			}

		});
		_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// isPlayAdVideo is still true while an ad video plays, so an ad reaching its end does
			// nothing here; the ad countdown decides what comes next.
			public void onCompletion(MediaPlayer mp) {
				// This fires on completion of whichever path was loaded. Only the main video's
				// completion shows the end ad, if there is one.
				if (!isPlayAdVideo) {
					initAd("end");
				}
			}
		});

		_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// A failing ad video is dropped: the overlay hides, the main video loads unless the
			// failed ad was the end ad, and returning true consumes the error. A failing main
			// video only shows a toast and returns false.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (isPlayAdVideo) {
					Log.d("app_factory", "onError = " + extra);
					mAdLayout.setVisibility(View.GONE);
					isStartAd = false;
					isPlayAdVideo = false;
					if (!isEndPlayAdVideo) {
						loadVideoHandler(url);
					}
					return true;
				} else {
					CustomToast.showToast(VideoPlayerActivity.this, "无效地址！");
				}
				return false;
			}
		});
		mPauseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doPauseResume();
			}
		});

		mBackBtn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				goBack();
			}
		});

		mEwmBtn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				Intent intent = new Intent();
				intent.setAction("com.zenbefen.android.thmz_new.STARTEWM");
				intent.putExtra("id", id);
				intent.putExtra("type", "vod");
				// The current position in ms is passed as a string.
				intent.putExtra("nowPlayTime", _video.getCurrentPosition() + "");
				startActivity(intent);
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// With instant seeking off, the seek happens only on release. Either way the auto-hide
			// is re-armed and the progress loop restarts after one second.
			public void onStopTrackingTouch(SeekBar bar) {
				if (!mInstantSeeking)
					_video.seekTo(mDuration * bar.getProgress() / 1000);
				show(sDefaultTimeout);
				handler.removeMessages(PROGRESS_CHANGED);
				mDragging = false;
				handler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
			}

			public void onStartTrackingTouch(SeekBar bar) {
				mDragging = true;
				// An hour-long timeout keeps the controller up for the whole drag.
				show(3600000);
				handler.removeMessages(PROGRESS_CHANGED);
			}

			public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
				if (!fromuser)
					return;
				// Maps the bar position to ms, e.g. progress 500 on a 90000 ms video gives 45000;
				// with instant seeking the video jumps on every change.
				long newposition = mDuration * progress / 1000;
				String time = StringUtils.generateTime(newposition);
				if (mInstantSeeking)
					_video.seekTo(newposition);
				if (mCurrentTime != null)
					mCurrentTime.setText(time);
			}
		});

		mVolumeBar.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(MySeekBar VerticalSeekBar, int progress, boolean fromUser) {
				// The bar's max is the stream's max index, so progress is applied directly as the
				// stream volume; 0 counts as mute and any other level unmutes first.
				if (progress == 0) {
					mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
					isMute = true;
				} else {
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
					mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
					isMute = false;
				}
				mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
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

		mVolumeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the music stream mute flag and isMute without moving the volume bar.
				if (isMute) {
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
					mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
					isMute = false;
				} else {
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
					mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
					isMute = true;
				}
			}
		});

		mShareBtn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				String content = "我正通过@" + ConfigureUtils.app_name + " 客户端观看《" + title + "》 ";
				Intent intent = new Intent(VideoPlayerActivity.this, ShareActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				intent.putExtra("module", "video");
				intent.putExtra("content_url", content_url);
				intent.putExtra("pic_url", pic_url);
				startActivity(intent);
			}
		});

		mCommentBtn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// Comments need a content id; without one the tap does nothing.
				if (!TextUtils.isEmpty(id)) {
					Intent it = new Intent(VideoPlayerActivity.this, CommentListActivity.class);
					it.putExtra("cmid", id);
					startActivity(it);
				}
			}
		});

		// Without a content id both buttons stay hidden whatever the intent flags say; otherwise
		// each shows only when its flag is 1.
		if (TextUtils.isEmpty(id)) {
			mShareBtn.setVisibility(View.INVISIBLE);
			mCommentBtn.setVisibility(View.INVISIBLE);
		} else {
			mCommentBtn.setVisibility(isOpenComment == 1 ? View.VISIBLE : View.INVISIBLE);
			mShareBtn.setVisibility(isOpenShare == 1 ? View.VISIBLE : View.INVISIBLE);
		}
		// Ads are only requested when both ids exist. Otherwise the main video loads at once and
		// isStartAd is cleared so touches work.
		if (TextUtils.isEmpty(column_id) || TextUtils.isEmpty(id)) {
			loadVideoHandler(url);
			isStartAd = false;
		} else {
			loadData();
		}
		try {
			// For "12.7" the text becomes "12" and position 12. A missing or non-numeric value
			// throws, is swallowed, and position stays -1.
			if (!TextUtils.isEmpty(timestamp) && timestamp.contains(".")) {
				timestamp = timestamp.substring(0, timestamp.indexOf("."));
			}
			position = Long.parseLong(timestamp);
		} catch (Exception e) {
		}

		// Polls until onDestroy sets isRun false.
		new Thread(new MyVolumeThread()).start();
	}

	/**
	 * Copies the current system music volume onto the bar, so volume changes made outside the bar
	 * show up within about 100 ms.
	 */
	private void setVolume() {
		currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setProgress(currentVolume);
	}

	@Override
	protected void onResume() {
		// Seeks to the saved position and clears it so a later resume doesn't reuse it.
		_video.seekTo(position);
		position = -1;
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (_video.isPlaying())
			_video.pause();
		// Saves the position from the bar rather than the player, so it is exact only to a
		// thousandth: progress 500 of 120000 ms saves 60000.
		position = mDuration * mSeekBar.getProgress() / 1000;
		super.onStop();
	}

	private final static int PROGRESS_CHANGED = 0;
	/**
	 * This delayed message ends a show() period, so its case hides the overlay.
	 */
	private final static int SHOW_PROGRESS = 1;
	private final static int HIDE_PROGRESS = 2;
	private final static int VOLUME_CHANGED = 3;

	/**
	 * Created on the main thread, so every case updates views there, including requests posted
	 * from the Timer and volume threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case PROGRESS_CHANGED:
				pos = setProgress();
				// The loop only continues while the overlay is shown and no drag is running;
				// hide() and drag start remove the pending message.
				if (!mDragging && isShow) {
					msg = obtainMessage(PROGRESS_CHANGED);
					// Waits until the next whole second of playback: at 3400 ms the next update
					// comes after 600 ms.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
				}
				break;
			case SHOW_PROGRESS:
				hide();
				break;
			case HIDE_PROGRESS:
				// Hides the loading indicator once the main video has played its first frame.
				progress.setVisibility(View.GONE);
				break;
			case VOLUME_CHANGED:
				setVolume();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Replaced in every onPrepared and cancelled by its own task once playback has begun.
	 */
	private Timer mTimer;
	/**
	 * Loop flag for the volume thread; onDestroy sets it false.
	 */
	private boolean isRun = true;

	/**
	 * A timeout of 0 leaves the overlay up until hide() runs; any other value cancels the earlier
	 * auto-hide and schedules a new one, so repeated calls extend the display.
	 */
	private void show(int timeout) {

		if (!isShow) {
			mMediaControllerLayout.setVisibility(View.VISIBLE);
		}

		isShow = true;

		updatePausePlay();

		handler.sendEmptyMessage(PROGRESS_CHANGED);

		if (timeout != 0) {
			handler.removeMessages(SHOW_PROGRESS);
			handler.sendMessageDelayed(handler.obtainMessage(SHOW_PROGRESS), timeout);
		}
	}

	/**
	 * Stops the progress loop as well as hiding the overlay.
	 */
	private void hide() {
		if (isShow) {
			handler.removeMessages(PROGRESS_CHANGED);
			mMediaControllerLayout.setVisibility(View.GONE);
		}
		isShow = false;

	}

	/**
	 * Returns the current position in ms, or 0 while dragging. The bar is only moved when the
	 * duration is positive, which avoids dividing by zero before the media is prepared.
	 */
	private long setProgress() {
		if (mDragging)
			return 0;
		long position = _video.getCurrentPosition();
		long duration = _video.getDuration();
		if (duration > 0) {
			// 30000 ms into a 120000 ms video gives progress 250.
			long pos = 1000L * position / duration;
			mSeekBar.setProgress((int) pos);
		}
		mDuration = duration;
		if (mEndTime != null)
			mEndTime.setText(StringUtils.generateTime(mDuration));
		if (mCurrentTime != null)
			mCurrentTime.setText(StringUtils.generateTime(position));
		return position;
	}

	private void updatePausePlay() {
		if (mPauseBtn == null)
			return;

		if (_video.isPlaying())
			mPauseBtn.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
		else
			mPauseBtn.setBackgroundResource(R.drawable.video_play_btn_select_bg);
	}

	private void doPauseResume() {
		// Pausing also shows the pause ad if one was parsed; resuming hides the ad layout again.
		if (_video.isPlaying()) {
			_video.pause();
			initAd("pause");
		} else {
			_video.start();
			mAdLayout.setVisibility(View.GONE);
		}
		updatePausePlay();
	}

	private void show() {
		show(sDefaultTimeout);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!isStartAd) {
				if (isShow) {
					hide();
				} else
					show();
			}

			break;

		}
		return true;
	}

	public void goBack() {
		finish();
	}

	/**
	 * Loads a path into the shared VideoView, for ads and the main video alike; an empty URL does
	 * nothing and exceptions are swallowed. The ad layout is hidden only for the main video, so a
	 * video ad keeps its countdown overlay.
	 */
	private void loadVideoHandler(String url) {
		Log.d("app_factory", "video_url = " + url);
		if (!TextUtils.isEmpty(url)) {
			try {
				_video.setVideoQuality(16);
				_video.setVideoPath(url);
				_video.requestFocus();
				if (!isPlayAdVideo) {
					mAdLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Requests the item data and parses the start, pause and end ad slots one after another, each
	 * in its own try so a broken slot only clears its own bean, then calls initAd("start").
	 */
	private void loadData() {
		FinalHttp fh = new FinalHttp();
		String data_url = ConfigureUtils.getModuleDataUrl("moduleapi_vod", "item", "") + "&id=" + id + "&column_id=" + column_id;
		Log.d("app_factory", "data_url = " + data_url);
		fh.get(data_url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				// Data rejected by ValidateHelper closes the player without playing anything.
				if (!ValidateHelper.isValidData(VideoPlayerActivity.this, t)) {
					finish();
				} else {
					try {
						JSONObject obj = new JSONObject(t);
						try {
							// Only the first ad in each slot's array is used.
							JSONObject startObj = obj.getJSONObject("ad").getJSONArray("mvod_start").getJSONObject(0);
							start_bean = new AdBean();
							start_bean.setLink(JsonUtil.parseJsonBykey(startObj, "link"));
							start_bean.setType(JsonUtil.parseJsonBykey(startObj, "type"));
							try {
								start_bean.setTime(JsonUtil.parseJsonBykey(startObj.getJSONObject("param"), "time"));
							} catch (Exception e) {
							}

							// Image material is built by joining host, dir, filepath and filename;
							// video material is read as a plain string. If building the image URL
							// fails, the start ad is dropped and the main video plays at once.
							if (JsonUtil.parseJsonBykey(startObj, "type").equals("image")) {
								try {
									JSONObject imgObj = startObj.getJSONObject("material");
									StringBuilder sb = new StringBuilder();
									sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
									start_bean.setMaterial(sb.toString());
								} catch (Exception e) {
									start_bean = null;
									isStartAd = false;
									loadVideoHandler(url);
								}
							}
							if (JsonUtil.parseJsonBykey(startObj, "type").equals("video")) {
								start_bean.setMaterial(JsonUtil.parseJsonBykey(startObj, "material"));
							}

						} catch (Exception e) {
							// Any failure in the start slot drops the start ad and plays the main
							// video directly; initAd("start") later does nothing because
							// start_bean is null.
							Log.d("app_factory", "e = " + e);
							start_bean = null;
							isStartAd = false;
							loadVideoHandler(url);
						}

						try {
							JSONObject pauseObj = obj.getJSONObject("ad").getJSONArray("mvod_pause").getJSONObject(0);
							pause_bean = new AdBean();
							pause_bean.setLink(JsonUtil.parseJsonBykey(pauseObj, "link"));
							pause_bean.setType(JsonUtil.parseJsonBykey(pauseObj, "type"));
							try {
								pause_bean.setTime(JsonUtil.parseJsonBykey(pauseObj.getJSONObject("param"), "time"));
							} catch (Exception e) {
							}
							try {
								// Pause material is always read as an image object whatever its
								// type says, and a failure leaves the bean without material.
								JSONObject imgObj = pauseObj.getJSONObject("material");
								StringBuilder sb = new StringBuilder();
								sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
								pause_bean.setMaterial(sb.toString());
							} catch (Exception e) {

							}
						} catch (Exception e) {
							pause_bean = null;
						}
						try {
							JSONObject endObj = obj.getJSONObject("ad").getJSONArray("mvod_end").getJSONObject(0);
							end_bean = new AdBean();
							end_bean.setLink(JsonUtil.parseJsonBykey(endObj, "link"));
							end_bean.setType(JsonUtil.parseJsonBykey(endObj, "type"));
							try {
								end_bean.setTime(JsonUtil.parseJsonBykey(endObj.getJSONObject("param"), "time"));
							} catch (Exception e) {
							}

							// Same image and video material handling as the start slot, but
							// failures only clear or leave the end bean; no playback starts here.
							if (JsonUtil.parseJsonBykey(endObj, "type").equals("image")) {
								try {
									JSONObject imgObj = endObj.getJSONObject("material");
									StringBuilder sb = new StringBuilder();
									sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
									end_bean.setMaterial(sb.toString());
								} catch (Exception e) {

								}
							}
							if (JsonUtil.parseJsonBykey(endObj, "type").equals("video")) {
								end_bean.setMaterial(JsonUtil.parseJsonBykey(endObj, "material"));
							}

						} catch (Exception e) {
							end_bean = null;
						}

						initAd("start");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String s) {
				isStartAd = false;
				loadVideoHandler(url);
				if (isFinishing()) {
					return;
				}
			}

		});
	}

	/**
	 * Shows the ad for "start", "pause" or "end"; other strings do nothing. Countdown length comes
	 * from the ad's time: "8000" gives 8000 ms, while a missing or non-numeric value or one of 0
	 * or less gives 5000.
	 */
	private void initAd(String state) {
		if (state.equals("start")) {
			if (start_bean != null) {
				isStartAd = true;
				mAdLayout.setVisibility(View.VISIBLE);

				try {
					count_time = Long.parseLong(start_bean.getTime());
				} catch (NumberFormatException e) {
					count_time = 0;
				}
				if (count_time <= 0) {
					count_time = 5000;
				}

				Log.d("app_factory", "type = " + start_bean.getType());
				if (start_bean.getType().equals("image")) {
					// The text after the last dot picks the loader: gif goes through
					// AsyncImageLoader2, everything else through the shared ImageLoader with a URL
					// sized by Util.getImageUrlByWidthHeight.
					String type = start_bean.getMaterial().substring(start_bean.getMaterial().lastIndexOf(".") + 1);
					mAdImg.setVisibility(View.VISIBLE);

					if (type.equals("gif")) {
						AsyncImageLoader2 mLoader = new AsyncImageLoader2(this);
						mLoader.setmPercentCallBack(new AsyncImageLoader2.loadPercentCallBack() {
							public void setPercent(int percent) {
								if (percent == 100) {
									// A finished gif is relayed to adHandler as message 0, which
									// starts the same countdown as the non-gif path below.
									adHandler.sendEmptyMessage(0);
								}
							}

							@Override
							public void onFailure() {
								Log.d("app_factory", "onFailure");
								// On a failed gif the ad is dropped and the main video plays.
								mAdLayout.setVisibility(View.GONE);
								isStartAd = false;
								loadVideoHandler(url);
							}
						});
						mLoader.loadImageView(start_bean.getMaterial(), mAdImg);
					} else {
						loader.displayImage(Util.getImageUrlByWidthHeight(start_bean.getMaterial(), Variable.HEIGHT, Variable.WIDTH), mAdImg, ImageOption.def_50, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								mAdLayout.setVisibility(View.GONE);
								isStartAd = false;
								loadVideoHandler(url);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								mAdProgressBar.setVisibility(View.GONE);
								// Slot code 0 makes the countdown load the main video when it
								// ends.
								MyCount mc = new MyCount(count_time, 1000, 0);
								mc.start();
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								mAdLayout.setVisibility(View.GONE);
								isStartAd = false;
								loadVideoHandler(url);
							}

						});

					}
				} else if (start_bean.getType().equals("video")) {
					// The ad video plays on the shared VideoView; once it starts, the Timer task
					// sends message 3 and the countdown decides when the main video replaces it.
					isPlayAdVideo = true;
					loadVideoHandler(start_bean.getMaterial());
				}
			}
		} else if (state.equals("pause")) {
			// The pause ad has no countdown: the image stays until resuming hides the layout. Only
			// image pause ads are shown, and isStartAd is cleared so touches still toggle the
			// controller.
			if (pause_bean != null) {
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
							public void setPercent(int percent) {
								if (percent == 100) {
									adHandler.sendEmptyMessage(1);
								}
							}

							@Override
							public void onFailure() {
								Log.d("app_factory", "onFailure");
								mAdLayout.setVisibility(View.GONE);
							}
						});
						mLoader.loadImageView(pause_bean.getMaterial(), mAdImg);
					} else {
						loader.displayImage(Util.getImageUrlByWidthHeight(pause_bean.getMaterial(), Variable.HEIGHT, Variable.WIDTH), mAdImg, ImageOption.def_50, new SimpleImageLoadingListener() {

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
		} else if (state.equals("end")) {
			// End ads close the player when their countdown ends. A video end ad also sets
			// isStartAd, blocking touches while it plays.
			if (end_bean != null) {
				isStartAd = false;
				mAdLayout.setVisibility(View.VISIBLE);

				try {
					count_time = Long.parseLong(end_bean.getTime());
				} catch (NumberFormatException e) {
					count_time = 0;
				}
				if (count_time <= 0) {
					count_time = 5000;
				}

				if (end_bean.getType().equals("image")) {
					String type = end_bean.getMaterial().substring(end_bean.getMaterial().lastIndexOf(".") + 1);
					Log.d("app_factory", "type = " + type);

					mAdImg.setVisibility(View.VISIBLE);

					if (type.equals("gif")) {
						AsyncImageLoader2 mLoader = new AsyncImageLoader2(this);
						mLoader.setmPercentCallBack(new AsyncImageLoader2.loadPercentCallBack() {
							public void setPercent(int percent) {
								if (percent == 100) {
									adHandler.sendEmptyMessage(2);
								}
							}

							@Override
							public void onFailure() {
								Log.d("app_factory", "onFailure");
								mAdLayout.setVisibility(View.GONE);
							}
						});
						mLoader.loadImageView(end_bean.getMaterial(), mAdImg);
					} else {
						loader.displayImage(Util.getImageUrlByWidthHeight(end_bean.getMaterial(), Variable.HEIGHT, Variable.WIDTH), mAdImg, ImageOption.def_50, new SimpleImageLoadingListener() {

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
								// Slot code 2 finishes the activity when the countdown ends.
								MyCount mc = new MyCount(count_time, 1000, 2);
								mc.start();
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								mAdLayout.setVisibility(View.GONE);
							}

						});
					}
				} else if (end_bean.getType().equals("video")) {
					isEndPlayAdVideo = true;
					isPlayAdVideo = true;
					isStartAd = true;
					loadVideoHandler(end_bean.getMaterial());
				}
			}
		}
	}

	/**
	 * Message codes: 0 start image ready, 1 pause image ready, 2 end image ready, 3 ad video
	 * started. Codes 0 and 3 count down toward the main video; 2 counts down toward closing.
	 */
	private Handler adHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mAdProgressBar.setVisibility(View.GONE);
				MyCount mc = new MyCount(count_time, 1000, 0);
				mc.start();
			} else if (msg.what == 1) {
				mAdProgressBar.setVisibility(View.GONE);
			} else if (msg.what == 2) {
				mAdProgressBar.setVisibility(View.GONE);
				MyCount mc = new MyCount(count_time, 1000, 2);
				mc.start();
			} else if (msg.what == 3) {
				mAdProgressBar.setVisibility(View.GONE);
				// For a video ad the image view is hidden so the video shows under the countdown
				// text.
				mAdImg.setVisibility(View.GONE);
				MyCount mc = new MyCount(count_time, 1000, 0);
				mc.start();
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Countdown over an ad that ticks once a second and, when done, hides the ad and moves on
	 * according to its slot code.
	 */
	private class MyCount extends CountDownTimer {

		/**
		 * Slot code (0 start, 2 end, -1 none), unrelated to the activity's playback position field
		 * of the same name.
		 */
		private int position = -1;

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public MyCount(long millisInFuture, long countDownInterval, int position) {
			super(millisInFuture, countDownInterval);
			this.position = position;
		}

		@Override
		public void onFinish() {
			mAdLayout.setVisibility(View.GONE);
			isStartAd = false;
			isPlayAdVideo = false;
			// An end video ad takes priority over the slot code: playback stops and the activity
			// closes. Otherwise code 0 loads the main video and code 2 closes.
			if (isEndPlayAdVideo) {
				isEndPlayAdVideo = false;
				_video.stopPlayback();
				VideoPlayerActivity.this.finish();
			} else {
				if (position == 0) {
					loadVideoHandler(url);
				}
				if (position == 2) {
					VideoPlayerActivity.this.finish();
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mAdTime.setVisibility(View.VISIBLE);

			// Rounds up so the label never shows 0 early: 4300 ms left shows 5.
			int time = (int) Math.ceil(millisUntilFinished / 1000.0);

			StringBuilder sb = new StringBuilder();
			// Red number followed by a white seconds character, rendered through Html.fromHtml.
			sb.append("<font color='#ff0000'>").append(time).append("</font>").append("<font color='#ffffff'>秒</font>");
			mAdTime.setText(Html.fromHtml(sb.toString()));
		}
	}

	/**
	 * Runs on the Timer's thread; once the video reports a position above zero it cancels its
	 * Timer and hands off to adHandler for ad videos or to handler to hide the spinner.
	 */
	private class MyTime extends TimerTask {

		@Override
		public void run() {
			if (_video.getCurrentPosition() > 0) {
				mTimer.cancel();
				if (isPlayAdVideo) {
					adHandler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(HIDE_PROGRESS);
				}
			}
		}

	}

	/**
	 * Asks the main handler every 100 ms to copy the system volume onto the bar; it exits when
	 * isRun turns false.
	 */
	class MyVolumeThread implements Runnable {

		@Override
		public void run() {
			while (isRun) {
				handler.sendEmptyMessage(VOLUME_CHANGED);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the volume thread and clears pending progress and volume messages before the
		// activity is torn down.
		isRun = false;
		handler.removeMessages(PROGRESS_CHANGED);
		handler.removeMessages(VOLUME_CHANGED);
		super.onDestroy();
	}
}
