package com.zenbefen.android.factory.service;

import android.content.Intent;

import com.zenbefen.android.main.service.BroadcastService;

/**
 * The program's audio player (BroadcastService) under the name the factory classes start: they
 * send the command in the "state" extra, which BroadcastService reads as "play"; MODE names what
 * is playing ("vod").
 */
public class AudioService extends BroadcastService {

	public static String MODE;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent.getStringExtra("play") == null) {
			intent.putExtra("play", intent.getStringExtra("state"));
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
