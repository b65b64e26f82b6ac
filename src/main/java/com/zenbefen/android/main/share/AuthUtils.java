package com.zenbefen.android.main.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenbefen.android.main.setting.UserInfo;
import com.zenbefen.android.main.util.ConvertUtils;

/**
 * Entry to sharing and to the user signed in through a share platform.
 */
public class AuthUtils {

	/**
	 * Opens the share screen for a content item.
	 */
	public void share(Context context, String title, String content, String content_url, String pic_url, String pic_path) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("content_url", content_url);
		intent.putExtra("pic_url", pic_url);
		intent.putExtra("pic_path", pic_path);
		context.startActivity(intent);
	}

	/**
	 * The Sina Weibo user whose unexpired token and user data ShareSinaWeibo kept, or null.
	 */
	public UserInfo getLoginUserInfo(Context context) {
		SharedPreferences pres = context.getSharedPreferences("sina_weibo", Context.MODE_PRIVATE);
		String data = pres.getString("data", "");
		String token = pres.getString("token", "");
		long expires = ConvertUtils.toLong(pres.getString("expirestime", "0"));
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(token) || expires <= System.currentTimeMillis()) {
			return null;
		}
		return new UserInfo(data, "sina_weibo");
	}
}
