package com.zenbefen.android.main.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions of the app: logs them, writes them to Variable.LOG_PATH when
 * Variable.CRASH_2_FILE is set, then hands them to the system's default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		String trace = writer.toString();
		Log.e(Variable.DEFAULT_LOG_TAG, trace);
		if (Variable.CRASH_2_FILE) {
			saveToFile(trace);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveToFile(String trace) {
		try {
			File dir = new File(Variable.LOG_PATH);
			if (Variable.LOG_PATH == null || Variable.LOG_PATH.length() == 0) {
				dir = new File(mContext.getCacheDir(), "log");
			}
			dir.mkdirs();
			String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
			FileWriter out = new FileWriter(new File(dir, name));
			out.write(trace);
			out.close();
		} catch (Exception e) {
			Log.e(Variable.DEFAULT_LOG_TAG, "crash log not written: " + e);
		}
	}
}
