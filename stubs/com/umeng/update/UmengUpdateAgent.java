// Stand-in for the Umeng update SDK: no update is ever found.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** There is no update server: every check answers "no update" (status 1) to the listener. */
public class UmengUpdateAgent {
	public static final int STATUS_NO_UPDATE = 1;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static UmengUpdateListener sListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = sListener;
		if (listener != null) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			});
		}
	}
}
