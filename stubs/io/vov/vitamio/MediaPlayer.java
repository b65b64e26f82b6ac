// Stand-in for the Vitamio media player: prepares, reports duration and position, plays nothing.
package io.vov.vitamio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays nothing. Preparing reads the source's duration where Android's metadata reader can
 * (0 for live streams or unreadable sources) and then reports onPrepared on the main thread. While
 * started, the position follows the clock; at the end of a known duration it reports
 * onCompletion.
 */
public class MediaPlayer {
	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public static final int MEDIA_ERROR_UNKNOWN = 1;

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private String mPath;
	private long mDuration;
	private long mPosition;
	private long mStartedAt = -1;
	private boolean mPrepared;
	private boolean mReleased;
	private OnPreparedListener mPreparedListener;
	private OnCompletionListener mCompletionListener;
	private OnErrorListener mErrorListener;
	private final Runnable mCompletion = new Runnable() {
		@Override
		public void run() {
			if (isPlaying() && getCurrentPosition() >= mDuration) {
				mPosition = mDuration;
				mStartedAt = -1;
				if (mCompletionListener != null) {
					mCompletionListener.onCompletion(MediaPlayer.this);
				}
			}
		}
	};

	public MediaPlayer(Context context) {
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mErrorListener = listener;
	}

	public void setDataSource(String path) throws IOException {
		mPath = path;
	}

	/** Reads the duration now, on the calling thread, and reports onPrepared on the main thread. */
	public void prepare() throws IOException {
		// An unreadable or unreachable source is not an error here: readDuration gives 0 and the
		// player still prepares, whereas a real player's prepare throws IOException.
		mDuration = readDuration(mPath);
		prepared();
	}

	/** Reads the duration on a background thread, then reports onPrepared on the main thread. */
	public void prepareAsync() {
		final String path = mPath;
		new Thread("MediaPlayer-prepare") {
			@Override
			public void run() {
				final long duration = readDuration(path);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (!mReleased && path != null && path.equals(mPath)) {
							mDuration = duration;
							prepared();
						}
					}
				});
			}
		}.start();
	}

	private void prepared() {
		if (mPath == null) {
			if (mErrorListener != null) {
				mErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
			}
			return;
		}
		mPrepared = true;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!mReleased && mPreparedListener != null) {
					mPreparedListener.onPrepared(MediaPlayer.this);
				}
			}
		});
	}

	static long readDuration(String path) {
		if (path == null) {
			return 0;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				retriever.setDataSource(path, new HashMap<String, String>());
			} else {
				retriever.setDataSource(path.startsWith("file://") ? path.substring(7) : path);
			}
			String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return d == null ? 0 : Long.parseLong(d);
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// Nothing more to free.
			}
		}
	}

	public void start() {
		if (mPrepared && mStartedAt < 0) {
			mStartedAt = SystemClock.elapsedRealtime();
			scheduleCompletion();
		}
	}

	public void pause() {
		if (mStartedAt >= 0) {
			mPosition = getCurrentPosition();
			mStartedAt = -1;
			MAIN.removeCallbacks(mCompletion);
		}
	}

	public boolean isPlaying() {
		return mStartedAt >= 0;
	}

	/**
	 * Takes effect at once and seeks no media, unlike a real player, which seeks asynchronously;
	 * while playing, the clock restarts from the new position.
	 */
	public void seekTo(long msec) {
		boolean playing = isPlaying();
		mPosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
		if (playing) {
			mStartedAt = SystemClock.elapsedRealtime();
			scheduleCompletion();
		}
	}

	private void scheduleCompletion() {
		MAIN.removeCallbacks(mCompletion);
		if (mDuration > 0) {
			MAIN.postDelayed(mCompletion, Math.max(0, mDuration - mPosition));
		}
	}

	public long getCurrentPosition() {
		long pos = mPosition;
		if (mStartedAt >= 0) {
			pos += SystemClock.elapsedRealtime() - mStartedAt;
		}
		return mDuration > 0 ? Math.min(pos, mDuration) : pos;
	}

	public long getDuration() {
		return mDuration;
	}

	public void stop() {
		pause();
		mPosition = 0;
		mPrepared = false;
	}

	public void reset() {
		stop();
		mPath = null;
		mDuration = 0;
	}

	public void release() {
		reset();
		mReleased = true;
	}

	/**
	 * Frees nothing because there is no display surface, unlike Vitamio, which releases the
	 * surface the player draws on.
	 */
	public void releaseDisplay() {
	}
}
