/*
 * Plays one video from an Intent URL in a custom video view with its own overlay controls,
 * optionally framed by start, pause and end ads fetched from a module API. onCreate reads the
 * extras and wires every listener, then either requests ad data (when id and column_id are both
 * present) or loads the content URL at once. Start ads, image or video, hand over to the content
 * through loadVideoHandler(url). The flags isStartAd, isPlayAdVideo and isEndPlayAdVideo are
 * shared by listeners, both Handlers, the countdown and the timer task, and decide what a
 * completion, error or finished countdown does next.
 */
package com.zenbefen.android.main.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import com.zenbefen.android.main.component.MyVideoView;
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

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work done on the Timer thread in MyTime and on the MyVolumeThread thread reaches the views only
 * through messages to handler or adHandler.
 */
public class VideoPlayerActivity2 extends Activity {

	private MyVideoView _video;
	private RelativeLayout mProgress;
	private LinearLayout mMediaControllerLayout;
	private ImageView mBackBtn, mVolumeIcon,mShareBtn,mCommentBtn;
	private Button mPauseBtn,mEwmBtn;
	private SeekBar mSeekBar;
	private TextView mTitle,mCurrentTime, mEndTime;
	
	/**
	 * The content video; also the target loaded whenever a start ad fails, is skipped or finishes.
	 */
	private String url;
	private String title;
	/**
	 * Also required, together with column_id, before ad data is requested, and sent to the comment
	 * list as cmid.
	 */
	private String id;//id有就显示评论和分享
	private String column_id;
	private String content_url;//分享链接
	private String pic_url;//分享用的图片链接
	private String content_fromid;
	/**
	 * Parsed in onCreate into position, with any decimal part cut off first.
	 */
	private String timestamp;//起始播放位置

	private ImageLoader loader;
	
	private Timer mTimer;
	
	private ImageView mAdImg;
	private RelativeLayout mAdLayout;
	private TextView mAdTime;
	private ProgressBar mAdProgressBar;
	
	/**
	 * Mirrors the controller layout's visibility; show(), hide() and the PROGRESS_CHANGED loop all
	 * test it.
	 */
	private boolean isShow = false;
	/**
	 * While true, taps do not toggle the controller; it starts true so taps stay ignored until the
	 * ad decision is made.
	 */
	private boolean isStartAd = true;
	/**
	 * Countdown length in milliseconds for MyCount, replaced by the ad's time field and reset to
	 * 5000 when that is zero or less.
	 */
	private long count_time = 5000;
	//// SeekBar
	private long mDuration;
	private boolean mDragging;
	/**
	 * Never changed from true in this class, so seeking happens live in onProgressChanged and
	 * onStopTrackingTouch skips its own seek.
	 */
	private boolean mInstantSeeking = true;
	private static final int PROGRESS_CHANGED = 0;
	/**
	 * Milliseconds the controller stays visible before a SHOW_PROGRESS message hides it.
	 */
	private static final int sDefaultTimeout = 3000;
	//// VolumeBar
	private static final int SHOW_PROGRESS = 1;
	private static final int HIDE_PROGRESS = 2;
	private static final int VOLUME_CHANGED = 3;
	private MySeekBar mVolumeBar;	
	private AudioManager mAM;
	private boolean isMute = false;
	private int currentVolume;
	private int maxVolume;
	
	/**
	 * True while the video view holds an ad video; completion then does not start the end ad, and
	 * an error falls back to the content.
	 */
	private boolean isPlayAdVideo = false;
	/**
	 * Marks the playing ad video as the end ad, so its countdown finishes the activity and its
	 * error does not reload the content.
	 */
	private boolean isEndPlayAdVideo = false;
	private AdBean start_bean;
	private AdBean pause_bean;
	private AdBean end_bean;
	
	/**
	 * Resume position handed to seekTo in onResume, then set back to -1; onStop refills it from
	 * the seek bar.
	 */
	private long position = -1;
	
	/**
	 * Loop condition for MyVolumeThread, cleared in onDestroy.
	 */
	private boolean isRun = true;
	
