package com.zenbefen.android.main.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.zenbefen.android.main.ModuleData;

/**
 * Colours of buttons, navigation bars and tab texts from the configured colour scheme, or from a
 * module's own colours where it sets them.
 */
public class ButtonColorUtil {

	/**
	 * A button background in the main colour, darker while pressed.
	 */
	public static Drawable getButtonColor() {
		int color = ConfigureUtils.colorScheme_main;
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(darker(color)));
		drawable.addState(new int[] {}, new ColorDrawable(color));
		return drawable;
	}

	/**
	 * The module's navigation bar colour, else the app's.
	 */
	public static int getModuleNavBarColor(ModuleData moduleData) {
		if (moduleData != null && !TextUtils.isEmpty(moduleData.getNavBarBackground())) {
			return ConfigureUtils.parseColor(moduleData.getNavBarBackground());
		}
		return ConfigureUtils.navBarBackground;
	}

	/**
	 * The module's button colour, else the app's main colour.
	 */
	public static int getModuleMainColor(ModuleData moduleData) {
		if (moduleData != null && !TextUtils.isEmpty(moduleData.getButtonBgColor())) {
			return ConfigureUtils.parseColor(moduleData.getButtonBgColor());
		}
		return ConfigureUtils.colorScheme_main;
	}

	/**
	 * Tab text colours: the module's main colour when checked or pressed, grey otherwise.
	 */
	public static ColorStateList getTextViewColor(ModuleData moduleData) {
		int main = getModuleMainColor(moduleData);
		return new ColorStateList(new int[][] { { android.R.attr.state_checked },
				{ android.R.attr.state_pressed }, {} }, new int[] { main, main, Color.parseColor("#757575") });
	}

	private static int darker(int color) {
		return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5,
				Color.blue(color) * 4 / 5);
	}
}
