// Stand-in for the Tencent QQ SDK auth: never holds a session.
package com.tencent.connect.auth;

import android.content.Context;

/** Never holds a session: sign-in through QQ is not available here. */
public class QQAuth {
	private final QQToken mToken;

	private QQAuth(String appId) {
		mToken = new QQToken(appId);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public boolean isSessionValid() {
		return false;
	}

	public void logout(Context context) {
	}
}
