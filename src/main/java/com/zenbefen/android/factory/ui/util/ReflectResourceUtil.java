package com.zenbefen.android.factory.ui.util;

import android.content.Context;

/**
 * Resource ids looked up by name (0 when there is none), for ThemeUtil's fallbacks to the
 * app's own resources.
 */
public class ReflectResourceUtil {

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getColorId(Context context, String name) {
		return getId(context, name, "color");
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
