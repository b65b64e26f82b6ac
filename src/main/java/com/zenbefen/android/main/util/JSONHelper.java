package com.zenbefen.android.main.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Conversions between JSON text, maps and beans.
 */
public class JSONHelper {

	/**
	 * A JSON object as a map of the given class; nested objects and arrays stay JSON values whose
	 * text is their JSON. Null when the text is no JSON object.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Map> T parseObject(String json, Class<T> clazz) {
		try {
			JSONObject obj = new JSONObject(json);
			T map = clazz.newInstance();
			for (Iterator<String> it = obj.keys(); it.hasNext();) {
				String key = it.next();
				map.put(key, obj.get(key));
			}
			return map;
		} catch (Exception e) {
			Util.log("parseObject error : " + e);
			return null;
		}
	}

	/**
	 * The bean's fields (also of its superclasses) by name; unset fields are left out.
	 */
	public static Map<String, Object> beanToMap(Object bean) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				try {
					field.setAccessible(true);
					Object value = field.get(bean);
					if (value != null) {
						map.put(field.getName(), value);
					}
				} catch (Exception e) {
				}
			}
		}
		return map;
	}
}
