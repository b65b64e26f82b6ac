// Stand-in for the Tencent QQ SDK share: answers through the error callback.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQShare {
	public QQShare(Context context, QQToken token) {
	}

	/** Sharing to QQ is not available here: answers through onError. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Tencent.answerUnavailable(listener, "QQ sharing");
	}
}
