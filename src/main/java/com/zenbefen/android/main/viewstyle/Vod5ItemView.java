/*
 * Renders one row of a video list and opens a detail screen when it is tapped. The constructor
 * inflates column_list_item and looks up the picture and the three text views. init must supply
 * the mapping, image options and loader before setData runs, since setData reads every field
 * through them. setData keeps the data object, and the shared click listener reads it when the row
 * is tapped.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.VodDetailActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.vod.VodBCDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalDb;

public class Vod5ItemView extends ItemView {
	private ViewDataMapping mapping;
	private DisplayImageOptions options;
	private ImageLoader loader;
	protected ImageView img_picture;
	protected TextView tv_name, tv_program,tv_time;
	private AnimateFirstDisplayListener afd;
	private Object data;

	public void init(ViewDataMapping mapping,DisplayImageOptions options,ImageLoader loader,AnimateFirstDisplayListener afd,FinalDb fdb){
		this.mapping = mapping;
		this.options = options;
		this.loader = loader;
		this.afd = afd;
	}
	public Vod5ItemView(Context context) {
		super(context);
		holder = LayoutInflater.from(mContext).inflate(
				R.layout.column_list_item, null);
		img_picture = (ImageView) holder
				.findViewById(R.id.column_item_iv);
		tv_name = (TextView) holder.findViewById(R.id.column_item_name);
		tv_program = (TextView) holder
				.findViewById(R.id.column_item_brief);
		tv_time = (TextView) holder
				.findViewById(R.id.column_item_channel);
	}

	public Vod5ItemView(View holder) {
		super(holder);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Items whose audio-only value is "1" open VodBCDetailActivity with id and name. All
			// other items open VodDetailActivity, which also receives the mapping's module data.
			if ("1".equals(mapping.getAudioOnly(data))) {
				Intent intent = new Intent(mContext,VodBCDetailActivity.class);
				intent.putExtra("id", mapping.getId(data));
				intent.putExtra("name", mapping.getTitle(data));
				mContext.startActivity(intent);
			}else{
				Intent intent = new Intent(mContext,
						VodDetailActivity.class);
				intent.putExtra("id", mapping.getId(data));
				intent.putExtra("name", mapping.getTitle(data));
				intent.putExtra(Variable.MODULE_DATE,mapping.getModuleData());
				mContext.startActivity(intent);
			}
		}
	};

	@Override
	public void setData(int position, Object data) {
		this.data = data;
		tv_name.setText(mapping.getTitle(data));
		// Keywords take priority over time. If both are empty, tv_time is left unchanged.
		if(!TextUtils.isEmpty(mapping.getKeyWords(data))){
			tv_time.setText(mapping.getKeyWords(data));
		}else if(!TextUtils.isEmpty(mapping.getTime(data))){
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
				// The time is read as seconds and multiplied by 1000 into milliseconds. For
				// example, "1000000000" becomes 1000000000000 ms. Non-numeric text throws
				// NumberFormatException, which is caught and leaves tv_time unchanged.
				tv_time.setText(sdf.format(new Date(Long.parseLong(mapping.getTime(data)) * 1000)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		tv_name.setTextColor(ConfigureUtils.colorScheme_main);
		tv_program.setText(mapping.getBrief(data));
		// The picture is fixed at 64x48dp, and the same size is requested from
		// Util.getImageUrlByWidthHeight.
		img_picture.setLayoutParams(new LinearLayout.LayoutParams(Util.toDip(64), Util.toDip(48)));
		String logo_url = mapping.getLogo(data);

		// Only a null logo falls back to the default drawable. An empty string is still passed to
		// the loader.
		if (logo_url != null ) {
			String url = Util.getImageUrlByWidthHeight(logo_url,
					Util.toDip(64), Util.toDip(48));
			loader.displayImage(url, img_picture, options, afd);
		}else {
			img_picture.setImageResource(R.drawable.default_logo_50);
		}
		// The listener reads the data field at click time, so it acts on whatever setData stored
		// last.
		holder.setOnClickListener(listener);
	}

}
