// Stand-in for the AVOS Cloud SDK entry: keeps the application context, connects nowhere.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
	public static Context applicationContext;

	/** Keeps the application context; there is no cloud service behind it. */
	public static void initialize(Context context, String applicationId, String clientKey) {
		applicationContext = context.getApplicationContext();
	}
}
