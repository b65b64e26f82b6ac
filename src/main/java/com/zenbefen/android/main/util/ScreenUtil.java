package com.zenbefen.android.main.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zenbefen.android.main.common.Variable;

/**
 * Keeps the screen's size and density in Variable (WIDTH, HEIGHT, DESITY).
 */
public class ScreenUtil {

	public static void initScreenProperties(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Variable.WIDTH = dm.widthPixels;
		Variable.HEIGHT = dm.heightPixels;
		Variable.DESITY = dm.density;
	}
}
