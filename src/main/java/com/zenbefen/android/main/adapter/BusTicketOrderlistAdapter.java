/*
 * Shows the user's bus ticket orders from BusTicketOrderBean records as rows of
 * busticket_myticket_item, and opens a follow-up screen on tap. Rows are recycled through a
 * GridViewHolder tag. Each bind fills in the route, departure time, train number, total fee and
 * status text, and colours the price and status by trade status. It builds the passenger line from
 * the first item's passenger list or, failing that, from ticket counts in the order's req_reserved
 * JSON. The click listener sends unpaid and cancelled orders to BusTicketConfirmActivity and paid
 * ones to BusTicketOrderDetailActivity, both keyed by the trade number as a string.
 */
package com.zenbefen.android.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.BusTicketOrderBean;
import com.zenbefen.android.main.bean.BusTicketPassengerBean;
import com.zenbefen.android.main.busticket.BusTicketConfirmActivity;
import com.zenbefen.android.main.busticket.BusTicketFragment;
import com.zenbefen.android.main.busticket.BusTicketOrderDetailActivity;
import com.zenbefen.android.main.busticket.ReqReservedBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.JSONUtils;
import com.zenbefen.android.main.xlistview.DataListAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 汽车票我的订单列表
 */
public class BusTicketOrderlistAdapter extends DataListAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<BusTicketOrderBean> ticketList = new ArrayList<BusTicketOrderBean>();

	public BusTicketOrderlistAdapter(Context context) {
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
		ticketList.clear();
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder gv;
		if (convertView == null) {
			gv = new GridViewHolder();
			convertView = mInflater.inflate(R.layout.busticket_myticket_item, null);
			gv.busticket_myticket_top_ll = (LinearLayout) convertView.findViewById(R.id.busticket_myticket_top_ll);
			gv.busticket_myticket_area = (TextView) convertView.findViewById(R.id.busticket_myticket_area);
			gv.busticket_myticket_time = (TextView) convertView.findViewById(R.id.busticket_myticket_time);
			gv.busticket_myticket_name = (TextView) convertView.findViewById(R.id.busticket_myticket_name);
			gv.busticket_myticket_departure = (TextView) convertView.findViewById(R.id.busticket_myticket_departure);
			gv.busticket_myticket_price = (TextView) convertView.findViewById(R.id.busticket_myticket_price);
			gv.busticket_myticket_paycondition = (TextView) convertView.findViewById(R.id.busticket_myticket_paycondition);
			convertView.setTag(gv);
		} else {
			gv = (GridViewHolder) convertView.getTag();
		}
		// The header colour is read from the static BusTicketFragment.busButtonColor on every
		// bind, so a change there takes effect as rows are redrawn.
		gv.busticket_myticket_top_ll.setBackgroundColor(BusTicketFragment.busButtonColor);
		final BusTicketOrderBean bean = ticketList.get(position);
		if (bean != null) {
			gv.busticket_myticket_area.setText(bean.getOut_trade_info().getOn_station() + " → " + bean.getOut_trade_info().getDest());
			// Passenger names are used only when the first item exists and has a non-empty extend
			// list. Each name gets a trailing space, so two passengers A and B give "A B ".
			if (bean.getItemslist()!=null&&bean.getItemslist().size()>0 &&bean.getItemslist().get(0).getExtend()!=null&& bean.getItemslist().get(0).getExtend().size()>0) {
				StringBuilder builder = new StringBuilder();
				for (BusTicketPassengerBean b : bean.getItemslist().get(0).getExtend()) {
					builder.append(b.getRealname() + " ");
				}
				gv.busticket_myticket_name.setText(builder.toString());
			} else {
				String req_reserved = bean.getReq_reserved();
				ReqReservedBean rbean = null;
				try {
					// A thrown parse error is swallowed and leaves rbean null, so all three checks
					// below fail and the line ends up empty.
					rbean= JSONUtils.fromJson(req_reserved, new TypeToken<ReqReservedBean>() {
					});
				} catch (Exception e) {}
				StringBuilder builder = new StringBuilder();
				// Each count is appended only when it is present and not "0". For example, full
				// "2", half "0" and free "1" give "成人票2张 免费儿童票1张", while a missing full count
				// leaves a leading space before the next part.
				if (rbean!=null&&!TextUtils.isEmpty(rbean.getFull_price_num())&&!"0".equals(rbean.getFull_price_num())) {
					builder.append("成人票"+rbean.getFull_price_num()+"张");
				} 
				if (rbean!=null&&!TextUtils.isEmpty(rbean.getHalf_price_num())&&!"0".equals(rbean.getHalf_price_num())) {
					builder.append(" 半价儿童票"+rbean.getHalf_price_num()+"张");
				} 
				if (rbean!=null&&!TextUtils.isEmpty(rbean.getFree_price_num())&&!"0".equals(rbean.getFree_price_num())) {
					builder.append(" 免费儿童票"+rbean.getFree_price_num()+"张");
				}
				
				gv.busticket_myticket_name.setText(builder.toString());
			}
			
			gv.busticket_myticket_time.setText(bean.getOut_trade_info().getFormat_depart_time());
			gv.busticket_myticket_departure.setText(bean.getOut_trade_info().getTrain_number() + " 车次");
			gv.busticket_myticket_price.setText("￥" + toFormatDate(bean.getTotal_fee()));
			gv.busticket_myticket_paycondition.setText(bean.getTrade_status_text());
			//未支付
			if ("NOT_PAY".equals(bean.getTrade_status())) {
				gv.busticket_myticket_paycondition.setBackgroundColor(Color.parseColor("#f87604"));
				gv.busticket_myticket_price.setTextColor(Color.parseColor("#f87604"));
			} else if ("HAS_PAY".equals(bean.getTrade_status())) { //已支付
				gv.busticket_myticket_paycondition.setBackgroundColor(Color.parseColor("#35c3bd"));
				gv.busticket_myticket_price.setTextColor(Color.parseColor("#888888"));
			} else if ("TRADE_CANCLED".equals(bean.getTrade_status())) { //已作废
				gv.busticket_myticket_paycondition.setBackgroundColor(Color.parseColor("#cccccc"));
				gv.busticket_myticket_price.setTextColor(Color.parseColor("#888888"));
			}
		}
		convertView.setLayoutParams(new AbsListView.LayoutParams(Variable.WIDTH , (int) (107 * Variable.DESITY)));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unpaid and cancelled orders both open the confirm screen under the
				// BUSTICKETBOOKID extra, while paid orders use the detail screen's TICKETORDERID
				// key. Appending "" turns the trade number into a String whatever its type.
				if (bean!=null) {
					if ("NOT_PAY".equals(bean.getTrade_status())) {
						Intent it = new Intent(mContext, BusTicketConfirmActivity.class);
						it.putExtra("BUSTICKETBOOKID",bean.getTrade_number()+"");
						mContext.startActivity(it);
					} else if ("HAS_PAY".equals(bean.getTrade_status())) {
						Intent it = new Intent(mContext, BusTicketOrderDetailActivity.class);
						it.putExtra(BusTicketOrderDetailActivity.TICKETORDERID, bean.getTrade_number()+"");
						mContext.startActivity(it);
					} else if ("TRADE_CANCLED".equals(bean.getTrade_status())) {
						Intent it = new Intent(mContext, BusTicketConfirmActivity.class);
						it.putExtra("BUSTICKETBOOKID",bean.getTrade_number()+"");
						mContext.startActivity(it);
					}
				}
			}
		});
		return convertView;
	}

	static class GridViewHolder {
		private TextView busticket_myticket_area;
		private TextView busticket_myticket_time;
		private TextView busticket_myticket_name;
		private TextView busticket_myticket_paycondition;
		private TextView busticket_myticket_departure;
		private TextView busticket_myticket_price;
		private LinearLayout busticket_myticket_top_ll;
	}
	
	/**
	 * Parses the string as a float, rounds it to two decimals with DecimalFormat and parses that
	 * back. For example, "12.5" becomes "12.50" and then 12.5, so the caller prints "￥12.5". Null
	 * or non-numeric input gives 0.0.
	 */
	private double toFormatDate(String date) {
		DecimalFormat df = new DecimalFormat("0.00");
		double doubleValue;
		try {
			doubleValue = Double.valueOf(df.format(Float.valueOf(date)));
		} catch (Exception e) {
			doubleValue = Double.valueOf(df.format(0l));
		}
		return doubleValue;
	}
}
