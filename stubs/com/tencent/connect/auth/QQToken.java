// Stand-in for the Tencent QQ SDK token: an app id and no session.
package com.tencent.connect.auth;

public class QQToken {
	private final String mAppId;

	QQToken(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}
}
