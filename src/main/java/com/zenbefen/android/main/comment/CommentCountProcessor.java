/*
 * Asks the comment service for the number of comments on a piece of content and posts the count to
 * a caller's Handler. The two short overloads only build a parameter map, either by comment id or
 * by content, module and app ids, and hand it to the third. That one adds the count action, looks
 * up the comment URL from module configuration and issues a GET.
 */
package com.zenbefen.android.main.comment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentCountProcessor {
	public static final String TAG = "CommentCountProcessor";

	public void getCommentCount(Context mContext, String cmid,Handler mHandler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cmid", cmid);
		getCommentCount(mContext, map, mHandler);
	}

	public void getCommentCount(Context mContext, 
			String cid,
			String mod_uniqueid, 
			String app_uniqueid,
			Handler mHandler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", cid);
		map.put("mod_uniqueid", mod_uniqueid);
		map.put("app_uniqueid", app_uniqueid);

		getCommentCount(mContext, map,mHandler);
	}

	public void getCommentCount(final Context mContext, Map<String, String> map,final Handler mHandler) {
		// Adds to the caller's map, so a map passed in directly is changed.
		map.put("a", "count");
		String url = ConfigureUtils.getModuleDataUrl("comment","comment_url", "");
		// When offline, only a log line is written and the handler gets no message.
		if (!Util.isConnected()) {
			Util.log("NETWORK IS ERROR");
		} else {
			FinalHttp fh = Util.getFinalHttp();
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String t, String url) {
					super.onSuccess(t, url);
					if (!TextUtils.isEmpty(t)) {
						try {
							JSONObject jsonObject = new JSONObject(t);
							int count = jsonObject.getInt("total");
							// The message uses what 2000 and puts the count in arg1, arg2 and obj;
							// an empty body, a body without total, or a failed request sends no
							// message.
							mHandler.obtainMessage(2000, count, count,
									count).sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
					super.onFailure(t, strMsg, url);
				}

			};
			
			fh.get(url, new AjaxParams(map), callBack);
		}
	}
}
