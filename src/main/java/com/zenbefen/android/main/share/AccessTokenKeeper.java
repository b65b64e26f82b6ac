package com.zenbefen.android.main.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo token in the "sina_weibo" preferences, under the keys ShareSinaWeibo reads
 * (token, expirestime, uid).
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "sina_weibo";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("token", token.getToken());
		editor.putString("expirestime", token.getExpiresTime() + "");
		editor.putString("uid", token.getUid());
		editor.commit();
	}

	/**
	 * Forgets the token and the user data kept with it.
	 */
	public static void clear(Context context) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
