/*
 * Stores, removes and queries favourite items in an afinal FinalDb table of FavorBean rows,
 * matching each item on the pair of data_id and module_id. handlerFavor receives the current
 * favourite state from the caller. It then either removes the row or builds a new one from a
 * string map and saves it, and reports the outcome through HandleFavor. Every WHERE clause is
 * assembled as text, with values passed through escape.
 */
package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import com.zenbefen.android.main.bean.FavorBean;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class FavoriteUtil {
	/**
	 * These key names match the map keys that handlerFavor reads; the value under _ID is stored as
	 * data_id.
	 */
	public static final String _COUNT = "count";
	public static final String _ID = "id";
	public static final String _MODULE_ID = "module_id";
	public static final String _PIC1 = "pic1";
	public static final String _PIC2 = "pic2";
	public static final String _PIC3 = "pic3";
	public static final String _TITLE = "title";

	// Escapes single quotes so values can be embedded in SQL string literals
	private static String escape(String value) {
		// Doubling single quotes keeps a value such as it's inside its quoted literal as it''s.
		// Null passes through and is concatenated into the clause as the word null.
		return value == null ? null : value.replace("'", "''");
	}

	public static void addFavor(FinalDb fdb, FavorBean bean) {

		// Deleting any row with the same data_id and module_id before saving means re-adding an
		// item replaces it, with its new save_time, instead of adding a duplicate.
		fdb.deleteByWhere(FavorBean.class,
				"data_id='" + escape(bean.getData_id()) + "' and module_id='"
						+ escape(bean.getModule_id()) + "'");
		fdb.save(bean);

	}

	public static void removeFavor(FinalDb fdb, String id, String module_id) {

		fdb.deleteByWhere(FavorBean.class, "data_id='" + escape(id) + "' and module_id='"
				+ escape(module_id) + "'");

	}

	public static boolean isFavor(FinalDb fdb, String id, String module_id) {

		// A query failure is logged and reported as not a favourite.
		try {
			List<FavorBean> list = fdb.findAllByWhere(FavorBean.class,
					"data_id='" + escape(id) + "' and module_id='" + escape(module_id) + "'");
			if (list != null && list.size() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static List<FavorBean> getFavorList(FinalDb fdb) {
		// A null condition selects all rows, and save_time is passed as the ordering column.
		List<FavorBean> list = fdb.findAllByWhere(FavorBean.class, null,
				" save_time ");
		return list;
	}

	public static List<FavorBean> getFavorListByModule(FinalDb fdb,
			String module) {
		List<FavorBean> list = fdb.findAllByWhere(FavorBean.class,
				"module_id=" + "'" + escape(module) + "'", " save_time ");
		return list;
	}

	public static void handlerFavor(boolean isFavor, FinalDb fdb,
			Map<String, String> map, HandleFavor handleFavor) {
		// isFavor is the caller's view of the current state and is not checked against the
		// database.
		if (isFavor) {
			removeFavor(fdb, map.get("id"), map.get("module_id"));
			handleFavor.removeFavorite();
		} else {
			FavorBean favorBean = new FavorBean();
			// save_time holds the current epoch milliseconds as a string and is the column the
			// list queries order by.
			favorBean.setSave_time(System.currentTimeMillis() + "");
			favorBean.setTitle(map.get("title"));
			// Empty picture values are skipped, so those fields keep the bean's defaults.
			if (!TextUtils.isEmpty(map.get("pic1"))) {
				favorBean.setPic1(map.get("pic1"));
			}
			if (!TextUtils.isEmpty(map.get("pic2"))) {
				favorBean.setPic2(map.get("pic2"));
			}
			if (!TextUtils.isEmpty(map.get("pic3"))) {
				favorBean.setPic3(map.get("pic3"));
			}
			favorBean.setModule_id(map.get("module_id"));
			// The map's "id" becomes data_id, the column that every lookup in this class matches
			// on.
			favorBean.setData_id(map.get("id"));
			favorBean.setCount(map.get("count"));
			addFavor(fdb, favorBean);
			handleFavor.addFavorite();
		}

	}

	public static void isFavor(IsFavor isFavor) {
		isFavor.isFavorite();
	}

	public interface HandleFavor {
		public void addFavorite();
		public void removeFavorite();
	}

	public interface IsFavor {
		public void isFavorite();
	}

}
