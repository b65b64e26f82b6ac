/*
 * A dark panel with a play/pause button, a seek bar and two optional time labels drives
 * AudioService and mirrors its playback. A click goes through the handler, which starts the
 * service with a "state" extra, swaps the button icon and records the same word in the state
 * field. Four receivers, added by registerReceiver under actions prefixed with the package name,
 * rewrite that field and the seek bar from the service's broadcasts. Releasing the seek bar
 * broadcasts the chosen position. Callers pair registerReceiver with unregisterReceiver, which
 * also stops the service unless background playback is wanted.
 */
package com.zenbefen.android.factory.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.component.CustomToast;

public class AudioViewLayout extends FrameLayout {

	/**
	 * Message codes for the handler: PLAY starts fresh and passes the URL, PLAYING resumes and
	 * PAUSE pauses, neither of which sends a URL.
	 */
	private static final int STATE_PLAY = 0, STATE_PLAYING = 1,
			STATE_PAUSE = 2;
	@InjectByName
	ImageView audio_btn;
	@InjectByName
	SeekBar audio_seekbar;
	@InjectByName
	TextView audio_start_text, audio_end_text;

	/**
	 * state holds the last playback word: empty or null means nothing has started; the handler
	 * writes play, playing or pause, and the receivers write pause, empty or whatever the
	 * media-state broadcast carries.
	 */
	private String audioUrl, state;
	private MyProgressBroadCastReceiver progressReceiver;
	private TelephoneBroadcastReceiver telReceiver;
	private MediaStateBroadcastReceiver stateReceiver;
	private CompleteBroadCastReceiver completeReceiver;
	private Context context;
	private AudioLayoutListener listener;
	/**
	 * While false, progress and completion broadcasts leave the time labels untouched; only
	 * showPlayTime sets it.
	 */
	private boolean showPlayTime = false;

	public AudioViewLayout(Context context) {
		super(context);
		initView(context);
	}

