/*
 * Shows flight records of type AirportDetailActivity2.ItemBean in rows of the airport_list_item
 * layout, with the departure and arrival airport names as the route. Rows are recycled: getView
 * inflates only when convertView is null and keeps an ItemView holder in the row's tag. On every
 * bind, the holder's setData reads the item at that position from the shared items list and resets
 * every striped background and the status colour.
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
import com.zenbefen.android.main.detail.AirportDetailActivity2;
import com.zenbefen.android.main.xlistview.DataListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AirPortListAdapter2 extends DataListAdapter {

	/**
	 * This list is filled only through appendData. The raw list handed in must hold
	 * AirportDetailActivity2.ItemBean, because the element type is checked only when setData reads
	 * an item back.
	 */
	private List<AirportDetailActivity2.ItemBean> items = new ArrayList<AirportDetailActivity2.ItemBean>();

	@Override
	public void appendData(ArrayList list) {
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public void clearData() {
		// No redraw is requested here, so the list is not refreshed by this call alone.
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
			// Taken from the freshly inflated layout before any setTextColor call, and reused as
			// the fallback for every later bind of this row.
			defaultStateColors = tvState.getTextColors();

		}

		public void setData(int position) {
			AirportDetailActivity2.ItemBean item = items.get(position);
			// Parity striping: position 4 gives a white row with column_bar_selected_bg arrival
			// cells, and position 5 gives the opposite.
			if (position % 2 == 1) {
				holder.setBackgroundResource(R.color.column_bar_selected_bg);

				tvArrivedTime1.setBackgroundResource(com.dingdone.lib.R.color.white);
				tvArrivedTime2.setBackgroundResource(com.dingdone.lib.R.color.white);
			} else {
				holder.setBackgroundResource(com.dingdone.lib.R.color.white);

				tvArrivedTime1.setBackgroundResource(R.color.column_bar_selected_bg);
				tvArrivedTime2.setBackgroundResource(R.color.column_bar_selected_bg);
			}
			tvStations.setText(item.DepartAirportName + "-" + item.ArriveAirportName);
			tvArrivedTime1.setText(item.EstimateArriveTime);
			tvArrivedTime2.setText(item.ActualArriveTime);
			tvDepartureTime.setText(item.PlanDepartTime);
			tvArriveTime.setText("-" + item.PlanArriveTime);
			tvCoachNumber.setText("航班号   "+item.FlightNo);
			tvState.setText(item.StatusRemark);
			// The colour comes from the data, so "3399FF" is parsed as "#3399FF". An invalid or
			// missing value throws IllegalArgumentException, and the captured default colours are
			// applied again.
			try {
				tvState.setTextColor(Color.parseColor("#"+item.StatusRemarkColor));
			} catch (IllegalArgumentException e) {
				tvState.setTextColor(defaultStateColors);
			}
		}
	}
}
