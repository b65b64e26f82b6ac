package com.zenbefen.android.main.adapter;

import android.content.Context;

import com.zenbefen.android.main.bean.GoodsTypeBean;

import java.util.ArrayList;

/**
 * Second-level goods types (and the area and sort lists) shown by name; the row whose id equals the type id set last is highlighted.
 */
public class TypeChildListAdapter extends NameListAdapter<GoodsTypeBean.GoodsTypeItemBean> {

	public TypeChildListAdapter(Context mContext, ArrayList<GoodsTypeBean.GoodsTypeItemBean> list) {
		super(mContext, list);
	}

	@Override
	protected String name(GoodsTypeBean.GoodsTypeItemBean bean) {
		return bean.getName();
	}

	@Override
	protected String key(GoodsTypeBean.GoodsTypeItemBean bean) {
		return bean.getId();
	}
}
