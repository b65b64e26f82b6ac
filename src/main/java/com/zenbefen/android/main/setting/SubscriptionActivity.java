/*
 * Lists every module in ConfigureUtils.module_list with an add/confirm icon so the user can
 * subscribe to or unsubscribe from each one. The adapter reads that shared list directly. Tapping
 * an icon flips the item's is_sub flag, passes the new state to ConfigureUtils.changeSubModule,
 * and calls notifyDataSetChanged so the icon is redrawn from the flag.
 */
package com.zenbefen.android.main.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.util.List;

public class SubscriptionActivity extends BaseSimpleActivity {

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subcription_layout);
		
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("订阅");
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		
		listView = (ListView) findViewById(R.id.listview);
		initData();
	}

	private void initData() {
		listView.setAdapter(new DataAdapter());
	}

	private class DataAdapter extends BaseAdapter {

		/**
		 * Holds a reference to the shared module list, so getCount and getView read its contents
		 * as they are at each call.
		 */
		private List<ModuleData> items = ConfigureUtils.module_list;

		@Override
		public int getCount() {
			return items.size();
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
			ItemView holder = null;
			// A recycled row reuses the ItemView stored in its tag; a new row inflates the layout
			// and stores one there.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.subcription_item_layout, null);
				holder = new ItemView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemView) convertView.getTag();
			}
			final ModuleData item = items.get(position);
			if(item.isIs_sub()){
				holder.iv_select.setImageResource(R.drawable.zaker_rss_confirm);
			}else{
				holder.iv_select.setImageResource(R.drawable.zaker_rss_add);
			}
			holder.iv_select.setTag(items.get(position));
			// The listener is replaced on every bind, so a recycled row always acts on the item
			// captured for the current position, not on an earlier one.
			holder.iv_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					item.setIs_sub(!item.isIs_sub());
					ConfigureUtils.changeSubModule(item.getModule_id(), item.isIs_sub());
					notifyDataSetChanged();
				}
			});
			holder.tv_name.setText(item.getName());
			return convertView;
		}

	}

	/**
	 * Caches the row's icon and name views, found once when the row is inflated, so later binds
	 * skip findViewById.
	 */
	public class ItemView {

		public View holder;

		public ImageView iv_select;
		public TextView tv_name;

		public ItemView(View holder) {
			this.holder = holder;
			tv_name = (TextView) holder.findViewById(R.id.tv_name);
			iv_select = (ImageView) holder.findViewById(R.id.iv_select);
		}

	}

}
