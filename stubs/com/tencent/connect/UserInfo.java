// Stand-in for the Tencent QQ SDK user info: answers through the error callback.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	/** There is never a signed-in QQ user here: answers through onError. */
	public void getUserInfo(IUiListener listener) {
		Tencent.answerUnavailable(listener, "QQ user info");
	}
}
