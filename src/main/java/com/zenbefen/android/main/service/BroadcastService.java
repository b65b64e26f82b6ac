/*
 * Plays an audio stream from a url in the background with a Vitamio MediaPlayer. Each start intent
 * carries a "play" extra that chooses play, pause, resume ("playing") or stop. One player field is
 * shared by the command handler, the prepared, error and completion listeners, a seek broadcast
 * receiver, a phone-state listener and a background thread. That thread broadcasts position and
 * duration every 200 ms and copies the playing state into a static flag. onCreate must run first,
 * because it sets up Vitamio, the notification, preferences, the receiver and the phone listener
 * that later calls use; on destroy the player is released and the shared playback preferences are
 * reset.
 */
package com.zenbefen.android.main.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.vod.RadioNotification;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.IOException;

public class BroadcastService extends Service implements Runnable {

	/**
	 * Loop flag for the progress thread; onDestroy sets it false so the thread leaves its loop
	 * after the current tick.
	 */
	public static Boolean isRun = true;
	private MediaPlayer player = null;

	private String play;
	private Context context;
	private String url;

	private SeekBarBroadcastReceiver receiver;
	private RadioNotification mRadioNotification;
	boolean showNotification;
	/**
	 * Written only by the progress thread from isPlaying(), so it can lag the real player state by
	 * about 200 ms, and it keeps its last value while the player is null.
	 */
	public static Boolean playing = false;

	private TelephonyManager mTelephonyManager;
	/**
	 * Call state captured at the end of each start command; the phone listener ignores events that
	 * report this same state.
	 */
	private int mInitialCallState;

	@Override
	public void onCreate() {
		Vitamio.initialize(this);
		mRadioNotification = new RadioNotification(BroadcastService.this);
		mSharedPreferenceService = SharedPreferenceService
				.getInstance(BroadcastService.this);

		receiver = new SeekBarBroadcastReceiver();
		// Seek requests arrive as a broadcast named after the package plus ".seekBar", carrying a
		// percentage from 0 to 100.
		IntentFilter filter = new IntentFilter(getPackageName() + ".seekBar");
		registerReceiver(receiver, filter);

		isRun = true;
		// The thread has to start after isRun is set true, or run() would exit at once when an
		// earlier onDestroy left the static flag false.
		new Thread(this).start();

		context = this;
		// 来电时暂停播放
		mTelephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		isRun = false;
		unregisterReceiver(receiver);
		// Clearing these keys tells screens that read the same preferences that nothing is
		// playing; positions use -1 and zone 0 as their empty values.
		mSharedPreferenceService.put("broadcast_module", "");
		mSharedPreferenceService.put("broadcast_play", "");

		mSharedPreferenceService.put("live_play_zone", 0);
		mSharedPreferenceService.put("live_play_position", -1);
		mSharedPreferenceService.put("live_play_id", "");
		mSharedPreferenceService.put("play_program", "");

		mSharedPreferenceService.put("vod_play_position", -1);
		mSharedPreferenceService.put("vod_play_id", "");

		mRadioNotification.remove();
		stopSelf();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		url = intent.getStringExtra("url");
		play = intent.getStringExtra("play");

		showNotification = intent.getBooleanExtra("showNotification", false);
		// The raw command is stored before it is acted on, so "broadcast_play" holds the last
		// requested action even if playback then fails.
		mSharedPreferenceService.put("broadcast_play", play);

		if (play.equals("play")) {// 播放
			if (player != null) {// 当前有播放节目时，停止当前节目
				player.release();
				player = null;
			}

			try {
				playMusic(url, context);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (play.equals("pause")) {// 暂停
			if (player != null) {
				if (showNotification) {
					// Notification mode 1 is shown on pause, and mode 0 on play or resume.
					mRadioNotification.show(BroadcastService.this, 1);
				}
				player.pause();
			}
		} else if (play.equals("playing")) {
			if (player != null) {
				if (showNotification) {
					mRadioNotification.show(BroadcastService.this, 0);
				}
				player.start();
			} else {
				try {
					playMusic(url, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (play.equals("stop")) {// 停止
			// Listeners of ".media.state" are told before stopSelf, whose onDestroy then releases
			// the player and clears the preferences.
			Intent it = new Intent(getPackageName() + ".media.state");
			it.putExtra("state", "stop");
			sendBroadcast(it);
			stopSelf();
		}

		mInitialCallState = mTelephonyManager.getCallState();
		// 2 is Service.START_NOT_STICKY, so if the process is killed the system does not recreate
		// the service until a new start intent arrives.
		return 2;
	}

	// 播放音乐
	private void playMusic(final String url, final Context context)
			throws Exception {
		// An empty url returns here and leaves any existing player untouched.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (player != null) {
			player.release();
			player = null;
		}
		player = new MediaPlayer(context);
		player.releaseDisplay();
		player.reset();
		try {
			player.setDataSource(url);
			// Preparation is asynchronous: playback starts only in the prepared listener below, so
			// this method returns before any audio plays.
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				player.start();
				if (showNotification) {
					mRadioNotification.show(BroadcastService.this, 0);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// On error the player is rebuilt on the same url and prepared asynchronously, and
				// playback starts once it is prepared.
				if (player != null) {
					player.release();
					player = null;
				}

				player = new MediaPlayer(BroadcastService.this);
				player.reset();
				try {
					player.setDataSource(url);
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer prepared) {
							prepared.start();
						}
					});
					player.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion is only reported as a ".complete" broadcast; the service does not
				// stop or loop by itself.
				Intent intent = new Intent(BroadcastService.this
						.getPackageName() + ".complete");
				sendBroadcast(intent);
			}
		});

	}

	@Override
	public void run() {
		while (isRun) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The field is read once per tick so that a release on another thread, which sets
			// player to null, cannot turn the later calls into null calls; exceptions from a
			// released player are swallowed.
			MediaPlayer current = player;
			if (current != null) {
				try {
					long position = current.getCurrentPosition();
					long total = current.getDuration();
					Intent intent = new Intent(getPackageName() + ".progress");
					intent.putExtra("position", position);
					intent.putExtra("total", total);
					sendBroadcast(intent);
				} catch (Exception e) {
				}
			}
			try {
				if (current != null) {
					if (current.isPlaying()) {
						playing = true;
					} else {
						playing = false;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private class SeekBarBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 0~100
			int seekBarPosition = intent.getIntExtra("seekBarPosition", 0);
			if (player == null) {
				return;
			}
			// The percentage is scaled to the duration: for example, 50 with a duration of 240000
			// ms seeks to 120000. Multiplying before dividing keeps precision, and playback
			// resumes even if it was paused.
			player.seekTo(seekBarPosition * player.getDuration() / 100);
			player.start();
		}
	}

	private SharedPreferenceService mSharedPreferenceService;

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only a change to a non-idle state that differs from the state captured at the last
			// start command pauses playback, for example ringing when the service was started
			// while idle. Going back to idle does not resume playback, and ".telephone" lets
			// listeners update their UI.
			if (state == TelephonyManager.CALL_STATE_IDLE
					|| state == mInitialCallState) {
			} else {
				if (player != null) {
					player.pause();
				}
				Intent intent = new Intent(getPackageName() + ".telephone");
				sendBroadcast(intent);
			}
		}
	};
}
