/*
 * Turns a push broadcast into a system notification. The JSON in the com.avos.avoscloud.Data extra
 * supplies title, alert, module_id and id. Tapping the notification opens JumpActivity with
 * module_id and id as extras, and each is added only when present and non-empty.
 */
package com.zenbefen.android.main.avos;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.LogUtil;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.util.Util;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.log.d("intent = " + intent.getExtras());
		try{
		JSONObject json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
		LogUtil.log.d("push json = " + json);

		// The title defaults to the app name string and is replaced only by a non-empty title from
		// the JSON.
		String title = AVOSCloud.applicationContext.getResources().getString(R.string.appname);
		if (json.has("title") && !Util.isEmpty(json.getString("title")))
			title = json.getString("title");
		// The message stays empty when alert is missing or empty, and it fills both the content
		// text and the ticker.
		String message = "";
		if (json.has("alert") && !Util.isEmpty(json.getString("alert")))
			message = json.getString("alert");
		Intent resultIntent = new Intent(AVOSCloud.applicationContext,
				JumpActivity.class);
		if (json.has("module_id")&& !Util.isEmpty(json.getString("module_id")))
			resultIntent.putExtra("module_id", json.getString("module_id"));
		if (json.has("id") && !Util.isEmpty(json.getString("id")))
			resultIntent.putExtra("id", json.getString("id"));
		// Request code 0 with FLAG_UPDATE_CURRENT makes each push reuse one PendingIntent, so a
		// newer push overwrites the extras of the earlier one.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				AVOSCloud.applicationContext, 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				AVOSCloud.applicationContext)
				.setSmallIcon(io.vov.vitamio.R.drawable.ic_launcher)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentTitle(title).setContentText(message).setTicker(message).setAutoCancel(true);
		builder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) AVOSCloud.applicationContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 110 means each push replaces the notification already shown rather than
		// adding another.
		mNotificationManager.notify(110, builder.getNotification());
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log.d("e = " + e);
		}
	}
}
