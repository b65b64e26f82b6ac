/*
 * Writes to the Android log only when Variable.IS_DEBUG is true, prefixing each message with the
 * file, method and line of the nearest caller frame. The short methods pick a level and the
 * default tag, and log(tag, msg) uses WARN.
 */
package com.zenbefen.android.factory.util;

import android.util.Log;

import com.zenbefen.android.main.common.Variable;

public class LogUtil {

	private static final String TAG = Variable.DEFAULT_LOG_TAG;

	public static void log(String tag, String msg, int level) {
		if (Variable.IS_DEBUG) {
			String msgs = msg, tags = tag;
			Exception e = new Exception();
			StackTraceElement[] els = e.getStackTrace();
			String s = Variable.GENERAL_PACKAGE_NAME;
			// Frames run from innermost outward; the first one in GENERAL_PACKAGE_NAME that is not
			// LogUtil is taken as the caller, giving for example "Main.java->onCreate:42 " before
			// the message.
			for (int i = 0, l = els.length; i < l; ++i) {
				if (els[i].getClassName().startsWith(Variable.GENERAL_PACKAGE_NAME)
						&& !els[i].getClassName().equals(LogUtil.class.getName())) {
					String logDetails = els[i].getFileName() + "->"
							+ els[i].getMethodName() + ":"
							+ els[i].getLineNumber() + " ";
					msgs = logDetails + msgs;
					// An empty tag is replaced by the caller's file name up to the first dot, so
					// Main.java becomes Main.
					if ("".equals(tags)) {
						tags = els[i].getFileName().substring(0,
								els[i].getFileName().indexOf("."));
					}
					break;
				}
			}
			switch (level) {
			case Log.DEBUG:
				Log.d(tags, "" + msgs);
				break;
			case Log.INFO:
				Log.i(tags, "" + msgs);
				break;
			case Log.WARN:
				Log.w(tags, "" + msgs);
				break;
			case Log.ERROR:
				Log.e(tags, "" + msgs);
				break;
			default:
				Log.d(tag, "" + msgs);
			}
		}
	}

	public static void log(String tag, String msg) {
		log(tag, "" + msg, Log.WARN);
	}

	public static void log(String msg) {
		log(TAG, "" + msg);
	}
	
	public static void i(String msg) {
		log(TAG, "" + msg, Log.INFO);
	}
	
	public static void e(String msg) {
		log(TAG, "" + msg, Log.ERROR);
	}
	
	public static void d(String msg) {
		log(TAG, "" + msg, Log.DEBUG);
	}
}
