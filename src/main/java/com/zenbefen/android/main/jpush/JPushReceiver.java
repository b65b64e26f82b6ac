/*
 * Handles broadcasts from the JPush push SDK. Every action is logged, and only a tapped
 * notification leads to further work. When a notification is opened, its extra string is read and
 * the app's host properties and module list are loaded if they are still empty. The extra then
 * decides the screen: a web view for a "web" URL, the welcome or main screen for a bare module id,
 * or a detail page for a module id with content.
 */
package com.zenbefen.android.main.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.SystemPropertyUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.welcome.WelcomeActivity;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "Wuxi_jpush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Extras are dumped for every action before dispatch.
		Util.logt(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Util.logt(TAG, "接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Util.logt(TAG, "接收UnRegistration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Util.logt(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Util.logt(TAG, "接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Util.logt(TAG, "接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Util.logt(TAG, "用户点击打开了通知");
			// Routing errors are caught and printed here, so a malformed extra or a failed start
			// does not escape onReceive.
			try {
				jPushNotitication(context, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Util.logt(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else {
			Util.logt(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Routes a tapped notification from its "cn.jpush.android.EXTRA" string. isClose records that
	 * the module list was still null on entry; in that case a bare module id opens WelcomeActivity
	 * instead of the main activity. If ConfigureUtils.init throws, isInit stays false and nothing
	 * is started.
	 */
	private static void jPushNotitication(Context c, Bundle bundle) {
		String module_id = null;
		String content = null;
		String value = bundle.getString("cn.jpush.android.EXTRA");
		if (TextUtils.isEmpty(Constants.API_HOST)) {
			SystemPropertyUtil.initSystemProperties(c, null);
		}
		boolean isClose = false;
		boolean isInit = true;
		if (ConfigureUtils.module_list == null) {
			isClose = true;
			try {
				ConfigureUtils.init();
			} catch (Exception e) {
				e.printStackTrace();
				isInit = false;
			}
		}
		if (isInit) {
			// The substring match on "web" only picks a candidate. If the JSON parse or the "web"
			// lookup fails, the empty catch falls through to the module-id parsing below.
			if (value != null && value.contains("web")) {
				try {
					String www = new JSONObject(value).getString("web");
					Intent it = new Intent(c.getPackageName() + ".webview");
					it.putExtra("url", www);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					c.startActivity(it);
					// Returning here keeps the module routing below from starting a second
					// activity.
					return;
				} catch (Exception e) {
				}
			}
			if (!TextUtils.isEmpty(value)) {
				// Strips braces and quotes and splits on colons. For example {"12":"abc"} becomes
				// 12:abc, giving module_id 12 and content abc. A value with no colon gives only
				// module_id. Three or more parts, such as a URL containing a colon, leave both
				// null, so the main activity opens.
				String[] notifyValues = value.replace("{", "").replace("}", "").replace("\"", "").split(":");
				if (notifyValues != null && notifyValues.length == 2) {
					module_id = notifyValues[0];
					content = notifyValues[1];
				} else if (notifyValues != null && notifyValues.length == 1) {
					module_id = notifyValues[0];
				}
			}
			// The literal text null is treated like a missing id.
			if (!TextUtils.isEmpty(module_id) && !module_id.equalsIgnoreCase("null")) {
				if (TextUtils.isEmpty(content)) {
					Intent it = new Intent();
					if (isClose) {
						it.setClass(c, WelcomeActivity.class);
					} else {
						it.setClass(c, ConfigureUtils.getMainActivity());
					}
					it.putExtra("module_id", module_id);
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
					// receiver context, not from an activity.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					c.startActivity(it);
				} else {
					// The content is joined to the module id with # into the single detail
					// argument, e.g. 12#abc.
					ConfigureUtils.gotoDetail(c, null, null, null, module_id + "#" + content);
				}
			} else {
				Intent it = new Intent(c, ConfigureUtils.getMainActivity());
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				c.startActivity(it);
			}
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt; every other key
			// is read with getString.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\n" + key + ":" + bundle.getInt(key));
			} else {
				sb.append("\n" + key + ":" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
