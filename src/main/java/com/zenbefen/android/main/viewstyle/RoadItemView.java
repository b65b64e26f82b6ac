/*
 * Builds one clickable list row for a RoadBean and fills it with the item's sort label, update
 * time, content, address and an optional picture. The constructor inflates the row and applies
 * card margins and background from the module data held statically by RoadFragment. setData binds
 * a bean, greys the content once its effect period has run out, and opens RoadDetailActivity with
 * the bean on click. init must supply the image loader before setData binds a bean that has a
 * picture URL.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.RoadBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.RoadDetailActivity;
import com.zenbefen.android.main.home.RoadFragment;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RoadItemView extends ItemView {
	protected TextView content, address, sortName, time;
	protected ImageView pic;
	protected RelativeLayout road_list_item_layout;
	private RoadBean bean;
	private ImageLoader loader;
	/**
	 * Stores the loader that setData uses for the picture. Only rows with a non-empty image URI
	 * use it, but they need it to be set first.
	 */
	public void init(ImageLoader loader) {
		this.loader = loader;
	}

	public RoadItemView(Context context) {
		super(context);
		holder = LayoutInflater.from(mContext).inflate(
				R.layout.road_list_item, null);
		content = (TextView) holder
				.findViewById(R.id.road_list_item_content_tv);
		address = (TextView) holder
				.findViewById(R.id.road_list_item_address_tv);
		sortName = (TextView) holder
				.findViewById(R.id.road_list_item_sortname_tv);
		time = (TextView) holder.findViewById(R.id.road_list_item_createtime_tv);
		pic = (ImageView) holder.findViewById(R.id.road_list_item_pic_img);
		road_list_item_layout = (RelativeLayout) holder
				.findViewById(R.id.road_list_item_layout);
		
		// Margins and card colour are applied only when at least one spacing is positive. The
		// bottom margin stays 0, so the gap between cards comes only from each card's top margin.
		int space = RoadFragment.getModuleData().getCard_horizontal_space();
		int v_space = RoadFragment.getModuleData().getCard_vertical_space();
		if (space > 0 || v_space > 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(Util.parseSize320(space), Util.parseSize320(v_space),
					Util.parseSize320(space), 0);
			road_list_item_layout
			.setBackgroundColor(RoadFragment.getModuleData().getCard_color());
			road_list_item_layout.setLayoutParams(lp);
			
			// The divider is a 1-pixel-high strip with the same horizontal inset as the card, so
			// it lines up with the card edges.
			LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			View view = holder.findViewById(R.id.road_item_line);
			linelp.setMargins(Util.parseSize320(space), 0,Util.parseSize320(space), 0);
			view.setLayoutParams(linelp);
			
		}	
	}

	/**
	 * Only the superclass receives the view here; the text and image fields stay unset.
	 */
	public RoadItemView(View holder) {
		super(holder);
	}

	@Override
	public void setData(int position, Object data) {
		// data must be a RoadBean, or the cast throws.
		bean = (RoadBean) data;
		sortName.setText(bean.getSort_name());
		// A colour string that Color.parseColor rejects is ignored, and the label keeps whatever
		// background it already had.
		try {
			sortName.setBackgroundColor(Color.parseColor(bean.getColor()));
		} catch (Exception e) {
		}
		// The update time is in seconds, so it is multiplied by 1000 to get milliseconds. A
		// non-numeric value is not caught here.
		time.setText(Util.convertTime(Long.parseLong(bean.getUpdateTime())
				* 1000));
		content.setText(bean.getContent());
		// An empty address leaves the text view as it was.
		if (!TextUtils.isEmpty(bean.getAddress()))
			address.setText(bean.getAddress());

		String picUrl = bean.getImgURI();
		if (TextUtils.isEmpty(picUrl)) {
			pic.setVisibility(View.GONE);
		} else {
			// The picture is half the screen width wide and 0.42 of it high, and the URL requests
			// that same size. For example, WIDTH 720 gives 360 by 302 (720 × 0.42 = 302.4,
			// truncated).
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					(int) (Variable.WIDTH * 0.5),
					(int) (Variable.WIDTH * 0.42));
			pic.setLayoutParams(ll);
			pic.setVisibility(View.VISIBLE);
			pic.setTag(picUrl);
			loader.displayImage(
					Util.getImageUrlByWidthHeight(picUrl,
							(int) (Variable.WIDTH * 0.5),
							(int) (Variable.WIDTH * 0.42)), pic, ImageOption.def_50);
		}
		try {
			// grey out the text once the effect time (minutes) has passed since the update
			long i = Long.parseLong(bean.getEffectTime()) * 60 * 1000;
			long n = System.currentTimeMillis();
			long j = n - Long.parseLong(bean.getUpdateTime()) * 1000;
			if (i < j) {
				content.setTextColor(mContext.getResources().getColor(
						R.color.road_grey_color));
			} else {
				content.setTextColor(Color.parseColor("#000000"));
			}
		} catch (Exception e) {
		}
		// The listener reads the bean field when clicked, so it always sends the bean most
		// recently bound to this row.
		holder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RoadDetailActivity.class);
				intent.putExtra("data", bean);
				mContext.startActivity(intent);
			}
		});
	}
}
