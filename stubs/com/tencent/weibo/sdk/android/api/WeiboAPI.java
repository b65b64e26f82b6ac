// Stand-in for the Tencent Weibo SDK posting: answers every post as failed.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/** Posting is not available here: authorization counts as expired and posts answer as failed. */
public class WeiboAPI {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public WeiboAPI(AccountModel account) {
	}

	/**
	 * Always true, whatever is stored, whereas the real SDK compares the saved authorization time
	 * and lifetime with the clock.
	 */
	public boolean isAuthorizeExpired(Context context) {
		return true;
	}

	private static void fail(final HttpCallback callback) {
		if (callback == null) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(new ModelResult(false, false, "Tencent Weibo sharing is not available"));
			}
		});
	}

	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> targetClass, int resultType) {
		fail(callback);
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class<?> targetClass, int resultType) {
		fail(callback);
	}
}
