/*
 * Shows bus departures from BusTicketResultBean records as rows of busticket_checkout_listitem and
 * handles taps on them. getView reuses recycled rows through a GridViewHolder tag. It fills in the
 * time, stations, full price, and bus level with remaining seats, colours the status cell by seat
 * count and installs a click listener for the bound bean. Tapping a row that still has seats sends
 * users without a token to LoginActivity, and everyone else to BusTicketBookActivity with the
 * ticket and the end station set through setEndStation.
 */
package com.zenbefen.android.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.BusTicketResultBean;
import com.zenbefen.android.main.busticket.BusTicketBookActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.xlistview.DataListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 汽车票预订列表
 */
public class BusTicketListAdapter extends DataListAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<BusTicketResultBean> ticketList = new ArrayList<BusTicketResultBean>();
	/**
	 * Read only when a row is tapped, so setting it after the list is shown still affects every
	 * row's booking intent.
	 */
	private String endStation;

	public BusTicketListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	@Override
	public void appendData(ArrayList list) {
		ticketList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public void clearData() {
		// No redraw is requested here, unlike appendData.
		ticketList.clear();
	}
	
	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	@Override
	public int getCount() {
		return ticketList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder gv;
		if (convertView == null) {
			gv = new GridViewHolder();
			convertView = mInflater.inflate(R.layout.busticket_checkout_listitem, null);
			gv.busticket_detail_list_time = (TextView) convertView.findViewById(R.id.busticket_detail_list_time);
			gv.busticket_detail_list_start = (TextView) convertView.findViewById(R.id.busticket_detail_list_start);
			gv.busticket_detail_list_end = (TextView) convertView.findViewById(R.id.busticket_detail_list_end);
			gv.busticket_detail_list_price = (TextView) convertView.findViewById(R.id.busticket_detail_list_price);
			gv.busticket_detail_list_cartype = (TextView) convertView.findViewById(R.id.busticket_detail_list_cartype);
			gv.busticket_detail_list_condition = (TextView) convertView.findViewById(R.id.busticket_detail_list_condition);
			convertView.setTag(gv);
		} else {
			gv = (GridViewHolder) convertView.getTag();
		}
		final BusTicketResultBean bean = ticketList.get(position);
		gv.busticket_detail_list_time.setText(bean.getDepartTime());  //发车时间
		gv.busticket_detail_list_start.setText(bean.getDepartStation()); //起点站
		gv.busticket_detail_list_end.setText(bean.getTerminalStation());  //终点站
		gv.busticket_detail_list_price.setText("￥" + bean.getFullPrice());  //全价票价格
		gv.busticket_detail_list_cartype.setText(bean.getBusLevel() + "   余票:" + bean.getSeats()); //车型
		// getSeats must be a decimal integer string such as "12". The parsed value also decides
		// the click behaviour below, which can capture it because it is never reassigned.
		int num = Integer.valueOf(bean.getSeats()); //余票的数量
		// The status cell background is set in both cases, so a recycled row never keeps the
		// previous row's colour.
		if (num == 0) {  //如果是售罄票
			gv.busticket_detail_list_condition.setBackgroundColor(Color.parseColor("#999999"));  
		} else {
			gv.busticket_detail_list_condition.setBackgroundColor(Color.parseColor("#f97803"));
		}
		// Width is the full Variable.WIDTH, and height is 95 scaled by Variable.DESITY, for
		// example 190 at a density of 2.0.
		convertView.setLayoutParams(new AbsListView.LayoutParams(Variable.WIDTH, (int) (95 * Variable.DESITY)));
		// A new listener is set on every bind and replaces the one from the row's previous
		// position, so the captured bean and seat count always match what is shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (num > 0) {
					// An empty or null Variable.SETTING_USER_TOKEN opens the login screen in place
					// of booking.
					if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
						BusTicketListAdapter.this.mContext.startActivity(new Intent(BusTicketListAdapter.this.mContext, LoginActivity.class));
					} else {
						Intent it = new Intent(BusTicketListAdapter.this.mContext, BusTicketBookActivity.class);
						it.putExtra("BUSTICKETBEAN", bean);
						it.putExtra("ENDSTATION", endStation);
						BusTicketListAdapter.this.mContext.startActivity(it);
					}

				} else {
					Toast.makeText(BusTicketListAdapter.this.mContext, "该车次已售罄", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}

	static class GridViewHolder {
		private TextView busticket_detail_list_time;
		private TextView busticket_detail_list_start;
		private TextView busticket_detail_list_end;
		private TextView busticket_detail_list_price;
		private TextView busticket_detail_list_cartype;
		private TextView busticket_detail_list_condition;
	}
}