	public AudioViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public AudioViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.audio_layout,
				null);
		// Injection.init gets this object and the inflated view before setListener runs, because
		// setListener dereferences audio_btn and audio_seekbar at once.
		Injection.init(this, view);
		setBackgroundColor(0xff404141);
		this.addView(view);
		setListener();
	}
	
	public void setAudioUrl(String audio_url) {
		audioUrl = audio_url;
	}

	/**
	 * Created during construction, so it posts to the Looper of the constructing thread, and the
	 * icon changes it makes happen there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only this branch sends audioUrl, so a URL set later reaches the service only after
			// completion has reset state to empty.
			case STATE_PLAY:
				Intent intent = new Intent(context, AudioService.class);
				intent.putExtra("state", "play");
				intent.putExtra("url", audioUrl);
				context.startService(intent);
				audio_btn.setImageResource(R.drawable.player_icon_pause_2x);
				state = "play";
				break;
			case STATE_PLAYING:
				Intent intent1 = new Intent(context, AudioService.class);
				intent1.putExtra("state", "playing");
				context.startService(intent1);
				audio_btn.setImageResource(R.drawable.player_icon_pause_2x);
				state = "playing";
				break;
			case STATE_PAUSE:
				Intent intent2 = new Intent(context, AudioService.class);
				intent2.putExtra("state", "pause");
				context.startService(intent2);
				audio_btn.setImageResource(R.drawable.player_icon_play_2x);
				state = "pause";
				break;
			}
			super.handleMessage(msg);
		}

	};

	// 监听事件
	private void setListener() {
		audio_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a URL, an empty state starts playback, play or playing pauses, pause or
				// stop resumes, and any other word shows a toast asking for an audio to be chosen.
				if (!TextUtils.isEmpty(audioUrl)) {
					if (TextUtils.isEmpty(state)) {
						handler.sendEmptyMessage(STATE_PLAY);
					} else if ("play".equals(state) || "playing".equals(state)) {
						handler.sendEmptyMessage(STATE_PAUSE);
					} else if ("pause".equals(state) || "stop".equals(state)) {
						handler.sendEmptyMessage(STATE_PLAYING);
					} else {
						CustomToast.showToast(context, "请选择要播放的音频", 100);
					}
				} else {
					CustomToast.showToast(context, "播放地址不存在", 100);
				}
			}

		});

		audio_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Dragging sends nothing, since the other two callbacks are empty; only the final
				// position is broadcast, on the same 0–100 scale the progress receiver writes.
				audio_seekbar.setProgress(seekBar.getProgress());
				Intent intent = new Intent(context.getPackageName() + ".seekBar");
				intent.putExtra("seekBarPosition", seekBar.getProgress());
				context.sendBroadcast(intent);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
	}

	private class TelephoneBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A phone event only marks the view paused and sends nothing to the service, so the
			// next click sends PLAYING.
			audio_btn.setImageResource(R.drawable.player_icon_play_2x);
			state = "pause";
		}
	}

	private class MediaStateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's word replaces state as is; only pause, playing and stop change the
			// icon.
			state = intent.getStringExtra("state");
			if (state.equals("pause")) {
				audio_btn.setImageResource(R.drawable.player_icon_play_2x);
			}
			if (state.equals("playing")) {
				audio_btn.setImageResource(R.drawable.player_icon_pause_2x);
			}
			if (state.equals("stop")) {
				audio_btn.setImageResource(R.drawable.player_icon_play_2x);
			}
		}
	}

	private class MyProgressBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The seek bar is driven as a percentage: position 30000 of total 120000 gives
			// 30000*100/120000 = 25.
			long position = intent.getLongExtra("position", 0);
			long total = intent.getLongExtra("total", 0);
			// A zero or missing total skips the seek bar, which avoids dividing by zero, but the
			// time label and listener still get the position.
			if (total > 0) {
				int progress = (int) (position * 100 / total);
				audio_seekbar.setProgress(progress);
				audio_seekbar.invalidate();
			}
			if (showPlayTime) {
				audio_start_text.setText(transPosition(position));
			}

			if (listener != null) {
				listener.onProgressChangedListener(position);
			}
		}
	}

	private class CompleteBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing state makes the next click take the fresh-start path that resends the URL.
			state = "";
			audio_btn.setImageResource(R.drawable.player_icon_play_2x);
			audio_seekbar.setProgress(0);
			if (showPlayTime) {
				audio_start_text.setText("0:00");
			}

			if (listener != null) {
				listener.onCompleteListener();
			}
		}
	}

	/**
	 * 设置播放时间显示
	 * 
	 * @param duration
	 *            音频总时长
	 */
	public void showPlayTime(String duration) {
		// Turns on time updates from the receivers; the duration is shown as given, and an empty
		// one keeps the current end text.
		showPlayTime = true;
		audio_start_text.setVisibility(View.VISIBLE);
		audio_end_text.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(duration)) {
			audio_end_text.setText(duration);
		}
	}

	/**
	 * 设置播放显示文字颜色
	 * 
	 * @param color
	 */
	public void setTimeTextColor(int color) {
		audio_start_text.setTextColor(color);
		audio_end_text.setTextColor(color);
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param color
	 */
	public void setAudioLayoutBg(int color) {
		setBackgroundColor(color);
	}

	/**
	 * Treats position as milliseconds: 65000 gives 0 minutes 65 seconds, so "1:05"; 9000 gives
	 * "0:09"; 3725000 reaches the hour branch as 1 hour, 62%60 = 2 minutes and 5 seconds, giving
	 * "1:2:5".
	 */
	private String transPosition(long position) {
		String pos = "";
		long time = position / 1000;
		long minutes = time / 60;
		if (time < 60) {
			pos = time < 10 ? "0:0" + time : "0:" + time;
		} else {
			if (minutes >= 1 && minutes < 60) {
				pos = time % 60 < 10 ? minutes + ":0" + time % 60 : minutes
						+ ":" + time % 60;
			} else {
				long hour = minutes / 60;
				pos = hour + ":" + (minutes % 60) + ":" + (time % 60);

			}
		}
		return pos;
	}

	/**
	 * Each receiver listens on one action: .progress, .telephone, .media.state and .complete after
	 * the package name.
	 */
	public void registerReceiver() {
		progressReceiver = new MyProgressBroadCastReceiver();
		IntentFilter filter = new IntentFilter(context.getPackageName()
				+ ".progress");
		context.registerReceiver(progressReceiver, filter);
		telReceiver = new TelephoneBroadcastReceiver();
		IntentFilter filter1 = new IntentFilter(context.getPackageName()
				+ ".telephone");
		context.registerReceiver(telReceiver, filter1);
		stateReceiver = new MediaStateBroadcastReceiver();
		IntentFilter filter2 = new IntentFilter(context.getPackageName()
				+ ".media.state");
		context.registerReceiver(stateReceiver, filter2);

		completeReceiver = new CompleteBroadCastReceiver();
		IntentFilter filter3 = new IntentFilter(context.getPackageName()
				+ ".complete");
		context.registerReceiver(completeReceiver, filter3);
	}

	/**
	 * Receivers that were never created are skipped; with needPlayBack false the service stops,
	 * otherwise it keeps running and a traffic warning appears while AudioService.playing is set.
	 */
	public void unregisterReceiver(boolean needPlayBack) {
		if (progressReceiver != null) {
			context.unregisterReceiver(progressReceiver);
		}
		if (telReceiver != null) {
			context.unregisterReceiver(telReceiver);
		}
		if (stateReceiver != null) {
			context.unregisterReceiver(stateReceiver);
		}
		if (completeReceiver != null) {
			context.unregisterReceiver(completeReceiver);
		}
		if (!needPlayBack) {
			context.stopService(new Intent(context, AudioService.class));
		} else {
			if (AudioService.playing) {
				CustomToast.showToast(context, "后台播放中，请注意流量!", 100);
			}
		}
	}

	public void onResume() {
	}

	public void setAudioLayoutListener(AudioLayoutListener listener) {
		this.listener = listener;
	}

	/**
	 * Called from the receivers: progress with the raw position on each progress broadcast,
	 * completion once per complete broadcast.
	 */
	public interface AudioLayoutListener {
		public void onProgressChangedListener(long position);

		public void onCompleteListener();
	}
}
