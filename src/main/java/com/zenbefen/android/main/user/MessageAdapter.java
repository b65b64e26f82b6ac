/*
 * List adapter that renders the shared message list and greys out messages that have been read.
 * Tapping a row opens MessageDetailActivity with that message and then records the message as
 * read. appendData and clearData change the caller's list in place and redraw.
 */
package com.zenbefen.android.main.user;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.UserMessageBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ReadedUtil;
import com.zenbefen.android.main.xlistview.DataListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalDb;

public class MessageAdapter extends DataListAdapter {
	private Context mContext;
	private ArrayList<UserMessageBean> list ;
	private FinalDb fdb;
	
	public MessageAdapter(Context context,FinalDb fdb,
			ArrayList<UserMessageBean> beans) {
		this.mContext = context;
		this.fdb = fdb;
		// The list is kept by reference, not copied, so the owning activity sees every change made
		// here.
		this.list = beans;
	}

	@Override 
	public void appendData(ArrayList data) {
		list.addAll(data);
		notifyDataSetChanged();
	}
	@Override
	public void clearData() {
		list.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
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
		// Rows are recycled through a ViewHolder stored as the view's tag, so the two TextViews
		// are looked up only when a new row is inflated.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.message_list_item, null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.message_title);
			holder.mTime = (TextView) convertView.findViewById(R.id.message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final UserMessageBean bean = list.get(position);
		
		// A message counts as read if its own read flag is set or its id is in
		// Variable.READED_ITEM_IDS.
		if(bean.isRead()||(Variable.READED_ITEM_IDS.contains(bean.getId()))){
			//已读样式
			holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
			
		}else{
			//未读样式
			holder.mTitle.setTextColor(0xff333333);
		}
		

		if (bean != null) {
			String timeString = "";
			holder.mTitle.setText(bean.getTitle());
			try {
				// The time field holds seconds as a string, and multiplying by 1000 gives
				// milliseconds, e.g. "60" becomes 60000. A non-numeric value throws and is shown
				// exactly as received.
				timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(bean.getTime())*1000));
			} catch (Exception e) {
				timeString = bean.getTime();
			}
			holder.mTime.setText(timeString);
		}

		
		
		convertView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent msgIntent = new Intent(mContext,MessageDetailActivity.class);
				msgIntent.putExtra(MessageDetailActivity.MSGBEAN, bean);
				mContext.startActivity(msgIntent);
				
				// The read mark is posted after the detail screen is started; notifyDataSetChanged
				// then rebinds the rows so the read check above runs again.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						ReadedUtil.saveReaded(fdb, "usermessage", bean.getId());
						notifyDataSetChanged();
					}
				});
			}
		});
		return convertView;
	} 

	class ViewHolder {
		TextView mTitle;
		TextView mTime;
	}
}
