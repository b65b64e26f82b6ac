// Stand-in for the Baidu map SDK initializer: keeps the application context, loads no native map engine.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context sContext;

	/** Keeps the application context; map icons made from resources are loaded through it. */
	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
