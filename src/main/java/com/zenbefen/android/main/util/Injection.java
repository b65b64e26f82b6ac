/*
 * Assigns views to fields marked InjectByName: each field's name is looked up as a constant in a
 * fixed R$id class, and the view found under that id, from an activity or a given view, is stored
 * in the field by reflection.
 */
package com.zenbefen.android.main.util;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

public class Injection {

	public static void init(Activity activity) {
		try {
			Class<?> clazzR = Class.forName("com.zenbefen.android.jmtv.R$id");
			// getDeclaredFields skips inherited fields, so annotated fields in a superclass are
			// not filled.
			Field[] fields = activity.getClass().getDeclaredFields();
			for (Field field : fields) {
				if (field.getAnnotation(InjectByName.class) != null) {
					int id;
					String name = field.getName();
					boolean isAccess = field.isAccessible();
					try {
						Field R_Filed = clazzR.getDeclaredField(name);
						// A field with no same-named id is skipped silently here, while the
						// view-based overload prints the trace.
						id = R_Filed.getInt(clazzR);
						field.setAccessible(true);
						try {
							field.set(activity, activity.findViewById(id));
						} catch (Exception e) {
						}
					} catch (Exception e) {
					} finally {
						// Restores the field's original accessibility whether or not the
						// assignment succeeded.
						field.setAccessible(isAccess);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void init(Object object, View contentView) {
		try {
			Class<?> clazzR = Class.forName("com.zenbefen.android.jmtv.R$id");
			Field[] fields = object.getClass().getDeclaredFields();
			for (Field field : fields) {
				if (field.getAnnotation(InjectByName.class) != null) {
					int id;
					String name = field.getName();
					boolean isAccess = field.isAccessible();
					try {
						id = clazzR.getDeclaredField(name).getInt(clazzR);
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
