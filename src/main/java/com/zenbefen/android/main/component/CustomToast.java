package com.zenbefen.android.main.component;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts: showToast shows a short message at once, makeText gives the Toast to show.
 */
public class CustomToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}

	public static void showToast(Context context, String text) {
		makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	// The factory classes (com.zenbefen.android.factory) also pass a toast type and a duration.
	public static void showToast(Context context, String text, int type) {
		showToast(context, text);
	}

	public static void showToast(Context context, int resId, int type) {
		showToast(context, resId);
	}

	public static void showToast(Context context, String text, int type, int duration) {
		showToast(context, text);
	}

	public static void showToast(Context context, int resId, int type, int duration) {
		showToast(context, resId);
	}
}
