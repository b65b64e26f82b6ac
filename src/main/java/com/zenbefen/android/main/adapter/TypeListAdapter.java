/*
 * Lists goods categories by name and marks one row, the one at typePosition, as selected. An arrow
 * is shown only for categories that have a non-empty sub list. The selected row takes
 * ConfigureUtils.navBarBackground as its text colour on a light background, and every other row
 * gets grey text on a transparent background.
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
import com.zenbefen.android.main.bean.GoodsTypeBean;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.util.ArrayList;

public class TypeListAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<GoodsTypeBean.GoodsTypeBaseBean> list;
	/**
	 * Defaults to 0, so the first row is highlighted until setTypePosition is called.
	 */
	private int typePosition ; 
	public TypeListAdapter(Context mContext,ArrayList<GoodsTypeBean.GoodsTypeBaseBean> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Only stores the index. The highlight moves on the next getView pass, for example after
	 * notifyDataSetChanged.
	 */
	public void setTypePosition(int typePosition) {
		this.typePosition = typePosition;
	}
	
	public int getTypePosition() {
		return typePosition;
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

	static class ViewHolder{
		TextView mName;
		TextView mArrow;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsTypeBean.GoodsTypeBaseBean bean = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shake_channel_list_item, null);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.shake_item_name);
			holder.mArrow = (TextView)convertView.findViewById(R.id.shake_item_arrow);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(bean != null){
			holder.mName.setText(bean.getName());
			// A null sub list and an empty one are both treated as having no children.
			if(bean.getSub()!= null && bean.getSub().size()>0 ){
				holder.mArrow.setVisibility(View.VISIBLE);
			}else{
				holder.mArrow.setVisibility(View.INVISIBLE);
			}
		}
		// Both branches set every colour, because a recycled view may still carry the highlight
		// from another position.
		if(typePosition == position){
			holder.mName.setTextColor(ConfigureUtils.navBarBackground);
			holder.mName.setBackgroundColor(Color.parseColor("#f5f5f5"));
			holder.mArrow.setTextColor(ConfigureUtils.navBarBackground);
		}else{
			holder.mName.setTextColor(Color.parseColor("#9d9d9d"));
			holder.mName.setBackgroundColor(Color.parseColor("#00000000"));
			holder.mArrow.setTextColor(Color.parseColor("#9d9d9d"));
		}
		return convertView;
	}

}
