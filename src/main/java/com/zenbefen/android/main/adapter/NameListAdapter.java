/*
 * Base adapter for pop-up lists of items shown by name: subclasses give each item's text and key,
 * and getView highlights the row whose key equals the id set through setTypeId.
 */
package com.zenbefen.android.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.util.ArrayList;

/**
 * Items shown by name in a pop-up list. The row whose key equals the type id set last is highlighted.
 */
public abstract class NameListAdapter<T> extends BaseAdapter {

	private Context mContext;
	private ArrayList<T> list;
	private String typeId;

	/**
	 * Package-private, so only adapters in this package can extend it.
	 */
	NameListAdapter(Context mContext, ArrayList<T> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	/** The text shown for the item. */
	protected abstract String name(T bean);

	/** What the type id set last is compared with. */
	protected abstract String key(T bean);

	/**
	 * Does not refresh the list itself; rows change colour the next time getView runs.
	 */
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T bean = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shake_channel_list_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.shake_item_name);
		convertView.findViewById(R.id.shake_item_arrow).setVisibility(View.INVISIBLE);
		name.setText(bean == null ? "" : name(bean));
		// For example typeId "3" and a key of "3" highlight the row; a null typeId or null bean
		// highlights none.
		if (bean != null && typeId != null && typeId.equals(key(bean))) {
			name.setTextColor(ConfigureUtils.navBarBackground);
			name.setBackgroundColor(Color.parseColor("#f5f5f5"));
		} else {
			// Both branches set text colour and background because a recycled row would otherwise
			// keep the colours of the item it showed before.
			name.setTextColor(Color.parseColor("#9d9d9d"));
			name.setBackgroundColor(Color.parseColor("#00000000"));
		}
		return convertView;
	}
}
