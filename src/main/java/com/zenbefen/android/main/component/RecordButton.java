package com.zenbefen.android.main.component;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * Hold-to-talk button: recording to the save path (AMR) runs while the button is held down.
 * Releasing it after at least MIN_RECORD_TIME ms hands the file to the listener; a shorter
 * recording, or one dragged off the button, is thrown away.
 */
public class RecordButton extends Button {
	private static final int MIN_RECORD_TIME = 1000;

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath);
	}

	private String mFileName;
	private OnFinishedRecordListener mFinishedListener;
	private MediaRecorder mRecorder;
	private long mStartTime;
	private CharSequence mIdleText;

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String path) {
		mFileName = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		mFinishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
			boolean inside = event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0
					&& event.getY() <= getHeight();
			finishRecording(inside);
			break;
		case MotionEvent.ACTION_CANCEL:
			finishRecording(false);
			break;
		}
		super.onTouchEvent(event);
		return true;
	}

	private void startRecording() {
		if (mFileName == null) {
			return;
		}
		mIdleText = getText();
		setText("松开结束录音");
		mStartTime = System.currentTimeMillis();
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFileName);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
		}
	}

	private void finishRecording(boolean keep) {
		if (mIdleText == null) {
			return;
		}
		setText(mIdleText);
		mIdleText = null;
		boolean recorded = mRecorder != null;
		releaseRecorder();
		long time = System.currentTimeMillis() - mStartTime;
		if (recorded && keep && time >= MIN_RECORD_TIME) {
			if (mFinishedListener != null) {
				mFinishedListener.onFinishedRecord(mFileName);
			}
			return;
		}
		new File(mFileName).delete();
		if (keep) {
			Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
		}
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				// a recording stopped at once has no data
			}
			mRecorder.release();
			mRecorder = null;
		}
	}
}
