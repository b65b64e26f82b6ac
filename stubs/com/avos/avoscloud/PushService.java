// Stand-in for the AVOS Cloud push service: subscriptions are kept, nothing is ever delivered.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/** Keeps the subscribed channel names; there is no push service, so nothing is delivered. */
public class PushService {
	private static final Set<String> sChannels = new HashSet<String>();

	public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		sChannels.add(channel);
	}

	public static synchronized void unsubscribe(Context context, String channel) {
		sChannels.remove(channel);
	}
}
