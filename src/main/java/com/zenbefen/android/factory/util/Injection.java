/*
 * Fills fields marked InjectByName with views by reflection: the field's own name is looked up as
 * a static int in PACKAGE_NAME + ".R$id" and the view with that id is assigned. Only fields
 * declared directly on the object's class are scanned, and the layout must already be set or
 * lookups give null. A failing field is skipped while others still run, and its accessibility is
 * restored in finally.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.view.View;

import com.zenbefen.android.factory.variable.Variable;

import java.lang.reflect.Field;

public class Injection {

	public static void init(Activity activity) {
		try {
			Class<?> clazzR = Class.forName(Variable.PACKAGE_NAME + ".R$id");
			Field[] fields = activity.getClass().getDeclaredFields();
			for (Field field : fields) {
				if (field.getAnnotation(InjectByName.class) != null) {
					String name = field.getName();
					boolean isAccess = field.isAccessible();
					try {
						int id = clazzR.getDeclaredField(name).getInt(clazzR);
						field.setAccessible(true);
						field.set(activity, activity.findViewById(id));
					} catch (Exception e) {
					} finally {
						field.setAccessible(isAccess);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same lookup against a given content view, for objects that are not activities; per-field
	 * errors are printed here.
	 */
	public static void init(Object object, View contentView) {
		try {
			Class<?> clazzR = Class
					.forName(Variable.PACKAGE_NAME + ".R$id");
			Field[] fields = object.getClass().getDeclaredFields();
			for (Field field : fields) {
				if (field.getAnnotation(InjectByName.class) != null) {
					String name = field.getName();
					boolean isAccess = field.isAccessible();
					try {
						int id = clazzR.getDeclaredField(name).getInt(clazzR);
						field.setAccessible(true);
						field.set(object, contentView.findViewById(id));
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						field.setAccessible(isAccess);
					}
				}

			}
		} catch (Exception e) {
		}
	}
}
