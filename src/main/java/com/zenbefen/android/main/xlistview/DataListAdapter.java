package com.zenbefen.android.main.xlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbefen.android.main.viewstyle.ItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a DataListView. Rows are appended page by page; each row view comes from the
 * ItemViewCallBack and is bound through its ItemView. Subclasses may keep their own rows and
 * views instead.
 */
public class DataListAdapter extends BaseAdapter {

	/**
	 * Makes the holder of a new row.
	 */
	public interface ItemViewCallBack {
		ItemView getItemView();
	}

	protected List items = new ArrayList();
	protected DataListView listView;
	protected ItemViewCallBack callback;

	public DataListAdapter() {
	}

	public DataListAdapter(ItemViewCallBack callback) {
		this.callback = callback;
	}

	public void setListView(DataListView listView) {
		this.listView = listView;
	}

	public void appendData(ArrayList data) {
		items.addAll(data);
		notifyDataSetChanged();
	}

	public void clearData() {
		items.clear();
		notifyDataSetChanged();
	}

	public List getItems() {
		return items;
	}

	/**
	 * Number of rows loaded so far, the offset of the next page.
	 */
	public int getSize() {
		return getCount();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			itemView = callback.getItemView();
			convertView = itemView.holder;
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		itemView.setData(position, items.get(position));
		return convertView;
	}
}
