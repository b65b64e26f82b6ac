/*
 * Builds and fills one list row for a live channel. The Context constructor inflates the row
 * layout and finds its child views. init then stores the shared mapping, image loader and module
 * settings and lays out margins, card colour and divider, and setData binds one data object to the
 * texts and logo. A tap opens a detail screen chosen by platform version and by the item's audio
 * flag, passing the item id and module settings. init must run before setData, because setData and
 * the click listener read the mapping, loader and module data that init stores.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.LiveDetailActivity;
import com.zenbefen.android.main.detail.LiveDetailActivity2;
import com.zenbefen.android.main.detail.LiveFMDetailActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalDb;

public class  LiveItemView  extends ItemView{
	
	protected LinearLayout layout;
	protected ImageView img_picture;
	protected TextView tv_name;
	protected TextView tv_program;
	protected TextView tv_time;
	protected View line;
	
	private ImageLoader loader;
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener afd;
	private ViewDataMapping mapping;
	private ModuleData mModuleData;
	/**
	 * Last object passed to setData; the click listener reads it when tapped, so a row that is
	 * reused opens the item it currently shows.
	 */
	private Object data;
	/**
	 * Any card spacing above zero turns on card mode: both side margins take the horizontal
	 * spacing and the top margin the vertical spacing, each through Util.parseSize320, the card
	 * colour fills the row and the divider gets a 1 dip height. Otherwise only fixed 10 dip side
	 * margins are set. The divider colour is parsed in both cases, so getDividerColor must give a
	 * string Color.parseColor accepts.
	 */
	public void init(ViewDataMapping mapping,DisplayImageOptions options, ImageLoader loader,
			AnimateFirstDisplayListener afd, FinalDb fdb,ModuleData mModuleData) {
		this.mapping = mapping;
		this.options = options;
		this.loader = loader;
		this.mModuleData=mModuleData;
		this.afd=afd;
		// These casts require item_card_5 to place the row in a RelativeLayout and the divider in
		// a LinearLayout; any other parent throws ClassCastException here.
		RelativeLayout.LayoutParams lp=(android.widget.RelativeLayout.LayoutParams) layout.getLayoutParams();
		
		LinearLayout.LayoutParams line_lp = (android.widget.LinearLayout.LayoutParams) line.getLayoutParams();
		if(mModuleData.getCard_horizontal_space()>0||mModuleData.getCard_vertical_space()>0){
			lp.leftMargin=Util.parseSize320(mModuleData.getCard_horizontal_space());
			lp.rightMargin=Util.parseSize320(mModuleData.getCard_horizontal_space());
			lp.topMargin=Util.parseSize320(mModuleData.getCard_vertical_space());
			layout.setLayoutParams(lp);
			layout.setBackgroundColor(mModuleData.getCard_color());
			line_lp.height = Util.dip2px(mContext, 1);
			line.setLayoutParams(line_lp);
		}else {
			lp.leftMargin=Util.dip2px(mContext, 10);
			lp.rightMargin=Util.dip2px(mContext, 10);
			layout.setLayoutParams(lp);
		}
		line.setBackgroundColor(Color.parseColor(mModuleData.getDividerColor()));
	}

	public LiveItemView(Context context) {
		super(context);
		// Inflated without a parent, so the root gets no layout params from its XML until it is
		// added to a container.
		holder = LayoutInflater.from(mContext).inflate(R.layout.item_card_5, null);
		layout = (LinearLayout)holder.findViewById(R.id.list_item_layout);
		img_picture = (ImageView)holder.findViewById(R.id.list_item_logo);
		tv_name = (TextView)holder.findViewById(R.id.list_item_name);
		tv_program = (TextView)holder.findViewById(R.id.list_item_program);
		tv_time = (TextView)holder.findViewById(R.id.list_item_time);
		line=holder.findViewById(R.id.list_item_line);
	}

	/**
	 * Only hands the view to ItemView; the child view fields are not looked up here.
	 */
	public LiveItemView(View holder) {
		super(holder);
	}
	@Override
	public void setData(int position, Object data) {
		this.data = data;

		tv_name.setText(mapping.getTitle(data));
		tv_time.setText(mapping.getTime(data));
		tv_program.setText(mapping.getBrief(data));
		img_picture.setLayoutParams(new LinearLayout.LayoutParams(Util.toDip(64), Util.toDip(48)));
		String logo_url = mapping.getLogo(data);
		if(logo_url != null) {
			String url = Util.getImageUrlByWidthHeight(logo_url, Util.toDip(64), Util.toDip(48));
			loader.displayImage(url, img_picture, options,afd);
		}else {
			img_picture.setImageResource(R.drawable.default_logo_50);
		}
		holder.setOnClickListener(listener);

	}

	/**
	 * Only an audio flag of exactly "0" opens a LiveDetail screen: LiveDetailActivity2 above API
	 * level 10, LiveDetailActivity at or below it. Any other value, null included, opens
	 * LiveFMDetailActivity on every version. Each intent carries the id under "id" and the module
	 * data under Variable.MODULE_DATE.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Build.VERSION.SDK_INT > 10) {
				if("0".equals(mapping.getAudioOnly(data))){
					Intent intent = new Intent(mContext, LiveDetailActivity2.class);
					intent.putExtra("id", mapping.getId(data));
					intent.putExtra(Variable.MODULE_DATE, mModuleData);
					mContext.startActivity(intent);
				}else{
					Intent intent = new Intent(mContext, LiveFMDetailActivity.class);
					intent.putExtra("id", mapping.getId(data));
					intent.putExtra(Variable.MODULE_DATE, mModuleData);
					mContext.startActivity(intent);
				}

			} else {
				if("0".equals(mapping.getAudioOnly(data))){
					Intent intent = new Intent(mContext, LiveDetailActivity.class);
					intent.putExtra("id", mapping.getId(data));
					intent.putExtra(Variable.MODULE_DATE, mModuleData);
					mContext.startActivity(intent);
				}else {
					Intent intent = new Intent(mContext, LiveFMDetailActivity.class);
					intent.putExtra("id", mapping.getId(data));
					intent.putExtra(Variable.MODULE_DATE, mModuleData);
					mContext.startActivity(intent);
				}
			}
		}
	};

}
