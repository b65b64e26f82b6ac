// Stand-in for the Vitamio video view: a black view whose player prepares and keeps time, showing nothing.
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

/** A black view over a stand-in MediaPlayer: it prepares and keeps time, showing no picture. */
public class VideoView extends View {
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	public static final int VIDEO_LAYOUT_SCALE = 1;
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	public static final int VIDEO_LAYOUT_ZOOM = 3;

	private final MediaPlayer mPlayer;
	private MediaPlayer.OnPreparedListener mPreparedListener;
	private boolean mStartWhenPrepared;
	private boolean mPrepared;
	private int mLayout = VIDEO_LAYOUT_SCALE;
	private int mQuality;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		mPlayer = new MediaPlayer(context);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (mPreparedListener != null) {
					mPreparedListener.onPrepared(mp);
				}
				if (mStartWhenPrepared) {
					mp.start();
				}
			}
		});
	}

	public void setVideoPath(String path) {
		mPrepared = false;
		mStartWhenPrepared = false;
		mPlayer.reset();
		try {
			mPlayer.setDataSource(path);
		} catch (java.io.IOException e) {
			return;
		}
		mPlayer.prepareAsync();
	}

	public void setVideoURI(Uri uri) {
		setVideoPath(uri == null ? null : uri.toString());
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mPlayer.setOnCompletionListener(listener);
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mPlayer.setOnErrorListener(listener);
	}

	/**
	 * Stores the layout but uses neither it nor aspectRatio, so nothing is resized, unlike
	 * Vitamio, which rescales the video surface.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		mLayout = layout;
	}

	/**
	 * Kept only: the quality never reaches the player, whereas Vitamio passes it on to the player
	 * it opens.
	 */
	public void setVideoQuality(int quality) {
		mQuality = quality;
	}

	public void start() {
		if (mPrepared) {
			mPlayer.start();
		} else {
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		mStartWhenPrepared = false;
		mPlayer.pause();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public void seekTo(long msec) {
		mPlayer.seekTo(msec);
	}

	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	public long getDuration() {
		return mPlayer.getDuration();
	}

	public void stopPlayback() {
		mStartWhenPrepared = false;
		mPrepared = false;
		mPlayer.release();
	}
}
