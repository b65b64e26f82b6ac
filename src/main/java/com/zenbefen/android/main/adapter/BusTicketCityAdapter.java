/*
 * Lists bus ticket cities from BusTicketCityBean records and puts a checkmark on the one whose
 * name equals the city name given at construction. Data comes in through appendData, which
 * refreshes the list, and getCitylist exposes the same list object the rows are built from.
 */
package com.zenbefen.android.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.BusTicketCityBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.xlistview.DataListAdapter;

import java.util.ArrayList;

/**
 * 汽车票城市Adapter
 * @ClassName: BusTicketCityAdapter 
 */
public class BusTicketCityAdapter extends DataListAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<BusTicketCityBean> citylist = new ArrayList<BusTicketCityBean>();
	private String city;
	private int positionId;

	public BusTicketCityAdapter(Context context, String cityName) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.city = cityName;
	}

	@Override
	public void appendData(ArrayList list) {
		citylist.addAll(list);
		notifyDataSetChanged();
	}


	/**
	 * Returns the live backing list, not a copy, so changes made through it are seen by getCount
	 * and getView without any notification.
	 */
	public ArrayList<BusTicketCityBean> getCitylist() {
		return citylist;
	}

	@Override
	public void clearData() {
		citylist.clear();
	}

	@Override
	public int getCount() {
		return citylist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored. The holder is
		// therefore never stored as a tag, and each row starts from the layout's defaults,
		// including when the name below is left unset.
		ViewHolder viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(mContext).inflate(R.layout.busticket_citylist_item,null);
        viewHolder.busticket_citylist_item_name = (TextView) convertView.findViewById(R.id.busticket_citylist_item_name);
        viewHolder.busticket_citylist_item_checkmark = (ImageView) convertView.findViewById(R.id.busticket_citylist_item_checkmark);
        
		BusTicketCityBean bean = citylist.get(position);
		if (bean!=null) {
			if (!TextUtils.isEmpty(bean.getName())) {
				viewHolder.busticket_citylist_item_name.setText(bean.getName());
			}
			// The match is exact and case-sensitive against the constructor's city, so an empty or
			// null city puts the checkmark on no row. INVISIBLE keeps the icon's space reserved on
			// unmarked rows.
			if (!TextUtils.isEmpty(city)&&city.equals(bean.getName())) {
				viewHolder.busticket_citylist_item_checkmark.setVisibility(View.VISIBLE);
			} else {
				viewHolder.busticket_citylist_item_checkmark.setVisibility(View.INVISIBLE);
			}
		}
		
		// Row height is 47 scaled by Variable.DESITY and then truncated; for example, a DESITY of
		// 1.5 gives 70.5, which becomes 70.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (47 * Variable.DESITY)));
		
		return convertView;
	}

	static class ViewHolder {
		private TextView busticket_citylist_item_name;
		private ImageView busticket_citylist_item_checkmark;
	}
}
