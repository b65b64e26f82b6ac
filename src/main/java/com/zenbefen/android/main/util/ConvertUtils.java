package com.zenbefen.android.main.util;

import android.text.TextUtils;

/**
 * Lenient conversions of configuration and JSON values: a value that is empty or does not parse
 * gives the default.
 */
public class ConvertUtils {

	public static int toInt(Object value, int defValue) {
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (Exception e) {
			try {
				return (int) Double.parseDouble(String.valueOf(value).trim());
			} catch (Exception e1) {
				return defValue;
			}
		}
	}

	public static int toInt(Object value) {
		return toInt(value, 0);
	}

	public static long toLong(Object value, long defValue) {
		try {
			return Long.parseLong(String.valueOf(value).trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static long toLong(Object value) {
		return toLong(value, 0);
	}

	public static float toFloat(Object value, float defValue) {
		try {
			return Float.parseFloat(String.valueOf(value).trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static float toFloat(Object value) {
		return toFloat(value, 0);
	}

	/**
	 * "true" and "1" are true, "false" and "0" false, anything else the default.
	 */
	public static boolean toBoolean(Object value, boolean defValue) {
		String s = String.valueOf(value).trim();
		if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
			return true;
		}
		if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
			return false;
		}
		return defValue;
	}

	public static boolean toBoolean(Object value) {
		return toBoolean(value, false);
	}

	public static String toString(Object value, String defValue) {
		if (value == null || TextUtils.isEmpty(value.toString())) {
			return defValue;
		}
		return value.toString();
	}

	/**
	 * The first of the values that is not empty, or "" when all are.
	 */
	public static String outFirstNotEmpty(String... values) {
		if (values != null) {
			for (String value : values) {
				if (!TextUtils.isEmpty(value)) {
					return value;
				}
			}
		}
		return "";
	}

	/** Percent-encodes (UTF-8) the non-ASCII characters of a URL, leaving the rest as it is. */
	public static String convertChinese(String url) {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			if (c < 0x80) {
				sb.append(c);
			} else {
				for (byte b : String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}
}
