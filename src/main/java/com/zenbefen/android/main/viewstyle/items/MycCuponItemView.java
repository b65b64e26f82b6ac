/*
 * Renders one coupon row in a list. The Context constructor inflates the row layout, caches its
 * child views and builds the image options once; setData then fills those views from a CouponBean
 * each time the row is bound. Call init with an ImageLoader before setData, because setData loads
 * the picture through that loader. Each bind also sets the text colors from the consume and
 * evaluation flags, draws the star rating through setScoreView, fixes the row size and attaches a
 * click that opens the coupon's outlink.
 */
package com.zenbefen.android.main.viewstyle.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.CouponBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MycCuponItemView extends ItemView {
	
	
	private ImageView mycoupon_listitem_pic;
	private TextView mycoupon_listitem_name;
	private TextView mycoupon_listitem_info;
	private TextView mycoupon_listitem_infono;
	private TextView mycoupon_listitem_condition;
	private ImageView mycoupon_listitem_time_iv;
	private TextView mycoupon_listitem_time;
	private LinearLayout mycoupon_listitem_pingfen_ll;
	
	private ImageLoader loader;
	public void init(ImageLoader loader){
		this.loader = loader;
	}
	private DisplayImageOptions options;
	public MycCuponItemView(Context context){
		super(context);
		holder = LayoutInflater.from(mContext).inflate(R.layout.mycoupon_listitem, null);
		mycoupon_listitem_pic = (ImageView) holder.findViewById(R.id.mycoupon_listitem_pic);
		mycoupon_listitem_name = (TextView) holder.findViewById(R.id.mycoupon_listitem_name);
		mycoupon_listitem_info = (TextView) holder.findViewById(R.id.mycoupon_listitem_info);
		mycoupon_listitem_infono = (TextView) holder.findViewById(R.id.mycoupon_listitem_infono);
		mycoupon_listitem_condition = (TextView) holder.findViewById(R.id.mycoupon_listitem_condition);
		mycoupon_listitem_time_iv = (ImageView) holder.findViewById(R.id.mycoupon_listitem_time_iv);
		mycoupon_listitem_time = (TextView) holder.findViewById(R.id.mycoupon_listitem_time);
		mycoupon_listitem_pingfen_ll = (LinearLayout) holder.findViewById(R.id.mycoupon_listitem_pingfen_ll);
		
		
		// The stub, empty-URI and failure cases all show the same default logo. Images are cached
		// in memory and on disk and decoded as RGB_565, which uses less memory per pixel than
		// ARGB_8888.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_logo_50).showImageForEmptyUri(R.drawable.default_logo_50).showImageOnFail(R.drawable.default_logo_50).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	/**
	 * This constructor skips inflation, so the view fields and options stay unset; only the
	 * Context constructor prepares them for setData.
	 */
	public MycCuponItemView(View holder) {
		super(holder);
	}
	/**
	 * The bean is kept in a field so the click listener reads the bean from the most recent bind.
	 */
	private CouponBean bean;
	@Override
	public void setData(final int position, Object data) {
		bean = (CouponBean) data;
		
		
		loader.displayImage(bean.getImage(), mycoupon_listitem_pic,options, new AnimateFirstDisplayListener());
		mycoupon_listitem_name.setText(bean.getTitle());
		mycoupon_listitem_infono.setText("券号："+bean.getCoupon_id());
		mycoupon_listitem_info.setText("密码："+bean.getSecret());
    	// An empty time string means no expiry is shown; it stays empty whenever parsing below
    	// fails.
    	String time = "";
		try {
	    	SimpleDateFormat	sdf = new SimpleDateFormat("yyyy-MM-dd");
	    	// expire_time is read as seconds since the epoch and multiplied by 1000 to get Date
	    	// milliseconds, so "86400" becomes 86,400,000 ms, one day after the epoch. A null or
	    	// non-numeric value throws, the catch swallows it and time stays empty.
	    	Date date = new Date(Long.valueOf(bean.getExpire_time())*1000); 
	    	time = sdf.format(date);
		}catch(Exception e){
			
		}
    	
    	if (!TextUtils.isEmpty(time)) {
    		mycoupon_listitem_time.setText("有效期至"+time);
    		mycoupon_listitem_time.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the row's layout the same whether or not an expiry
			// is shown.
			mycoupon_listitem_time.setVisibility(View.INVISIBLE);
		}
    	
    	if (!TextUtils.isEmpty(bean.getState())) {
    		mycoupon_listitem_condition.setText(bean.getState());
    		mycoupon_listitem_condition.setVisibility(View.VISIBLE);
		}else {
			mycoupon_listitem_condition.setVisibility(View.INVISIBLE);
		}
    	
    	// The row is greyed only when neither flag equals "N"; a null flag also counts as not "N".
    	// For example, consume "Y" with evaluation "Y" greys the row, while consume "N" keeps the
    	// normal colors.
    	if (!"N".equals(bean.getConsume()) && !"N".equals(bean.getEvaluation())) {
    		mycoupon_listitem_name.setTextColor(Color.parseColor("#c6c6c6"));
        	mycoupon_listitem_info.setTextColor(Color.parseColor("#c6c6c6"));
        	mycoupon_listitem_infono.setTextColor(Color.parseColor("#c6c6c6"));
        	mycoupon_listitem_time.setTextColor(Color.parseColor("#c6c6c6"));
        	mycoupon_listitem_condition.setTextColor(Color.parseColor("#c6c6c6"));
        	mycoupon_listitem_time_iv.setImageResource(R.drawable.ic_vouchers_time_disable);
		}else {
			mycoupon_listitem_name.setTextColor(Color.parseColor("#000000"));
        	mycoupon_listitem_info.setTextColor(Color.parseColor("#969696"));
        	mycoupon_listitem_infono.setTextColor(Color.parseColor("#969696"));
        	mycoupon_listitem_time.setTextColor(Color.parseColor("#969696"));
        	mycoupon_listitem_condition.setTextColor(Color.parseColor("#fc6407"));
        	mycoupon_listitem_time_iv.setImageResource(R.drawable.ic_vouchers_time_normal);
		}
    	
    	// The literal text "null" is treated like an empty value, so no stars are shown; any other
    	// value must parse as a float here.
    	if (!TextUtils.isEmpty(bean.getStar()) && !"null".equals(bean.getStar())) {
    		mycoupon_listitem_pingfen_ll.setVisibility(View.VISIBLE);
    		setScoreView(Float.valueOf(bean.getStar()), mycoupon_listitem_pingfen_ll);
		}else {
			mycoupon_listitem_pingfen_ll.setVisibility(View.GONE);
		}
		
		
		// The width comes from Variable.WIDTH, and the height is 130 scaled by Variable.DESITY.
		holder.setLayoutParams(new AbsListView.LayoutParams(Variable.WIDTH, (int) (130 * Variable.DESITY)));
		// Each bind replaces the previous listener, so a recycled row opens the coupon it
		// currently shows.
		holder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfigureUtils.gotoDetail(mContext, "", bean.getTitle(), "", bean.getOutlink());
				
			}
		});
	}
	
	/**
	 * Clears the layout and adds exactly five stars, filling the first (int)score of them. The
	 * cast truncates, so 3.7 gives 3 filled and 2 empty; 5 or more fills all five, and anything
	 * below 1 fills none.
	 */
	public void setScoreView(float score, LinearLayout myorder_listitem_pingfen_ll) {
		myorder_listitem_pingfen_ll.removeAllViews();
		int mark = (int)score;
		for (int i = 0; i < 5; i++) {
			ImageView oneStar = new ImageView(mContext);
			if (i<mark) {
				oneStar.setImageResource(R.drawable.pingjia_xingxing2);
			}else {
				oneStar.setImageResource(R.drawable.pingjia_xingxing1);
			}
			// Each star is 16 by 16 scaled by density, with a 7-unit right margin, aligned to the
			// bottom of the row.
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams((int)(16*Variable.DESITY), (int)(16*Variable.DESITY));
			params.setMargins(0, 0, (int)(7*Variable.DESITY), 0);
			params.gravity = Gravity.BOTTOM;
			myorder_listitem_pingfen_ll.addView(oneStar, params);
		}
	}

}
