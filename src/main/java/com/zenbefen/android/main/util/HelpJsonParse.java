package com.zenbefen.android.main.util;

import com.zenbefen.android.main.bean.HelpAccountBean;
import com.zenbefen.android.main.bean.HelpListBean;

import java.util.List;

/**
 * Parses the answers of the help module (questions, accounts that answer them).
 */
public class HelpJsonParse {

	public static List<HelpListBean> getHelpListData(String json) {
		return BeanUtils.parseList(json, HelpListBean.class);
	}

	public static List<HelpAccountBean> getAccountListData(String json) {
		return BeanUtils.parseList(json, HelpAccountBean.class);
	}
}
