/*
 * Shows a flat list of LBSListBean entries as a two-column list, packing two beans into each row.
 * appendData adds beans and refreshes the list. getView reuses a row's ItemView holder and calls
 * setData, which fills the left cell from index 2·row and the right cell from 2·row+1. Tapping a
 * filled cell opens LBSSortActivity with that bean's id and name as extras, using the Context
 * given to the constructor.
 */
package com.zenbefen.android.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.LBSListBean;
import com.zenbefen.android.main.detail.lbs.LBSSortActivity;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.CircleImageView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LBSAdapter extends DataListAdapter{
	private Context mContext;
	/**
	 * Flat bean list. Row r shows items r*2 and r*2+1, so the list index and the row position
	 * differ.
	 */
	private List<LBSListBean> items;
	
	
	public LBSAdapter(){
	    items = new ArrayList<LBSListBean>();
	}
	
	/**
	 * Only this constructor stores a Context, and the click handlers in ItemView use mContext to
	 * start LBSSortActivity.
	 */
	public LBSAdapter(Context mContext){
		this.mContext = mContext;
		items = new ArrayList<LBSListBean>();
	}
	
	public LBSAdapter(ItemViewCallBack itemViewCallBack) {
		super(itemViewCallBack);
		items = new ArrayList<LBSListBean>();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void appendData(ArrayList data) {
		items.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public void clearData() {
		items.clear();
	}
	
	
	// Two items are shown per row
	@Override
	public int getCount() {
		// Rounds up by integer division. For 5 items, (5-1)/2+1 = 3 rows, and for 4 items, 3/2+1 =
		// 2. An empty list gives (-1)/2+1 = 0+1 = 1 row, whose two cells setData then hides.
		return (items.size()-1)/2 +1;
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
		ItemView holder ;
		if (convertView == null) {
			// Inflates with the application context from MainApplication rather than mContext. The
			// holder is kept in the view's tag so recycled rows skip the findViewById calls.
			convertView = LayoutInflater.from(MainApplication.getInstance().getApplicationContext()).inflate(R.layout.lbs_list_item_2, null);
			holder = new ItemView(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ItemView) convertView.getTag();
		}
		holder.setData(position);
		return convertView;
	}
	

	private class ItemView {
		private LinearLayout mLayout01,mLayout02;
		private CircleImageView mLogo01,mLogo02;
		private ImageLoader loader = ImageLoader.getInstance();
		private TextView mName01,mName02;
		public ItemView(View holder) {
			mLayout01 = (LinearLayout) holder.findViewById(R.id.item_layout1);
			mLayout02 = (LinearLayout) holder.findViewById(R.id.item_layout2);
			mLogo01 = (CircleImageView) holder.findViewById(R.id.item_logo1);
			mLogo02 = (CircleImageView) holder.findViewById(R.id.item_logo2);
			mName01 = (TextView) holder.findViewById(R.id.item_name1);
			mName02 = (TextView) holder.findViewById(R.id.item_name2);
		}

		public void setData(int position) {
			LBSListBean bean01 = null;
			LBSListBean bean02 = null;
			// An index past the end throws from items.get and leaves the bean null. On an odd
			// count this happens for the right cell of the last row.
			try {
				bean01 = items.get(position*2);
			} catch (Exception e) {
			}
			
			try {
				bean02 = items.get(position*2+1);
			} catch (Exception e) {
			}
			
			if (bean01 != null) {
				mName01.setText(bean01.getName());
				// Passes the bean's image and a 272 by 272 size to Util.getImageUrlByWidthHeight,
				// then loads the result with the def_50 options.
				loader.displayImage(Util.getImageUrlByWidthHeight(bean01.getImage(), 272, 272), mLogo01, ImageOption.def_50);
				// The bean is stored on the cell so the click handler reads the bean currently
				// shown, not one captured when the listener was made.
				mLayout01.setTag(bean01);
				mLayout01.setVisibility(View.VISIBLE);
			}else {
				// INVISIBLE keeps the cell's space in the row instead of collapsing it as GONE
				// would.
				mLayout01.setVisibility(View.INVISIBLE);
			}
			
			if (bean02 != null) {
				mName02.setText(bean02.getName());
				loader.displayImage(Util.getImageUrlByWidthHeight(bean02.getImage(), 272, 272), mLogo02, ImageOption.def_50);
				mLayout02.setTag(bean02);
				mLayout02.setVisibility(View.VISIBLE);
			}else {
				mLayout02.setVisibility(View.INVISIBLE);
			}
			
			// A new listener is set on every bind. It takes the bean from the view's tag, which
			// setData refreshes on each call.
			mLayout01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LBSListBean bean01 = (LBSListBean) v.getTag();
					Intent intent = new Intent(mContext,LBSSortActivity.class);
					intent.putExtra("id", bean01.getId());
					intent.putExtra("title", bean01.getName());
					mContext.startActivity(intent);
				}
			});
			
			mLayout02.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LBSListBean bean02 = (LBSListBean) v.getTag();
					Intent intent = new Intent(mContext,LBSSortActivity.class);
					intent.putExtra("id", bean02.getId());
					intent.putExtra("title", bean02.getName());
					mContext.startActivity(intent);
				}
			});
			
		}
		
	}
	
}
