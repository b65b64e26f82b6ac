/*
 * Renders one bike notice row by reusing the region list layout. setData puts the notice title in
 * the name view, the region name in the station view and the station name in the near_u view. It
 * hides the location icon and station count and shows the formatted creation time in the distance
 * view. Clicking opens the notice detail screen with the notice id.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.BikeBean;
import com.zenbefen.android.main.bike.BikeNoticeDetailActivity;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BikeItem_03_View extends ItemView {
	protected TextView name, station_num, station, distance, near_u;
	protected ImageView icon_loc;
	private ImageLoader loader;

	private BikeBean bean;

	public void init(ImageLoader loader) {
		this.loader = loader;
	}

	public BikeItem_03_View(Context context) {
		super(context);
		holder = LayoutInflater.from(mContext).inflate(R.layout.bike_region_list_item, null);

		name = (TextView) holder.findViewById(R.id.name);
		station_num = (TextView) holder.findViewById(R.id.station_num);
		station = (TextView) holder.findViewById(R.id.station);
		distance = (TextView) holder.findViewById(R.id.distance);
		near_u = (TextView) holder.findViewById(R.id.near_u);
		icon_loc = (ImageView) holder.findViewById(R.id.icon_loc);
	}

	public BikeItem_03_View(View holder) {
		super(holder);
	}

	@Override
	public void setData(int position, Object data) {
		bean = (BikeBean) data;

		name.setText(bean.getTitle());
		String sName = bean.getStationName();
		// Station and region names that are empty, null or the text "null" are shown as blank.
		if (TextUtils.isEmpty(sName) || sName.equals("null")) {
			sName = "";
		}
		String rName = bean.getRegionName();
		if (TextUtils.isEmpty(rName) || rName.equals("null")) {
			rName = "";
		}
		station.setText(rName);
		near_u.setText(sName);
		icon_loc.setVisibility(View.GONE);

		station_num.setVisibility(View.GONE);
		// create_time is parsed as seconds and multiplied by 1000 to get milliseconds; for
		// example, "1500000000" becomes 1500000000000. A non-numeric or null value throws
		// NumberFormatException, and the distance view is then hidden.
		try {
			distance.setText(Util.convertTime(Long.parseLong(bean.getCreate_time()) * 1000));
		} catch (NumberFormatException e) {
			distance.setVisibility(View.GONE);
		}

		// The listener reads the bean field when it is clicked, so it uses the notice bound last.
		holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BikeNoticeDetailActivity.class);
				intent.putExtra("notice_id", bean.getDataId());
				mContext.startActivity(intent);
			}
		});

	}

}
