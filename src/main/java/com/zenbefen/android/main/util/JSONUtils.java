package com.zenbefen.android.main.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson binding of JSON text to the type of a TypeToken.
 */
public class JSONUtils {

	/**
	 * The object of json, or null when json does not bind to the type.
	 */
	public static <T> T fromJson(String json, TypeToken<T> token) {
		try {
			return new Gson().fromJson(json, token.getType());
		} catch (Exception e) {
			Util.log("fromJson error : " + e);
			return null;
		}
	}
}
