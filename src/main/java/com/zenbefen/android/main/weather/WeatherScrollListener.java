package com.zenbefen.android.main.weather;

import android.widget.ScrollView;

/**
 * Told of every scroll of a city's weather page.
 */
public interface WeatherScrollListener {
	void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
