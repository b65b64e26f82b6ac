package com.lib.util;

import android.util.Log;

/**
 * Debug logger over android.util.Log. The message may hold %0, %1, ... which are replaced by the
 * arguments in that order; log() with no arguments writes the calling class and method.
 */
public class MLog {
	public static final String TAG = "MLog";

	public static void log() {
		StackTraceElement e = new Throwable().getStackTrace()[1];
		Log.d(TAG, e.getClassName() + "." + e.getMethodName() + "(" + e.getLineNumber() + ")");
	}

	public static void log(String msg, Object... args) {
		String text = String.valueOf(msg);
		if (args != null) {
			// Higher indexes first, so %1 is not taken as the start of %10.
			for (int i = args.length - 1; i >= 0; i--) {
				text = text.replace("%" + i, String.valueOf(args[i]));
			}
		}
		Log.d(TAG, text);
	}
}
