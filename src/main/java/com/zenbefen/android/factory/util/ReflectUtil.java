package com.zenbefen.android.factory.util;

/**
 * Looks up the classes that Go2Util names by text; null when there is none.
 */
public class ReflectUtil {

	public static Class<?> getClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
