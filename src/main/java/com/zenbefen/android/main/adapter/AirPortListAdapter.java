/*
 * Shows flight records of type AirportDetailActivity.ItemBean as rows of the airport_list_item
 * layout. appendData adds a batch to the items list and refreshes the view. getView inflates a row
 * only when no recycled view is given, and stores an ItemView holder in the row's tag so each
 * row's child views are looked up once. ItemView.setData reads the item at the row's position from
 * the adapter's items list and fills in the route codes, times, flight number and a status whose
 * colour comes from the item's own hex value.
 */
package com.zenbefen.android.main.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.detail.AirportDetailActivity;
import com.zenbefen.android.main.xlistview.DataListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AirPortListAdapter extends DataListAdapter {

	private List<AirportDetailActivity.ItemBean> items = new ArrayList<AirportDetailActivity.ItemBean>();

	public AirPortListAdapter() {
		super();
	}
	
	public AirPortListAdapter(ItemViewCallBack itemViewCallback) {
		super(itemViewCallback);
	}

	@Override
	public void appendData(ArrayList list) {
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public void clearData() {
		// Unlike appendData, this does not call notifyDataSetChanged.
		items.clear();
		
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		// Every row made here carries an ItemView tag, so the cast in the else branch holds for
		// any view this adapter returned.
		if (convertView == null) {
			convertView = LayoutInflater.from(MainApplication.getInstance().getApplicationContext()).inflate(R.layout.airport_list_item,null);
			itemView = new ItemView(convertView);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		itemView.setData(position);

		return convertView;
	}

	private class ItemView {
		private View holder;
		private TextView tvStations;
		private TextView tvDepartureTime;
		private TextView tvArriveTime;
		private TextView tvCoachNumber;
		private TextView tvArrivedTime1;
		private TextView tvArrivedTime2;
		private TextView tvState;
		private ColorStateList defaultStateColors;


		public ItemView(View holder) {
			this.holder = holder;
			tvStations = (TextView) holder.findViewById(R.id.tvStations);
			tvDepartureTime = (TextView) holder.findViewById(R.id.tvDepartureTime);
			tvArriveTime = (TextView) holder.findViewById(R.id.tvArriveTime);
			tvCoachNumber = (TextView) holder.findViewById(R.id.tvCoachNumber);
			tvArrivedTime1 = (TextView) holder.findViewById(R.id.tvArrivedTime1);
			tvArrivedTime2 = (TextView) holder.findViewById(R.id.tvArrivedTime2);
			tvState = (TextView) holder.findViewById(R.id.tvState);
			// This is read before setData ever recolours the view, so it keeps the layout's
			// original status colours for the fallback in setData.
			defaultStateColors = tvState.getTextColors();

		}

		public void setData(int position) {
			AirportDetailActivity.ItemBean item = items.get(position);
			// Odd positions such as 3 get a column_bar_selected_bg row with white arrival cells,
			// and even positions get the reverse. Both branches set all three backgrounds so a
			// recycled row never keeps the previous row's stripe.
			if (position % 2 == 1) {
				holder.setBackgroundResource(R.color.column_bar_selected_bg);

				tvArrivedTime1.setBackgroundResource(com.dingdone.lib.R.color.white);
				tvArrivedTime2.setBackgroundResource(com.dingdone.lib.R.color.white);
			} else {
				holder.setBackgroundResource(com.dingdone.lib.R.color.white);

				tvArrivedTime1.setBackgroundResource(R.color.column_bar_selected_bg);
				tvArrivedTime2.setBackgroundResource(R.color.column_bar_selected_bg);
			}
			tvStations.setText(item.DepartAirportCode + "-" + item.ArriveAirportCode);
			tvArrivedTime1.setText(item.EstimateArriveTime);
			tvArrivedTime2.setText(item.ActualArriveTime);
			tvDepartureTime.setText(item.PlanDepartTime);
			tvArriveTime.setText("-" + item.PlanArriveTime);
			tvCoachNumber.setText("航班号   " + item.FlightNo);
			tvState.setText(item.StatusRemark);
            // StatusRemarkColor is expected without the '#', so "FF0000" becomes "#FF0000".
            // Anything parseColor rejects, including null as "#null", falls back to the default
            // colours, so a recycled row loses its old colour.
            try {
                tvState.setTextColor(Color.parseColor("#" + item.StatusRemarkColor));
            } catch (IllegalArgumentException e) {
                tvState.setTextColor(defaultStateColors);
            }
		}
	}
}
