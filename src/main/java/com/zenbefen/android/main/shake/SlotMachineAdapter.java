/*
 * Supplies a reel's 15 fixed labels as styled TextViews; the item at each position is its label
 * and its id is the position itself.
 */
package com.zenbefen.android.main.shake;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Items of a slot machine reel: the digits 0 to 9 (a score digit n stops the reel on item n),
 * then symbols used as resting positions.
 */
public class SlotMachineAdapter extends BaseAdapter {
	private static final String[] ITEMS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "★", "♦", "♣",
			"♥", "♠" };
	private Context mContext;

	public SlotMachineAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return ITEMS.length;
	}

	@Override
	public Object getItem(int position) {
		return ITEMS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already has its style, so only its text is set; new views are styled
		// once here.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(mContext);
			view.setGravity(Gravity.CENTER);
			view.setTextSize(36);
			view.setTextColor(Color.parseColor("#d84315"));
			view.setBackgroundColor(Color.WHITE);
			// 12 dp in pixels: at density 2 it gives 24 px sides and 12 px top and bottom.
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			view.setPadding(pad, pad / 2, pad, pad / 2);
		}
		view.setText(ITEMS[position]);
		return view;
	}
}
