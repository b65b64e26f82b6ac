// Stand-in for the afinal library's reflection helper: the table name and id field FinalDb uses for a bean class.
package net.tsz.afinal.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ClassUtils {

	/** The table of a bean class: its full name with dots as underscores. */
	public static String getTableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	/** The stored fields of a bean class and its superclasses: not static or transient, of a column type. */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
						|| getColumnType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	/** The primary key field: "_id" if the bean has one, else "id"; null when it has neither. */
	public static Field getPrimaryKeyField(Class<?> clazz) {
		Field id = null;
		for (Field f : getColumnFields(clazz)) {
			if ("_id".equals(f.getName())) {
				return f;
			}
			if ("id".equals(f.getName())) {
				id = f;
			}
		}
		return id;
	}

	/** The SQLite type of a field type, or null when the type is not stored. */
	public static String getColumnType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class || type == java.util.Date.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == String.class || type == char.class || type == Character.class) {
			return "TEXT";
		}
		return null;
	}
}
