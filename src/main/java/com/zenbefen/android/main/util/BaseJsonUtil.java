package com.zenbefen.android.main.util;

import com.zenbefen.android.main.bean.CheckInBean;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.bean.UserConfigBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the user centre's answers (member data, login platforms) into beans, keys named as the
 * bean fields (see JsonUtil).
 */
public class BaseJsonUtil {

	public static String parseJsonBykey(JSONObject obj, String key) {
		return JsonUtil.parseJsonBykey(obj, key);
	}

	/**
	 * The users of an array of member objects (a single object gives one).
	 */
	public static ArrayList<UserBean> getSettingList(String json) {
		return BeanUtils.parseList(json, UserBean.class);
	}

	/**
	 * One user from a member object (or the first of an array); null when it is no such JSON.
	 */
	public static UserBean getSettingBean(String json) {
		return BeanUtils.parseBean(json, UserBean.class);
	}

	/**
	 * The sign-in (check-in) answer of the user centre.
	 */
	public static CheckInBean getCheckInBean(String json) {
		return JsonUtil.getCheckInBean(json);
	}

	/**
	 * The login page settings: the "config" array of the answer object, or of the first element
	 * of an answer array that has one.
	 */
	public static ArrayList<UserConfigBean> getSettingConfigList(String json) {
		try {
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof JSONObject) {
				return configList((JSONObject) value);
			}
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null && obj.has("config")) {
					return configList(obj);
				}
			}
		} catch (Exception e) {
		}
		return new ArrayList<UserConfigBean>();
	}

	private static ArrayList<UserConfigBean> configList(JSONObject obj) {
		Object config = obj.opt("config");
		if (config == null) {
			return new ArrayList<UserConfigBean>();
		}
		return BeanUtils.parseList(config.toString(), UserConfigBean.class);
	}
}
