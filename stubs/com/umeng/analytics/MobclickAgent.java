// Stand-in for the Umeng analytics SDK: every call does nothing.
package com.umeng.analytics;

import android.content.Context;

/** Collects nothing and sends nothing. */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
