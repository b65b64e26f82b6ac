// Stand-in for the Tencent QQ SDK entry: sign-in and sharing answer through the error callback.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** QQ sign-in and Qzone sharing are not available here: both answer through onError. */
public class Tencent {
	static final Handler MAIN = new Handler(Looper.getMainLooper());

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Posts onError to the listener on the main thread. */
	public static void answerUnavailable(final IUiListener listener, final String what) {
		if (listener == null) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(-1, what + " is not available", null));
			}
		});
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		answerUnavailable(listener, "QQ sign-in");
		return -1;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answerUnavailable(listener, "Qzone sharing");
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
