// Stand-in for the Sina Weibo SDK access token: holds and parses a token; no sign-in behind it.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** An access token with its user id and expiry time (milliseconds since 1970). */
public class Oauth2AccessToken {
	private String mUid = "";
	private String mToken = "";
	private long mExpiresTime;

	public Oauth2AccessToken() {
	}

	/** expiresIn is the lifetime in seconds from now. */
	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		setExpiresIn(expiresIn);
	}

	private void setExpiresIn(String expiresIn) {
		if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
			try {
				mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			} catch (NumberFormatException e) {
				mExpiresTime = 0;
			}
		}
	}

	/** Reads "access_token", "expires_in" and "uid" from the bundle. */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken(bundle.getString("access_token"), bundle.getString("expires_in"));
		token.setUid(bundle.getString("uid"));
		return token;
	}

	/** Reads "access_token", "expires_in" and "uid" from a JSON object text. */
	public static Oauth2AccessToken parseAccessToken(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			Oauth2AccessToken token = new Oauth2AccessToken(obj.optString("access_token"), obj.optString("expires_in"));
			token.setUid(obj.optString("uid"));
			return token;
		} catch (JSONException e) {
			return null;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && mExpiresTime != 0 && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
