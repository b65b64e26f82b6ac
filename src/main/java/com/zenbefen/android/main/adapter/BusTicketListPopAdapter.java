package com.zenbefen.android.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.BusTicketTypeBean;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.util.ArrayList;

/**
 * Bus stations shown by name in the start and end pop-up lists. The row whose code equals the type id set last is highlighted.
 */
public class BusTicketListPopAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<BusTicketTypeBean> list;
	private String typeId;

	public BusTicketListPopAdapter(Context mContext, ArrayList<BusTicketTypeBean> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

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
		BusTicketTypeBean bean = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shake_channel_list_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.shake_item_name);
		convertView.findViewById(R.id.shake_item_arrow).setVisibility(View.INVISIBLE);
		name.setText(bean == null ? "" : bean.getName());
		if (bean != null && typeId != null && typeId.equals(bean.getCode())) {
			name.setTextColor(ConfigureUtils.navBarBackground);
			name.setBackgroundColor(Color.parseColor("#f5f5f5"));
		} else {
			name.setTextColor(Color.parseColor("#9d9d9d"));
			name.setBackgroundColor(Color.parseColor("#00000000"));
		}
		return convertView;
	}
}
