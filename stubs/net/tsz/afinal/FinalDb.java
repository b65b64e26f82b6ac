// Stand-in for the afinal library's object store: keeps the app's beans in SQLite, one table per bean class, columns from its fields.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import net.tsz.afinal.reflect.ClassUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each bean class gets the table ClassUtils.getTableName names, created on first use with a column
 * per stored field; a field named _id (else id) is the primary key, auto-numbered when it is an
 * integer left at 0. Where clauses and order-by given by the caller are used as given.
 */
public class FinalDb {
	private static final String TAG = "FinalDb";
	private static final String DEFAULT_NAME = "afinal.db";
	private static final HashMap<String, FinalDb> DAOS = new HashMap<String, FinalDb>();

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<String> checkedTables = new HashSet<String>();

	private FinalDb(Context context, String dbName, boolean debug, int version, final DbUpdateListener listener) {
		this.debug = debug;
		this.db = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// With no listener, an upgrade changes nothing here, whereas afinal's helper drops
				// every table in that case.
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		}.getWritableDatabase();
	}

	public static FinalDb create(Context context) {
		return create(context, DEFAULT_NAME, false, 1, null);
	}

	public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
			DbUpdateListener dbUpdateListener) {
		FinalDb dao = DAOS.get(dbName);
		if (dao == null) {
			dao = new FinalDb(context, dbName, isDebug, dbVersion, dbUpdateListener);
			DAOS.put(dbName, dao);
		}
		return dao;
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		String table = checkTable(clazz);
		Field pk = ClassUtils.getPrimaryKeyField(clazz);
		ContentValues values = toValues(entity, pk, isAutoKey(entity, pk));
		long rowId = db.insert(table, null, values);
		debugLog("insert into " + table + " " + values + " -> " + rowId);
		// Writes the new row id back into an unset integer key; afinal's save leaves the id alone,
		// and only saveBindId does this.
		if (rowId != -1 && isAutoKey(entity, pk)) {
			setValue(entity, pk, rowId);
		}
	}

	/** Updates the stored row with the same primary key as entity. */
	public void update(Object entity) {
		Field pk = ClassUtils.getPrimaryKeyField(entity.getClass());
		if (pk == null) {
			throw new IllegalArgumentException(entity.getClass() + " has no id field");
		}
		String table = checkTable(entity.getClass());
		ContentValues values = toValues(entity, pk, true);
		StringBuilder sql = new StringBuilder("UPDATE \"").append(table).append("\" SET ");
		List<Object> args = new ArrayList<Object>();
		for (String key : values.keySet()) {
			if (!args.isEmpty()) {
				sql.append(", ");
			}
			sql.append('"').append(key).append("\"=?");
			args.add(values.get(key));
		}
		sql.append(" WHERE \"").append(pk.getName()).append("\"=?");
		args.add(keyValue(entity, pk));
		debugLog(sql + " " + args);
		db.execSQL(sql.toString(), args.toArray());
	}

	/**
	 * Updates the rows that match the given where clause (all rows when it is empty) with the
	 * entity's non-null fields: callers set only the fields they change.
	 */
	public void update(Object entity, String strWhere) {
		Field pk = ClassUtils.getPrimaryKeyField(entity.getClass());
		String table = checkTable(entity.getClass());
		ContentValues values = toValues(entity, pk, true);
		for (String key : new ArrayList<String>(values.keySet())) {
			if (values.get(key) == null) {
				values.remove(key);
			}
		}
		int n = db.update(table, values, emptyToNull(strWhere), null);
		debugLog("update " + table + " " + values + " where " + strWhere + " -> " + n);
	}

	/** Deletes the stored row with the same primary key as entity. */
	public void delete(Object entity) {
		Field pk = ClassUtils.getPrimaryKeyField(entity.getClass());
		if (pk == null) {
			throw new IllegalArgumentException(entity.getClass() + " has no id field");
		}
		String table = checkTable(entity.getClass());
		String sql = "DELETE FROM \"" + table + "\" WHERE \"" + pk.getName() + "\"=?";
		Object key = keyValue(entity, pk);
		debugLog(sql + " [" + key + "]");
		db.execSQL(sql, new Object[] { key });
	}

	/** Deletes the rows that match the given where clause (all rows when it is empty). */
	public void deleteByWhere(Class<?> clazz, String strWhere) {
		String table = checkTable(clazz);
		int n = db.delete(table, emptyToNull(strWhere), null);
		debugLog("delete from " + table + " where " + strWhere + " -> " + n);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return findAllByWhere(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		String table = checkTable(clazz);
		debugLog("select from " + table + " where " + strWhere + " order by " + orderBy);
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table, null, emptyToNull(strWhere), null, null, null, emptyToNull(orderBy));
		try {
			List<Field> fields = ClassUtils.getColumnFields(clazz);
			while (c.moveToNext()) {
				T bean = clazz.newInstance();
				for (Field f : fields) {
					int index = c.getColumnIndex(f.getName());
					if (index >= 0 && !c.isNull(index)) {
						readColumn(bean, f, c, index);
					}
				}
				list.add(bean);
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private String checkTable(Class<?> clazz) {
		String table = ClassUtils.getTableName(clazz);
		synchronized (checkedTables) {
			if (!checkedTables.contains(table)) {
				Field pk = ClassUtils.getPrimaryKeyField(clazz);
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
				boolean first = true;
				for (Field f : ClassUtils.getColumnFields(clazz)) {
					if (!first) {
						sql.append(", ");
					}
					first = false;
					String type = ClassUtils.getColumnType(f.getType());
					sql.append('"').append(f.getName()).append("\" ").append(type);
					if (f.equals(pk)) {
						sql.append("INTEGER".equals(type) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
					}
				}
				sql.append(')');
				debugLog(sql.toString());
				db.execSQL(sql.toString());
				checkedTables.add(table);
			}
		}
		return table;
	}

	/** True when pk is an integer key still unset (0 or null), so SQLite numbers the row. */
	private static boolean isAutoKey(Object entity, Field pk) {
		if (pk == null || !"INTEGER".equals(ClassUtils.getColumnType(pk.getType()))) {
			return false;
		}
		try {
			Object v = pk.get(entity);
			return v == null || (v instanceof Number && ((Number) v).longValue() == 0);
		} catch (IllegalAccessException e) {
			return false;
		}
	}

	private static ContentValues toValues(Object entity, Field pk, boolean skipKey) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : ClassUtils.getColumnFields(entity.getClass())) {
				if (skipKey && f.equals(pk)) {
					continue;
				}
				Object v = f.get(entity);
				String name = f.getName();
				if (v == null) {
					values.putNull(name);
				} else if (v instanceof Boolean) {
					values.put(name, (Boolean) v ? 1 : 0);
				} else if (v instanceof Date) {
					values.put(name, ((Date) v).getTime());
				} else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
					values.put(name, ((Number) v).longValue());
				} else if (v instanceof Float || v instanceof Double) {
					values.put(name, ((Number) v).doubleValue());
				} else {
					values.put(name, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/** The primary key value, as stored: a number for integer keys, else the field's value. */
	private static Object keyValue(Object entity, Field pk) {
		try {
			Object v = pk.get(entity);
			return v instanceof Number ? (Object) ((Number) v).longValue() : v;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void setValue(Object entity, Field f, long value) {
		try {
			Class<?> t = f.getType();
			if (t == int.class || t == Integer.class) {
				f.set(entity, (int) value);
			} else if (t == long.class || t == Long.class) {
				f.set(entity, value);
			} else if (t == short.class || t == Short.class) {
				f.set(entity, (short) value);
			} else if (t == byte.class || t == Byte.class) {
				f.set(entity, (byte) value);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void readColumn(Object bean, Field f, Cursor c, int index) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == String.class) {
			f.set(bean, c.getString(index));
		} else if (t == int.class || t == Integer.class) {
			f.set(bean, c.getInt(index));
		} else if (t == long.class || t == Long.class) {
			f.set(bean, c.getLong(index));
		} else if (t == short.class || t == Short.class) {
			f.set(bean, c.getShort(index));
		} else if (t == byte.class || t == Byte.class) {
			f.set(bean, (byte) c.getInt(index));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(bean, c.getInt(index) != 0);
		} else if (t == float.class || t == Float.class) {
			f.set(bean, c.getFloat(index));
		} else if (t == double.class || t == Double.class) {
			f.set(bean, c.getDouble(index));
		} else if (t == Date.class) {
			f.set(bean, new Date(c.getLong(index)));
		} else if (t == char.class || t == Character.class) {
			String s = c.getString(index);
			if (s.length() > 0) {
				f.set(bean, s.charAt(0));
			}
		}
	}

	private static String emptyToNull(String s) {
		return TextUtils.isEmpty(s) ? null : s;
	}

	private void debugLog(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}
