/*
 * Renders one bike-station row in a list. The Context constructor inflates the station layout,
 * looks up its views and prepares the icon size and image display options. init supplies the
 * ImageLoader. setData fills the row from a BikeBean and sets a click that opens the station
 * detail screen. init must be called before setData, because setData calls loader.displayImage.
 * The View-holder constructor does not look up the child views, so setData relies on an instance
 * built with the Context constructor.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.BikeBean;
import com.zenbefen.android.main.bike.BikeStationDetailActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class BikeItem_01_View extends ItemView {

	protected TextView name, currentnum, park_num, address, distance;
	protected ImageView station_icon;
	private ImageLoader loader;
	private RelativeLayout.LayoutParams params;
	private DisplayImageOptions options;
	private BikeBean bean;
	
	
	public void init(ImageLoader loader){
		this.loader = loader;
	}
	
	public BikeItem_01_View(Context context) {
		super(context);
		holder = LayoutInflater.from(mContext).inflate(R.layout.bike_station_list_item, null);

		name = (TextView) holder.findViewById(R.id.name);
		currentnum = (TextView) holder.findViewById(R.id.currentnum);
		park_num = (TextView) holder.findViewById(R.id.park_num);
		address = (TextView) holder.findViewById(R.id.address);
		distance = (TextView) holder.findViewById(R.id.distance);
		
		station_icon = (ImageView) holder.findViewById(R.id.station_icon);
		
		// The icon is fixed at 65 density-scaled units square, with 3-unit top and bottom margins,
		// and each value is truncated to int; for example, DESITY 2.0 gives 130x130 px with 6 px
		// margins.
		params = new RelativeLayout.LayoutParams((int) (65 * Variable.DESITY), (int) (65 * Variable.DESITY));
		params.topMargin = (int) (3 * Variable.DESITY);
		params.bottomMargin = (int) (3 * Variable.DESITY);
		
		// The default logo shows while loading, for an empty URI and on failure. Images are cached
		// in memory and on disk, scaled exactly, and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_logo_50).showImageForEmptyUri(R.drawable.default_logo_50).showImageOnFail(R.drawable.default_logo_50).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	
	}
	
	public BikeItem_01_View(View holder){
		super(holder);
	}
	
	@Override
	public void setData(int position, Object data) {
		bean = (BikeBean) data;
		name.setText(bean.getName());
		currentnum.setText("可借车数："+bean.getCurrentNum());
		park_num.setText("可停车位："+bean.getParkNum());
		// The distance row is hidden when the distance is empty, null or the literal text "null",
		// so a missing value is never displayed.
		if(!TextUtils.isEmpty(bean.getDistance()) && !"null".equals(bean.getDistance())){
			distance.setText(bean.getDistance());
			holder.findViewById(R.id.distance_layout).setVisibility(View.VISIBLE);
		}else{
			holder.findViewById(R.id.distance_layout).setVisibility(View.GONE);
		}
		
		address.setText(bean.getAddress());
		
		station_icon.setLayoutParams(params);
		
		// Requests a 100x100 variant of the station icon URL.
		loader.displayImage(Util.getImageUrlByWidthHeight(bean.getStation_icon(), 100, 100), station_icon, options);
		// Each bind installs a new listener. The listener reads the bean field when it is clicked,
		// so a reused row opens the station it was bound to last.
		holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT > 5) {
				}
				// The detail screen receives the station id, distance and name as extras.
				Intent it = new Intent(mContext, BikeStationDetailActivity.class);
				it.putExtra("station_id", bean.getDataId());
				it.putExtra("distance", bean.getDistance());
				it.putExtra("station_name", bean.getName());
				mContext.startActivity(it);
			}
		});
	}

}
