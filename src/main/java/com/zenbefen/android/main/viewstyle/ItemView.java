package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.main.util.AnimateFirstDisplayListener;

import net.tsz.afinal.FinalDb;

/**
 * Holder of one list row: holder is the row's root view, and setData binds a row of data to it.
 */
public abstract class ItemView {
	public View holder;
	protected Context mContext;

	public ItemView() {
	}

	public ItemView(Context context) {
		mContext = context;
	}

	public ItemView(View holder) {
		this.holder = holder;
		mContext = holder.getContext();
	}

	public void init(Context context, ViewDataMapping mapping, AnimateFirstDisplayListener afd, FinalDb db) {
		mContext = context;
	}

	public abstract void setData(int position, Object data);
}
