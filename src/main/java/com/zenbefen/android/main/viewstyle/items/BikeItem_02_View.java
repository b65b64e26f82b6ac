/*
 * Renders one bike-region row. The Context constructor inflates the region layout and finds its
 * four text views. setData fills them from a BikeBean and sets a click that opens the region
 * detail screen with the region id and name.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.bean.BikeBean;
import com.zenbefen.android.main.bike.BikeRegionDetailActivity;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BikeItem_02_View extends ItemView {
	protected TextView name, station_num, station, distance;
	private ImageLoader loader;
	private BikeBean bean;

	public void init(ImageLoader loader) {
		this.loader = loader;
	}

	public BikeItem_02_View(Context context) {
		super(context);
		holder = LayoutInflater.from(mContext).inflate(R.layout.bike_region_list_item, null);

		name = (TextView) holder.findViewById(R.id.name);
		station_num = (TextView) holder.findViewById(R.id.station_num);
		station = (TextView) holder.findViewById(R.id.station);
		distance = (TextView) holder.findViewById(R.id.distance);
	}

	public BikeItem_02_View(View holder) {
		super(holder);
	}

	@Override
	public void setData(int position, Object data) {
		bean = (BikeBean) data;

		name.setText(bean.getName());
		station.setText(bean.getStation());
		// The station count is wrapped in a fixed phrase; for example, 5 gives "共5个站点".
		station_num.setText("共" + bean.getStationNum() + "个站点");
		// An empty or null distance falls back to the fixed text "距离不详".
		if (!TextUtils.isEmpty(bean.getDistance())) {
			distance.setText(bean.getDistance());
		} else {
			distance.setText("距离不详");
		}
		holder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity is started through mContext cast to BaseActivity. Any other kind of
				// context makes the click throw ClassCastException.
				Intent it = new Intent(mContext, BikeRegionDetailActivity.class);
				it.putExtra("region_id", bean.getDataId());
				it.putExtra("region_name", bean.getName());
				((BaseActivity) mContext).startActivity(it);
			}
		});

	}

}
