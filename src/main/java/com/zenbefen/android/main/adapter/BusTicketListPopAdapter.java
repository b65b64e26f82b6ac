package com.zenbefen.android.main.adapter;

import android.content.Context;

import com.zenbefen.android.main.bean.BusTicketTypeBean;

import java.util.ArrayList;

/**
 * Bus stations shown by name in the start and end pop-up lists; the row whose code equals the type id set last is highlighted.
 */
public class BusTicketListPopAdapter extends NameListAdapter<BusTicketTypeBean> {

	public BusTicketListPopAdapter(Context mContext, ArrayList<BusTicketTypeBean> list) {
		super(mContext, list);
	}

	@Override
	protected String name(BusTicketTypeBean bean) {
		return bean.getName();
	}

	@Override
	protected String key(BusTicketTypeBean bean) {
		return bean.getCode();
	}
}
