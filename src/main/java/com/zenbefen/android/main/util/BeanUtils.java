package com.zenbefen.android.main.util;

import com.zenbefen.android.main.common.ImageData;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills a bean from a JSON object: every declared field (also of the superclasses) takes the value
 * of the JSON key with the same name. Keys the bean has no field for are ignored, fields the JSON
 * has no key for keep their value.
 */
public class BeanUtils {

	/**
	 * String fields take strings and numbers; an image object {host, dir, filepath, filename}
	 * gives its joined URL. ImageData fields take image objects, lists take arrays, other bean
	 * fields take nested objects.
	 */
	public static void parseBeanFromJson(Object bean, JSONObject obj) {
		if (bean == null || obj == null) {
			return;
		}
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()
						|| !obj.has(field.getName()) || obj.isNull(field.getName())) {
					continue;
				}
				try {
					Object value = convert(obj.get(field.getName()), field.getType(),
							field.getGenericType());
					if (value != null) {
						field.setAccessible(true);
						field.set(bean, value);
					}
				} catch (Exception e) {
					// a value of another shape leaves the field as it was
				}
			}
		}
	}

	/**
	 * The bean list of a JSON array of objects; a single object gives a one-element list.
	 */
	static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			Object value = new org.json.JSONTokener(json.trim()).nextValue();
			JSONArray array;
			if (value instanceof JSONArray) {
				array = (JSONArray) value;
			} else {
				array = new JSONArray().put(value);
			}
			for (int i = 0; i < array.length(); i++) {
				T bean = newBean(clazz);
				parseBeanFromJson(bean, array.getJSONObject(i));
				list.add(bean);
			}
		} catch (Exception e) {
			list.clear();
		}
		return list;
	}

	/**
	 * One bean from a JSON object (or from the first element of an array); null when the text is
	 * not such JSON.
	 */
	static <T> T parseBean(String json, Class<T> clazz) {
		try {
			Object value = new org.json.JSONTokener(json.trim()).nextValue();
			if (value instanceof JSONArray) {
				value = ((JSONArray) value).getJSONObject(0);
			}
			T bean = newBean(clazz);
			parseBeanFromJson(bean, (JSONObject) value);
			return bean;
		} catch (Exception e) {
			return null;
		}
	}

	static <T> T newBean(Class<T> clazz) throws Exception {
		Class<?> outer = clazz.getEnclosingClass();
		if (outer != null && !Modifier.isStatic(clazz.getModifiers())) {
			// an inner class is made inside a fresh instance of its outer class
			java.lang.reflect.Constructor<T> con = clazz.getDeclaredConstructor(outer);
			con.setAccessible(true);
			return con.newInstance(newBean(outer));
		}
		java.lang.reflect.Constructor<T> con = clazz.getDeclaredConstructor();
		con.setAccessible(true);
		return con.newInstance();
	}

	/**
	 * The URL of an image object: host + dir + filepath + filename.
	 */
	static String imageUrl(JSONObject img) {
		return JsonUtil.parseJsonBykey(img, "host") + JsonUtil.parseJsonBykey(img, "dir")
				+ JsonUtil.parseJsonBykey(img, "filepath") + JsonUtil.parseJsonBykey(img, "filename");
	}

	static ImageData imageData(Object value) {
		ImageData data = new ImageData();
		if (value instanceof JSONObject) {
			JSONObject img = (JSONObject) value;
			data.url = imageUrl(img);
			data.width = ConvertUtils.toInt(JsonUtil.parseJsonBykey(img, "imgwidth"), 0);
			data.height = ConvertUtils.toInt(JsonUtil.parseJsonBykey(img, "imgheight"), 0);
			data.content = JsonUtil.parseJsonBykey(img, "brief");
		} else {
			data.url = String.valueOf(value);
		}
		return data;
	}

	private static Object convert(Object value, Class<?> type, Type generic) throws Exception {
		if (type == String.class) {
			if (value instanceof JSONObject && ((JSONObject) value).has("host")) {
				return imageUrl((JSONObject) value);
			}
			return String.valueOf(value);
		}
		String s = String.valueOf(value);
		if (type == int.class || type == Integer.class) {
			return ConvertUtils.toInt(s, 0);
		}
		if (type == long.class || type == Long.class) {
			return ConvertUtils.toLong(s, 0);
		}
		if (type == float.class || type == Float.class) {
			return ConvertUtils.toFloat(s, 0);
		}
		if (type == double.class || type == Double.class) {
			try {
				return Double.parseDouble(s.trim());
			} catch (NumberFormatException e) {
				return (double) ConvertUtils.toFloat(s, 0);
			}
		}
		if (type == boolean.class || type == Boolean.class) {
			return ConvertUtils.toBoolean(s, false);
		}
		if (type == ImageData.class) {
			return imageData(value);
		}
		if (type.isArray() && value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			Object result = Array.newInstance(type.getComponentType(), array.length());
			for (int i = 0; i < array.length(); i++) {
				Array.set(result, i, convert(array.get(i), type.getComponentType(), type.getComponentType()));
			}
			return result;
		}
		if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
			Class<?> item = String.class;
			if (generic instanceof ParameterizedType) {
				Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
				if (arg instanceof Class) {
					item = (Class<?>) arg;
				}
			}
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.get(i), item, item));
			}
			return list;
		}
		if (Map.class.isAssignableFrom(type) && value instanceof JSONObject) {
			// values of the map's value type: Map<String,String>, or e.g. Map<String,List<Bean>>
			Type valueType = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[1] : String.class;
			Class<?> valueClass = valueType instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) valueType).getRawType()
					: valueType instanceof Class ? (Class<?>) valueType : String.class;
			JSONObject object = (JSONObject) value;
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> it = object.keys(); it.hasNext();) {
				String key = it.next();
				map.put(key, convert(object.get(key), valueClass, valueType));
			}
			return map;
		}
		if (value instanceof JSONObject && !type.isInterface() && !type.isPrimitive()) {
			Object bean = newBean(type);
			parseBeanFromJson(bean, (JSONObject) value);
			return bean;
		}
		return null;
	}
}
