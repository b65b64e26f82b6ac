// Stand-in for the Sina Weibo SDK sign-in: never signs in, answers through the error callback.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

/** Sign-in is not available here: authorize always answers through onWeiboException. */
public class WeiboAuth {
	static final String UNAVAILABLE = "Weibo sign-in is not available";
	static final Handler MAIN = new Handler(Looper.getMainLooper());

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void authorize(final WeiboAuthListener listener, int type) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException(UNAVAILABLE));
			}
		});
	}
}
