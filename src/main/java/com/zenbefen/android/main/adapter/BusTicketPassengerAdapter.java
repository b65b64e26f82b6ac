/*
 * Shows passengers in a bus ticket purchase list and lets the user pick which ones to buy for.
 * appendData fills ticketList, and getView binds each row and toggles that row's passenger in
 * selectList when the row is tapped. A tap must pass three checks before it adds a passenger: an
 * ID-number check, a size limit and a child-ticket limit. selectList can be replaced through
 * setSelectList and read back through getSelectList. The edit icon on a row opens
 * PassengerInfoActivity for that passenger.
 */
package com.zenbefen.android.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.BusTicketPassengerBean;
import com.zenbefen.android.main.busticket.BusTicketFragment;
import com.zenbefen.android.main.busticket.PassengerInfoActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.xlistview.DataListAdapter;

import java.util.ArrayList;

public class BusTicketPassengerAdapter extends DataListAdapter {

	private int positionId;
	/**
	 * ticketList holds the rows on screen and selectList the chosen passengers, matched by
	 * getMdid. setSelectList keeps the caller's list object, so later row taps change the list the
	 * caller holds.
	 */
	private ArrayList<BusTicketPassengerBean> ticketList = new ArrayList<BusTicketPassengerBean>();
	private ArrayList<BusTicketPassengerBean> selectList = new ArrayList<BusTicketPassengerBean>();

	private LayoutInflater mInflater;
	private Context mContext;

	public BusTicketPassengerAdapter(Context mContext) {
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}

	@Override
	public void appendData(ArrayList data) {
		ticketList.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public void clearData() {
		 ticketList.clear();
	}

	public void setSelectList(ArrayList<BusTicketPassengerBean> selectList){
		this.selectList = selectList;
		notifyDataSetChanged();
	}

	public ArrayList<BusTicketPassengerBean> getSelectList(){
		return selectList;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hv;
		// Recycled rows reuse the views cached in their ViewHolder tag, so findViewById runs once
		// per inflated row.
		if (convertView == null) {
			hv = new ViewHolder();
			convertView = mInflater.inflate(R.layout.busticket_passenger_list_item, null);
			hv.busticket_passenger_item_checkmark = (ImageView) convertView.findViewById(R.id.busticket_passenger_item_checkmark);
			hv.busticket_passenger_item_name = (TextView) convertView.findViewById(R.id.busticket_passenger_item_name);
			hv.busticket_passenger_item_type = (TextView) convertView.findViewById(R.id.busticket_passenger_item_type);
			hv.busticket_passenger_item_id = (TextView) convertView.findViewById(R.id.busticket_passenger_item_id);
			hv.busticket_passenger_item_update = (ImageView) convertView.findViewById(R.id.busticket_passenger_item_update);

			convertView.setTag(hv);
		} else {
			hv = (ViewHolder) convertView.getTag();
		}

		final BusTicketPassengerBean bean = ticketList.get(position);

		// isInSelectList also swaps the stored entry for this row's bean, so the later
		// remove(bean) in the click handler finds it.
		if(isInSelectList(bean)){
			hv.busticket_passenger_item_checkmark.setImageResource(R.drawable.icon_box_check);
		}else{
			hv.busticket_passenger_item_checkmark.setImageResource(R.drawable.icon_box);
		}

		if(bean != null){
			hv.busticket_passenger_item_name.setText(bean.getRealname());
			hv.busticket_passenger_item_type.setText(bean.getTickettype());
			hv.busticket_passenger_item_id.setText(bean.getIdnum());
		}

		// Each row is Variable.WIDTH wide and 53 density-scaled units tall; for example,
		// Variable.DESITY 2.0 gives 106 pixels.
		convertView.setLayoutParams(new AbsListView.LayoutParams(Variable.WIDTH, (int)(53 * Variable.DESITY)));

		hv.busticket_passenger_item_update.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,PassengerInfoActivity.class);
						// PassengerInfoActivity receives type 0 and this row's bean under these
						// keys.
						it.putExtra("PassengerInfoType", 0);
						it.putExtra("PASSENGERBEAN", bean);
						mContext.startActivity(it);
					}
				}
		);

		convertView.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A selected passenger is removed. Otherwise the checks run in this order:
						// duplicate ID number, then the PASSENGERLISTSIZE cap, then the
						// child-ticket limit. A duplicate ID therefore shows its own toast even
						// when the list is full.
						if(isInSelectList(bean)){
							selectList.remove(bean);
						}else{
							if(canInSelectList(bean)){
								if(selectList.size()<BusTicketFragment.PASSENGERLISTSIZE){
										if(canChildSelectList(bean)){
											selectList.add(bean);
										}
								}else{
									Toast.makeText(mContext,"您最多可以一次性购买"+ BusTicketFragment.PASSENGERLISTSIZE +"张票！", Toast.LENGTH_SHORT).show();
								}
							}
						}
						// This refresh runs on every tap, refused or not, so all check marks
						// redraw from selectList.
						notifyDataSetChanged();
					}
				}
		);

		return convertView;
	}

	// A matching entry is replaced by this bean, so a later remove(bean) finds it
	private boolean isInSelectList(BusTicketPassengerBean bean){
		// A linear scan by getMdid, so a passenger counts as selected even when selectList holds a
		// different object.
		for(int i=0;i<selectList.size();i++){
			if(bean.getMdid().equals(selectList.get(i).getMdid())){
				selectList.remove(i);
				selectList.add(i, bean);
				return true;
			}
		}
		return false;
	}

	private boolean canInSelectList(BusTicketPassengerBean bean){
		for(int i=0;i<selectList.size();i++){
			// isInSelectList has just returned false, so a match here is a different passenger
			// with the same ID number.
			if(bean.getIdnum().equals(selectList.get(i).getIdnum())){
				Toast.makeText(mContext, "同一个身份证只可以买一张票！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	private boolean canChildSelectList(BusTicketPassengerBean bean){
		// Only the child-ticket type is limited. If one selected entry already has that type,
		// count is 1 and the bean is refused, so at most one child ticket is picked. Every other
		// type passes.
		if("儿童票".equals(bean.getTickettype())){
			int count = 0;
			for(int i=0;i<selectList.size();i++){
				if("儿童票".equals(selectList.get(i).getTickettype())){
					count++;
				}
			}
			if(count>=1){
				Toast.makeText(mContext, "最多只可以选择一张儿童票！", Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}
		else{
			return true;
		}
	}

	static class ViewHolder {
		private ImageView busticket_passenger_item_checkmark;
		private TextView busticket_passenger_item_name;
		private TextView busticket_passenger_item_type;
		private TextView busticket_passenger_item_id;
		private ImageView busticket_passenger_item_update;
	}

}
