/*
 * Wraps one private SharedPreferences file, app_setting, behind a process-wide singleton with
 * typed put and get overloads.
 */
package com.zenbefen.android.main.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one SharedPreferences file, read and written by key.
 */
public class SharedPreferenceService {

	private static final String NAME = "app_setting";

	private static SharedPreferenceService instance;

	private final SharedPreferences sp;

	private SharedPreferenceService(Context context) {
		// Uses the application context, so the singleton does not keep the caller's activity
		// alive.
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two threads cannot create two instances; after the first call the
	 * context argument is ignored.
	 */
	public static synchronized SharedPreferenceService getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferenceService(context);
		}
		return instance;
	}

	public void put(String key, String value) {
		// commit writes synchronously and returns only after the write is done.
		sp.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void put(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void put(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public String get(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean get(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public int get(String key, int defValue) {
		return sp.getInt(key, defValue);
	}
}
