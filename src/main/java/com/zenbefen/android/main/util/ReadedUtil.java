package com.zenbefen.android.main.util;

import com.zenbefen.android.main.bean.DBReadedBean;
import com.zenbefen.android.main.common.Variable;

import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalDb;

/**
 * Marks items as read: each read item is a DBReadedBean row in FinalDb, and its id is kept in
 * Variable.READED_ITEM_IDS for the lists of this run.
 */
public class ReadedUtil {

	public static void saveReaded(FinalDb fdb, String module_id, String id) {
		Variable.READED_ITEM_IDS.add(id);
		if (fdb == null) {
			return;
		}
		try {
			for (DBReadedBean bean : fdb.findAll(DBReadedBean.class)) {
				if (equals(bean.getModule_id(), module_id) && equals(bean.getData_id(), id)) {
					return;
				}
			}
			DBReadedBean bean = new DBReadedBean();
			bean.setModule_id(module_id);
			bean.setData_id(id);
			fdb.save(bean);
		} catch (Exception e) {
			Util.log("saveReaded error : " + e);
		}
	}

	/**
	 * Loads the ids of all read items into Variable.READED_ITEM_IDS and returns that set.
	 */
	static Set<String> loadReaded(FinalDb fdb) {
		if (fdb != null) {
			try {
				List<DBReadedBean> list = fdb.findAll(DBReadedBean.class);
				for (DBReadedBean bean : list) {
					Variable.READED_ITEM_IDS.add(bean.getData_id());
				}
			} catch (Exception e) {
				Util.log("loadReaded error : " + e);
			}
		}
		return Variable.READED_ITEM_IDS;
	}

	private static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
