package com.zenbefen.android.main.listeners;

import java.util.List;

/**
 * Receives the result of LocationUtil.getLocation. Every callback is empty here, so users
 * override only the ones they need (overrides may still call super).
 */
public class CurrentLocationListener {

	public void onReceiveLocationSuccess(String latitude, String longitude) {
	}

	public void onReceiveLocationFail() {
	}

	public void onGetAccurateLocation(List<String> addresses, String cityName) {
	}
}
