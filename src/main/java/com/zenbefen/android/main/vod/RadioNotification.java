/*
 * Posts and removes an ongoing status-bar notification for radio playback. show rebuilds the whole
 * notification on each call. It takes the title and description from the stored "play_program" and
 * "play_name" preferences, wires the play, pause and stop buttons to BroadcastService intents, and
 * posts it under a fixed id, so each call replaces the previous notification. remove cancels that
 * same id.
 */
package com.zenbefen.android.main.vod;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.service.BroadcastService;

public class RadioNotification {
	
	private NotificationManager mNotificationManager;
	/**
	 * notification的RemoteViews
	 */
	private RemoteViews mRemoteView;
	/**
	 * notification
	 */
	private Notification mNotification;
	/**
	 * Preferences are read on every show call, so the notification reflects the latest stored
	 * program, name and id.
	 */
	private SharedPreferenceService mSharedPreferenceService;
	/**
	 * notification的ID
	 */
	private static final int NOTIFICATION_ID = 1;

	/**
	 * 播放广播的Notifaication
	 * @param context
	 */
	public RadioNotification(Context context) {
		mSharedPreferenceService = SharedPreferenceService.getInstance(context);
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	
	/**
	 * 
	 * 创建notifaication
	 * @param context
	 * @param paramsInt 0 是播放 1是停止
	 */
	public void show(Context context, int paramsInt) {
		// Below API level 11 nothing is posted at all.
		if (Build.VERSION.SDK_INT < 11) {
			return;
		}
		mRemoteView = new RemoteViews(context.getPackageName(), R.layout.radio_notification_layout);
		Log.d("wuxi", "paramsInt = "+paramsInt);
		// An empty value leaves the layout's default text in place.
		if (!TextUtils.isEmpty(mSharedPreferenceService.get("play_program", ""))) {
			mRemoteView.setTextViewText(R.id.notify_title, mSharedPreferenceService.get("play_program", ""));
		}
		if(!TextUtils.isEmpty(mSharedPreferenceService.get("play_name", ""))){
			mRemoteView.setTextViewText(R.id.notify_desc, mSharedPreferenceService.get("play_name", ""));
		}
		
		
		// paramsInt 0 shows the pause button, which sends "pause"; 1 shows the play button, which
		// sends "playing". Any other value changes neither button's visibility nor its click
		// intent.
		if (paramsInt == 0) {
			Intent playIntent = new Intent(context, BroadcastService.class); 
			playIntent.putExtra("play", "pause"); 
			// The service intents use different request codes (1, 0 and 2). FLAG_UPDATE_CURRENT
			// then refreshes only the extras of the intent with the same code instead of
			// overwriting the other buttons' extras.
			PendingIntent playPendingIntent = PendingIntent.getService(context, 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
			
			mRemoteView.setViewVisibility(R.id.notify_play, View.GONE);
			mRemoteView.setViewVisibility(R.id.notify_pause, View.VISIBLE);
			mRemoteView.setOnClickPendingIntent(R.id.notify_pause, playPendingIntent);
		}
		
		if (paramsInt == 1) {
			Intent playIntent = new Intent(context, BroadcastService.class); 
			playIntent.putExtra("play", "playing"); 
			PendingIntent playPendingIntent = PendingIntent.getService(context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
			
			mRemoteView.setViewVisibility(R.id.notify_play, View.VISIBLE);
			mRemoteView.setViewVisibility(R.id.notify_pause, View.GONE);
			mRemoteView.setOnClickPendingIntent(R.id.notify_play, playPendingIntent);
		}
		
		Intent nextIntent = new Intent(context, BroadcastService.class); 
		nextIntent.putExtra("play", "stop"); 
		PendingIntent nextPendingIntent = PendingIntent.getService(context, 2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
		mRemoteView.setOnClickPendingIntent(R.id.notify_cancel, nextPendingIntent);
		
		
		    //新建立一个Notification对象，并设置显示在状态栏的图标及提示信息
		mNotification = new Notification();
		mNotification.icon = io.vov.vitamio.R.drawable.ic_launcher;
		// Ongoing and no-clear mean the user cannot swipe the notification away; only remove takes
		// it down.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		mNotification.contentView = mRemoteView;
		   
	    //创建一个intent
		Intent intent = new Intent(context, VodBCDetailActivity.class);
		// Tapping the notification body opens VodBCDetailActivity with the stored "vod_play_id"
		// value, or "" if none is stored.
		intent.putExtra("id", mSharedPreferenceService.get("vod_play_id", ""));
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}
	
	public void remove() {
		// This uses the same NOTIFICATION_ID as show, so it removes whichever notification show
		// last posted.
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

}