	/**
	 * A value of 1 makes the comment button (and isOpenShare the share button) visible when an id
	 * is present.
	 */
	private int isOpenComment;
	private int isOpenShare;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player2);
		loader = ImageLoader.getInstance();
		mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		mProgress = (RelativeLayout) findViewById(R.id.video_progress);
		_video = (MyVideoView) findViewById(R.id.video);
		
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
		// Half of the maximum is only a placeholder; the first VOLUME_CHANGED message replaces it
		// with the stream's actual volume.
		mVolumeBar.setProgress(maxVolume / 2);
		
		mAdLayout.setLayoutParams(new FrameLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH));
		
		// 播放器宽高--正常状态，4:3
		_video.setDimensions(Variable.WIDTH * 4 / 3, Variable.WIDTH);
		// The view is sized 4:3 from Variable.WIDTH; with WIDTH 720 that is 960 by 720.
		_video.getHolder().setFixedSize(Variable.WIDTH * 4 / 3, Variable.WIDTH);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		
		id = getIntent().getStringExtra("id");
		column_id = getIntent().getStringExtra("column_id");
		
		content_fromid = getIntent().getStringExtra("content_fromid");
		timestamp = getIntent().getStringExtra("timestamp");
		content_url = getIntent().getStringExtra("content_url");
		pic_url = getIntent().getStringExtra("pic_url");
		//是否开启评论，1 开启，0 不开启
		isOpenComment = getIntent().getIntExtra("isOpenComment", 0);
		isOpenShare = getIntent().getIntExtra("isOpenShare", 0);
		// Normalised so the share Intent never carries a null link.
		if (TextUtils.isEmpty(content_url)) {
			content_url = "";
		}
		
		mTitle.setText(title);
		// SeekBar
		mSeekBar.setMax(1000);
		
		// 有链接则继续播放
		if (!"".equals(url) && url != null) {
			// 准备播放
			_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Used for ad videos and content alike; each prepare creates a new Timer whose
					// MyTime polls every 500 ms, starting after 500 ms, until playback has moved.
					_video.start();
					mTimer = new Timer();
					mTimer.schedule(new MyTime(), 500, 500);
				}
			});

			// 播放完毕
			_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Content completion starts the end ad; an ad video's completion is ignored
					// here because its countdown decides what follows.
					if(!isPlayAdVideo){
						initAd("end");
					}
				}
			});

			// 播放错误
			_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// A failing ad video hides the ad layout, clears the ad flags and falls back
					// to the content unless it was the end ad.
					if(isPlayAdVideo){
						Log.d("app_factory", "onError = " + extra);
						mAdLayout.setVisibility(View.GONE);
						isStartAd = false;
						isPlayAdVideo = false;
						if(!isEndPlayAdVideo){
							loadVideoHandler(url);
						}
						return true;
					}else{
						CustomToast.showToast(VideoPlayerActivity2.this, "无效地址！");
					}
					// For the main video, returning false means a standard MediaPlayer also calls
					// the completion listener, which goes on to initAd("end").
					return false;
				}
			});
			
			mPauseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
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
					// The current playback position in milliseconds, sent as a string.
					intent.putExtra("nowPlayTime", _video.getCurrentPosition() + "");
					startActivity(intent);
				}
			});

			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (!mInstantSeeking) {
						_video.seekTo((int) (mDuration * seekBar.getProgress() / 1000));
					}
					// Restores the normal auto-hide and restarts the PROGRESS_CHANGED loop after
					// 1000 ms, since onStartTrackingTouch stopped it.
					show(sDefaultTimeout);
					handler.removeMessages(PROGRESS_CHANGED);
					mDragging = false;
					handler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					mDragging = true;
					// 3600000 ms is one hour, keeping the controller visible for the whole drag.
					show(3600000);
					handler.removeMessages(PROGRESS_CHANGED);
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
					if (fromuser) {
						// With mDuration 600000 and progress 500 this seeks to 300000 ms and shows
						// that time in the current-time label.
						long newposition = (mDuration * progress) / 1000;
						String time = StringUtils.generateTime(newposition);
						if (mInstantSeeking) {
							_video.seekTo((int) newposition);
						}
						if (mCurrentTime != null)
							mCurrentTime.setText(time);
					}
				}
			});
			
			mVolumeBar.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener(){  
				 @Override  
				 public void onProgressChanged(MySeekBar VerticalSeekBar, int progress, boolean fromUser){
					 // Progress 0 only sets the mute icon and flag; the stream volume set below to
					 // 0 is what silences it.
					 if(progress==0){
						 mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
						 isMute = true;
					 }else{
						 mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
						 mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
						 isMute = false;
					 }
					 // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the system from playing its
					 // volume-change sound or vibration.
					 mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);  
				 
				 }  
				 
				 @Override  
				 public void onStartTrackingTouch(MySeekBar VerticalSeekBar) {  
					 show(3600000);
				 }  
				 
				 @Override  
				 public void onStopTrackingTouch(MySeekBar VerticalSeekBar) {  
					 show(3000);	  
				 }  
			 });  
			
			mVolumeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the icon toggles the stream's mute state and keeps isMute in step
					// with it.
					if(isMute){//取消静音
						mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
						mVolumeIcon.setImageResource(R.drawable.video_mute_btn_select_bg);
						isMute = false;
					}else{//静音
						mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
						mVolumeIcon.setImageResource(R.drawable.video_volume_btn_select_bg);
						isMute = true;
					}
				}
			});
			
			mShareBtn.setOnClickListener(new OnClickEffectiveListener() {
				@Override
				public void onClickEffective(View v) {
					// Share text combines the configured app name with the video title.
					String content = "我正通过@" + ConfigureUtils.app_name + " 客户端观看《" + title + "》 ";
					Intent intent = new Intent(VideoPlayerActivity2.this, ShareActivity.class);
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
					// The comment list needs an id; with an empty id the tap does nothing.
					if (!TextUtils.isEmpty(id)) {
						Intent it = new Intent(VideoPlayerActivity2.this,CommentListActivity.class);
						it.putExtra("cmid", id);
						startActivity(it);
					}
				}
			});
			
			// 没有id 则不显示评论 和分享按钮
			if (TextUtils.isEmpty(id)) {
				mShareBtn.setVisibility(View.INVISIBLE);
				mCommentBtn.setVisibility(View.INVISIBLE);

			}else {
				// With an id, each button follows its own flag, and only the value 1 shows it.
				mCommentBtn.setVisibility(isOpenComment == 1? View.VISIBLE:View.INVISIBLE);
				mShareBtn.setVisibility(isOpenShare == 1? View.VISIBLE :View.INVISIBLE);
			}
				
			// With both ids, loadData starts the content itself after the ad decision; without
			// them the content loads now and taps are allowed.
			if(!TextUtils.isEmpty(column_id) && !TextUtils.isEmpty(id)){
				//加载广告信息
				loadData();
			}else{
				loadVideoHandler(url);
				isStartAd = false;
			}
			
			// A timestamp of "125.8" becomes "125" and then position 125; null or non-numeric
			// input throws and is swallowed, leaving position at -1.
			try {
				if (!TextUtils.isEmpty(timestamp) && timestamp.contains(".")) {
					timestamp = timestamp.substring(0, timestamp.indexOf("."));
				}
				position = Long.parseLong(timestamp);
			} catch (Exception e) {}
			
			// Started once here and stopped by isRun in onDestroy.
			new Thread(new MyVolumeThread()).start();
			
		} else {
			CustomToast.showToast(this, "无效地址！");
			goBack();
		}
	}
	
	/**
	 * Pulls the system music volume into the bar so changes made outside this screen are shown.
	 */
	private void setVolume(){
		currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setProgress(currentVolume);
	}
	
	@Override
	protected void onResume() {
		// On the first resume this is the timestamp from onCreate; afterwards it is the value
		// saved by onStop.
		_video.seekTo((int)position);
		position = -1;
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		if(_video.isPlaying()){
			_video.pause();
		}
		// Taken from the seek bar's share of mDuration: progress 500 of 600000 ms saves 300000 ms.
		position = mDuration * mSeekBar.getProgress() / 1000;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Ends the volume polling loop and drops pending progress and volume messages.
		isRun = false;
		handler.removeMessages(PROGRESS_CHANGED);
		handler.removeMessages(VOLUME_CHANGED);
		super.onDestroy();
	}

	/**
	 * Returns 0 without touching the bar while dragging, so updates do not pull the thumb from the
	 * finger; otherwise sets progress as 1000 * position / duration, e.g. 45000 of 180000 ms gives
	 * 250.
	 */
	private long setProgress() {
		if (mDragging) {
			return 0;
		}
		long position = _video.getCurrentPosition();
		long duration = _video.getDuration();
		if (duration > 0) {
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

	/**
	 * Posts an immediate PROGRESS_CHANGED to start the update loop and reschedules the hide
	 * message, so each call restarts the timeout; a timeout of 0 keeps the controller up.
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
	 * Removing PROGRESS_CHANGED stops the update loop, which only re-posts itself while isShow is
	 * true.
	 */
	private void hide() {
		if (isShow) {
			handler.removeMessages(PROGRESS_CHANGED);
			mMediaControllerLayout.setVisibility(View.GONE);
		}
		isShow = false;
	}

	private void updatePausePlay() {
		if (mPauseBtn == null)
			return;
		if (_video.isPlaying()) {
			mPauseBtn.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
		} else {
			mPauseBtn.setBackgroundResource(R.drawable.video_play_btn_select_bg);
		}
	}

	/**
	 * Pausing content shows the pause ad; resuming hides the ad layout again.
	 */
	private void doPauseResume() {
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
				} else {
					show();
				}
			}
			break;
		}
		return true;
	}

	/**
	 * 单击返回按钮返回
	 */
	public void goBack() {
		finish();
	}
	
	/**
	 * Setting the path leads to onPrepared, which starts playback; an empty url does nothing and
	 * exceptions are swallowed. The ad layout is hidden only when loading content.
	 */
	private void loadVideoHandler(String url) {
		Log.d("app_factory", "video_url = " + url);
		if (!TextUtils.isEmpty(url)) {
			try {
				_video.setVideoPath(url);
				_video.requestFocus();
				
				if(!isPlayAdVideo){
					mAdLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Fetches the ad config for id and column_id and fills up to three AdBeans. Each ad block has
	 * its own try, so a missing entry leaves only that bean null; only a start-ad failure loads
	 * the content right away.
	 */
	private void loadData(){
		FinalHttp fh = new FinalHttp();
		String data_url = ConfigureUtils.getModuleDataUrl("moduleapi_vod", "item", "") + "&id=" + id + "&column_id=" + column_id;
		Log.d("app_factory", "data_url = " + data_url);
		fh.get(data_url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String response) {
				// Invalid response data closes the screen.
				if (!ValidateHelper.isValidData(VideoPlayerActivity2.this,response)) {
					finish();
				} else {
					try {
						JSONObject obj = new JSONObject(response);
						
						try {
							// Only the first entry of each ad array is used.
							JSONObject startObj = obj.getJSONObject("ad").getJSONArray("mvod_start").getJSONObject(0);
							start_bean = new AdBean();
							start_bean.setLink(JsonUtil.parseJsonBykey(startObj, "link"));
							start_bean.setType(JsonUtil.parseJsonBykey(startObj, "type"));
							try {
								start_bean.setTime(JsonUtil.parseJsonBykey(startObj.getJSONObject("param"),"time"));
							} catch (Exception e) {}	
							// An image ad's material object is joined as host, dir, filepath and
							// filename into one URL; a video ad's material is read as a plain
							// string.
							if(JsonUtil.parseJsonBykey(startObj, "type").equals("image")){
								try {
									JSONObject imgObj = startObj.getJSONObject("material");
									StringBuilder sb = new StringBuilder();
									sb.append(JsonUtil.parseJsonBykey(imgObj, "host"))
									.append(JsonUtil.parseJsonBykey(imgObj, "dir"))
									.append(JsonUtil.parseJsonBykey(imgObj, "filepath"))
									.append(JsonUtil.parseJsonBykey(imgObj, "filename"));
									
									start_bean.setMaterial(sb.toString());
								} catch (Exception e) {}				
							}
							if(JsonUtil.parseJsonBykey(startObj, "type").equals("video")){
								start_bean.setMaterial(JsonUtil.parseJsonBykey(startObj, "material"));
							}
						} catch (Exception e) {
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
								pause_bean.setTime(JsonUtil.parseJsonBykey(pauseObj.getJSONObject("param"),"time"));
							} catch (Exception e) {}										
							// The pause material is always read as an image object, and
							// initAd("pause") only handles image ads.
							try {
								JSONObject imgObj = pauseObj.getJSONObject("material");
								StringBuilder sb = new StringBuilder();
								sb.append(JsonUtil.parseJsonBykey(imgObj, "host"))
								.append(JsonUtil.parseJsonBykey(imgObj, "dir"))
								.append(JsonUtil.parseJsonBykey(imgObj, "filepath"))
								.append(JsonUtil.parseJsonBykey(imgObj, "filename"));
								
								pause_bean.setMaterial(sb.toString());
							} catch (Exception e) {}	
						} catch (Exception e) {
							pause_bean = null;
						}	
						
						try{
							JSONObject endObj = obj.getJSONObject("ad").getJSONArray("mvod_end").getJSONObject(0);
							end_bean = new AdBean();
							end_bean.setLink(JsonUtil.parseJsonBykey(endObj, "link"));
							end_bean.setType(JsonUtil.parseJsonBykey(endObj, "type"));
							try {
								end_bean.setTime(JsonUtil.parseJsonBykey(endObj.getJSONObject("param"),"time"));
							} catch (Exception e) {}	
							if(JsonUtil.parseJsonBykey(endObj, "type").equals("image")){
								try {
									JSONObject imgObj = endObj.getJSONObject("material");
									StringBuilder sb = new StringBuilder();
									sb.append(JsonUtil.parseJsonBykey(imgObj, "host"))
									.append(JsonUtil.parseJsonBykey(imgObj, "dir"))
									.append(JsonUtil.parseJsonBykey(imgObj, "filepath"))
									.append(JsonUtil.parseJsonBykey(imgObj, "filename"));
									
									end_bean.setMaterial(sb.toString());
								} catch (Exception e) {}				
							}
							if(JsonUtil.parseJsonBykey(endObj, "type").equals("video")){
								end_bean.setMaterial(JsonUtil.parseJsonBykey(endObj, "material"));
							}
						}catch(Exception e){						
							end_bean = null;
						}
						
						// Runs even when start_bean is null; it then does nothing, since the
						// content was already loaded in the catch above.
						initAd("start");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String errorNo) {
				// Without ad data the content plays with no ads.
				isStartAd = false;
				loadVideoHandler(url);
				if (isFinishing()) return;
			}

		});
	}
	
	/**
	 * Accepts "start", "pause" or "end"; any other value and a null bean for the state do nothing.
	 */
	private void initAd(String state){
		if(state.equals("start")){
			if(start_bean != null){		
				isStartAd = true;
				mAdLayout.setVisibility(View.VISIBLE);				
				// A time of "8000" gives an 8000 ms countdown that ticks eight times at 1000 ms.
				count_time = Long.parseLong(start_bean.getTime());      
				if(count_time<=0) count_time = 5000;
				Log.d("app_factory", "type = " + start_bean.getType());
				if(start_bean.getType().equals("image")){
					// The text after the last dot picks the loader: "ad/banner.gif" yields "gif"
					// and goes to AsyncImageLoader2; anything else goes through ImageLoader.
					String type = start_bean.getMaterial().substring(start_bean.getMaterial().lastIndexOf(".")+1);
					mAdImg.setVisibility(View.VISIBLE);
					if(type.equals("gif")){
						AsyncImageLoader2 mLoader = new AsyncImageLoader2(this);
						mLoader.setmPercentCallBack(new AsyncImageLoader2.loadPercentCallBack() {
							@Override
							public void setPercent(int percent) {
								// At 100 percent, adHandler message 0 starts the start-ad
								// countdown.
								if(percent == 100){
									adHandler.sendEmptyMessage(0);
								}
							}
							@Override
							public void onFailure() {
								Log.d("app_factory", "onFailure");
								mAdLayout.setVisibility(View.GONE);
								isStartAd = false;
								loadVideoHandler(url);
							}
						});
						mLoader.loadImageView(start_bean.getMaterial(), mAdImg);
					}else{
						// Non-gif images are requested at Variable.HEIGHT by Variable.WIDTH; the
						// countdown starts on load, and failure or cancel plays the content.
						loader.displayImage(Util.getImageUrlByWidthHeight(start_bean.getMaterial(),Variable.HEIGHT, Variable.WIDTH),mAdImg, ImageOption.def_50,new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							@Override
							public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
								mAdLayout.setVisibility(View.GONE);
								isStartAd = false;
								loadVideoHandler(url);
							}
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								mAdProgressBar.setVisibility(View.GONE);
								MyCount mc = new MyCount(count_time, 1000,0);  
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
				}else if(start_bean.getType().equals("video")){	
					// The ad video plays in the same view; once it moves, MyTime posts adHandler
					// message 3, which starts the countdown.
					isPlayAdVideo = true;
					loadVideoHandler(start_bean.getMaterial());
				}
			}
		}else if(state.equals("pause")){
			if(pause_bean != null){
				// A pause ad has no countdown and hides the time label; it stays until a resume
				// hides the layout, and taps still toggle the controller.
				isStartAd = false;
				if(pause_bean.getType().equals("image")){
					String type = pause_bean.getMaterial().substring(pause_bean.getMaterial().lastIndexOf(".")+1);
					Log.d("app_factory", "type = " + type);					
					mAdLayout.setVisibility(View.VISIBLE);
					mAdImg.setVisibility(View.VISIBLE);
					mAdTime.setVisibility(View.GONE);
					if(type.equals("gif")){
						AsyncImageLoader2 mLoader = new AsyncImageLoader2(this);
						mLoader.setmPercentCallBack(new AsyncImageLoader2.loadPercentCallBack() {
							@Override
							public void setPercent(int percent) {
								if(percent == 100){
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
					}else{
						loader.displayImage(Util.getImageUrlByWidthHeight(pause_bean.getMaterial(),Variable.HEIGHT, Variable.WIDTH),mAdImg, ImageOption.def_50,new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								mAdProgressBar.setVisibility(View.VISIBLE);
							}
							@Override
							public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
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
		}else if(state.equals("end")){	
			if(end_bean != null){
				isStartAd = false;
				mAdLayout.setVisibility(View.VISIBLE);
				// An end image ad counts down with position 2 and then finishes the activity.
				count_time = Long.parseLong(end_bean.getTime());      
				if(count_time<=0) count_time = 5000;
				if(end_bean.getType().equals("image")){
					String type = end_bean.getMaterial().substring(end_bean.getMaterial().lastIndexOf(".")+1);
					Log.d("app_factory", "type = " + type);
					mAdImg.setVisibility(View.VISIBLE);
					if(type.equals("gif")){
						AsyncImageLoader2 mLoader = new AsyncImageLoader2(this);
						mLoader.setmPercentCallBack(new AsyncImageLoader2.loadPercentCallBack() {
							@Override
							public void setPercent(int percent) {
								if(percent == 100){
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
					}else{
						loader.displayImage(Util.getImageUrlByWidthHeight(end_bean.getMaterial(),Variable.HEIGHT, Variable.WIDTH),mAdImg, ImageOption.def_50,new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								mAdProgressBar.setVisibility(View.VISIBLE);
							}
							@Override
							public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
								mAdLayout.setVisibility(View.GONE);
							}
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								mAdProgressBar.setVisibility(View.GONE);
								MyCount mc = new MyCount(count_time, 1000,2);  
								mc.start();  
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								mAdLayout.setVisibility(View.GONE);
							}
						});
					}
				}else if(end_bean.getType().equals("video")){	
					isEndPlayAdVideo = true;
					isPlayAdVideo = true;
					// Blocks taps while the end ad video plays; its countdown later stops playback
					// and finishes the screen.
					isStartAd = true;
					loadVideoHandler(end_bean.getMaterial());
				}
			}
		}
	}
	
    /**  
     * 定义一个倒计时的内部类  
     */  
    private class MyCount extends CountDownTimer {
    	/**
    	 * Selects what onFinish does: 0 loads the content, 2 finishes the activity, and -1 from
    	 * the two-argument constructor does neither.
    	 */
    	private int position = -1;
        public MyCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);
        }    
        public MyCount(long millisInFuture, long countDownInterval,int position) {  
            super(millisInFuture, countDownInterval);
            this.position = position;
        }    
        @Override  
        public void onFinish() {  
        	mAdLayout.setVisibility(View.GONE);
        	isStartAd = false;
        	isPlayAdVideo = false;
        	// The end-video flag takes priority over position, so an end ad video counting down
        	// with position 0 still finishes the screen.
        	if(isEndPlayAdVideo){//结束广告播完，finish
        		isEndPlayAdVideo = false;
    			_video.stopPlayback();
        		finish();
        	}else{
        		if(position == 0){//开始广告结束，开始播放内容
        			loadVideoHandler(url);
        		}
        		if(position == 2){
        			finish();
        		}
        	}
        }    
  
        @Override  
        public void onTick(long millisUntilFinished) {  
        	mAdTime.setVisibility(View.VISIBLE);
            // Rounds up so the label never shows 0 while time remains: 4300 ms left shows 5.
            int time = (int) Math.ceil(millisUntilFinished / 1000.0);
            StringBuilder sb = new StringBuilder();
            // The number is red and the seconds unit black.
            sb.append("<font color='#ff0000'>").append(time).append("</font>").append("<font color='#000000'>秒</font>");
            
            mAdTime.setText(Html.fromHtml(sb.toString()));
        }    
    }  

	/*
	 * 播放开始后隐藏加载进度，广告视频则开始倒计时
	 */
	private class MyTime extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread; a position above 0 means playback really started, and
			// cancelling the timer makes this fire once per prepare.
			if (_video.getCurrentPosition() > 0) {
				mTimer.cancel();
				
				if(isPlayAdVideo){
					adHandler.sendEmptyMessage(3);
				}else{
					handler.sendEmptyMessage(HIDE_PROGRESS);
				}
			}
		}

	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case HIDE_PROGRESS:
				mProgress.setVisibility(View.GONE);
				break;
			case SHOW_PROGRESS:
				hide();
				break;
			case PROGRESS_CHANGED:
				pos = setProgress();
				if (!mDragging && isShow) {
					msg = obtainMessage(PROGRESS_CHANGED);
					// Aligns the next update to the next whole second: pos 12345 waits 655 ms,
					// landing at 13000.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
				}
				break;
			case VOLUME_CHANGED:
				setVolume();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private Handler adHandler = new Handler(){  
        @Override
        public void handleMessage(android.os.Message msg) {  
        	// Codes: 0 start gif loaded, 1 pause gif loaded, 2 end gif loaded, 3 ad video playing.
        	if(msg.what == 0){    		
        		mAdProgressBar.setVisibility(View.GONE);
				MyCount mc = new MyCount(count_time, 1000,0);  
				mc.start();  
        	}else if(msg.what == 1){
        		mAdProgressBar.setVisibility(View.GONE);
        	}else if(msg.what == 2){
        		mAdProgressBar.setVisibility(View.GONE);
        		MyCount mc = new MyCount(count_time, 1000,2);  
        		mc.start();  
        	}else if(msg.what == 3){
        		// The ad video is visible, so the image is hidden and count_time counts down with
        		// position 0, which plays the content unless the end-video flag is set.
        		mAdProgressBar.setVisibility(View.GONE);
        		mAdImg.setVisibility(View.GONE);
        		MyCount mc = new MyCount(count_time, 1000,0);  
        		mc.start();  
        	}
            super.handleMessage(msg);  
        };  
    }; 
	/**
	 * Every 100 ms posts VOLUME_CHANGED so the volume bar follows the system volume while isRun is
	 * true.
	 */
	class MyVolumeThread implements Runnable{
		@Override
		public void run() {
			while(isRun){
				handler.sendEmptyMessage(VOLUME_CHANGED);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
