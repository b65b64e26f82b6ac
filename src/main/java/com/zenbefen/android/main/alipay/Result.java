package com.zenbefen.android.main.alipay;

import org.json.JSONObject;

/**
 * Reads the Alipay result text: key={value} parts joined by a separator, for example
 * resultStatus={6001};memo={...};result={...}.
 */
public class Result {

	/**
	 * The parts of src split at spliter as a JSON object of text values (braces removed); an
	 * empty object when src is empty.
	 */
	public static JSONObject string2JSON(String src, String spliter) {
		JSONObject json = new JSONObject();
		if (src == null) {
			return json;
		}
		for (String part : src.split(spliter)) {
			int index = part.indexOf('=');
			if (index <= 0) {
				continue;
			}
			String key = part.substring(0, index).trim();
			String value = part.substring(index + 1).trim();
			if (value.startsWith("{") && value.endsWith("}")) {
				value = value.substring(1, value.length() - 1);
			}
			try {
				json.put(key, value);
			} catch (Exception e) {
			}
		}
		return json;
	}
}
