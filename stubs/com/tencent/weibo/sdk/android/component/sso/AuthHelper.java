// Stand-in for the Tencent Weibo SDK sign-in: answers through the failure callback.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Sign-in is not available here: auth answers the registered listener through onAuthFail. */
public class AuthHelper {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static OnAuthListener sListener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
		sListener = listener;
	}

	public static void unregister(Context context) {
		sListener = null;
	}

	public static boolean auth(Context context, String url) {
		final OnAuthListener listener = sListener;
		if (listener != null) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					listener.onAuthFail(-1, "Tencent Weibo sign-in is not available");
				}
			});
		}
		return false;
	}
}
