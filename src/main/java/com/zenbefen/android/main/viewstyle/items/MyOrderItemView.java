/*
 * Renders one row of an order list from an OrderBean. The first constructor inflates the row,
 * finds its views and builds the image options. init(loader) must be called before setData, which
 * uses the loader. setData shows picture, title, total price and state, colours the state for
 * "pay" and "unpay", and replaces the state text with a five-star rating when a star value exists.
 * It also fixes the row height and makes a click open the order's outlink.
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
import com.zenbefen.android.main.bean.OrderBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MyOrderItemView extends ItemView{
	
	protected  ImageView myorder_listitem_pic;//图片
	protected  TextView myorder_listitem_name;//名字
	protected  TextView myorder_listitem_info;//介绍
	protected  TextView myorder_listitem_condition;//状态
	protected  LinearLayout myorder_listitem_pingfen_ll;//评分
	
	//数据
	private OrderBean bean;
	private DisplayImageOptions options;
	private ImageLoader loader; 
	/**
	 * Must be called before setData, or displayImage runs on a null loader.
	 */
	public void init(ImageLoader loader){
		this.loader=loader;
	}
	
	public MyOrderItemView(Context context) {
		super(context);
		holder = LayoutInflater.from(mContext).inflate(R.layout.myorder_listitem, null);
		
		myorder_listitem_pic=(ImageView)holder.findViewById(R.id.myorder_listitem_pic);
		myorder_listitem_name=(TextView)holder.findViewById(R.id.myorder_listitem_name);
		myorder_listitem_info=(TextView)holder.findViewById(R.id.myorder_listitem_info);
		myorder_listitem_condition=(TextView)holder.findViewById(R.id.myorder_listitem_condition);
		myorder_listitem_pingfen_ll=(LinearLayout)holder.findViewById(R.id.myorder_listitem_pingfen_ll);
		// Empty, failed and loading images all fall back to the same default logo, scaled exactly,
		// using RGB_565 to save memory.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_logo_50)
				.showImageForEmptyUri(R.drawable.default_logo_50).showImageOnFail(R.drawable.default_logo_50)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
	}

	/**
	 * This constructor sets no child views or options, so setData on an instance built this way
	 * would fail on the null fields.
	 */
	public MyOrderItemView(View holder) {
		super(holder);
	}

	@Override
	public void setData(int position, Object data) {
		bean=(OrderBean) data;
		loader.displayImage(bean.getImage(), myorder_listitem_pic, options,new AnimateFirstDisplayListener());
		myorder_listitem_name.setText(bean.getTitle());
		myorder_listitem_info.setText("总价："+bean.getTeam_price());
		myorder_listitem_condition.setText(bean.getVstate());
		// Any other state leaves the text colour as it was.
		if("pay".equals(bean.getState())){
			myorder_listitem_condition.setTextColor(Color.parseColor("#29c78d"));
		}else if("unpay".equals(bean.getState())){
			myorder_listitem_condition.setTextColor(Color.parseColor("#fc6407"));
		}
		// An empty star string or the literal "null" counts as no rating. Any other value goes
		// through Float.valueOf, which throws on non-numeric text.
		if(!TextUtils.isEmpty(bean.getStar())&&!"null".equals(bean.getStar())){
		  myorder_listitem_condition.setVisibility(View.GONE);
		  myorder_listitem_pingfen_ll.setVisibility(View.VISIBLE);
		  setScoreView(Float.valueOf(bean.getStar()), myorder_listitem_pingfen_ll);
		}else{
		  myorder_listitem_condition.setVisibility(View.VISIBLE);
		  myorder_listitem_pingfen_ll.setVisibility(View.GONE);
		}
		// Row height is 78 scaled by the screen density, with full screen width.
		holder.setLayoutParams(new AbsListView.LayoutParams(Variable.WIDTH, (int)(78f*Variable.DESITY)));
		holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigureUtils.gotoDetail(mContext, "",bean.getTitle(), "", bean.getOutlink());
			}
		});
	}
	public void setScoreView(float score,LinearLayout myorder_listitem_pingfen_ll) {
		// Clearing first keeps repeated binds of a reused row from piling up stars.
		myorder_listitem_pingfen_ll.removeAllViews();
		// The fraction is truncated, so 3.7 gives three filled stars and two empty ones, always
		// five in total.
		int mark = (int) score;
		for (int i = 0; i < 5; i++) {
			ImageView oneStar = new ImageView(mContext);
			if (i < mark) {
				oneStar.setImageResource(R.drawable.pingjia_xingxing2);
			} else {
				oneStar.setImageResource(R.drawable.pingjia_xingxing1);
			}
			// Each star is 16 density units square with a 7-unit right gap, aligned to the bottom
			// of the row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(16f*Variable.DESITY), (int)(16f*Variable.DESITY));
			// 设置一个外边距 左,上,右,下
			params.setMargins(0, 0, (int) (7f*Variable.DESITY), 0);
			// 设置重力
			params.gravity = Gravity.BOTTOM;
			myorder_listitem_pingfen_ll.addView(oneStar, params);
		}
	}
}
