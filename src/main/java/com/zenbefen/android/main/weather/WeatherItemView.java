/*
 * Assembles a full-screen weather page in which a black mask is drawn beneath the city view, which
 * is offset 45dp from the top. The city view's inner scroll offset drives the mask's opacity. Each
 * reported offset is clamped to 0..300, and half of it becomes the mask alpha, so scrolling
 * further darkens it up to alpha 150. The city name and database loading are passed straight
 * through to the city view.
 */
package com.zenbefen.android.main.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.Util;
import com.lib.util.MLog;

import net.tsz.afinal.FinalDb;

public class WeatherItemView extends RelativeLayout {
	private ImageView weatherBgView;
	private WeatherCityView cityView;
	private Handler handler=new Handler();
	public WeatherItemView(Context context,AttributeSet attrs) {
		super(context,attrs);
		setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		weatherBgView = new ImageView(context, null);
		weatherBgView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Variable.HEIGHT));

		srcBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_bg);
		weatherBgView.setImageBitmap(srcBitMap);

		cityView = new WeatherCityView(context, null,"");
		LayoutParams param = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		param.topMargin = Util.toDip(45);
		cityView.setLayoutParams(param);
		
		// The black background starts at alpha 0, which makes it fully transparent. It is added
		// before cityView, so it draws beneath it.
		maskView = new ImageView(getContext());
		maskView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		maskView.setBackgroundColor(Color.parseColor("#000000"));
		maskView.getBackground().setAlpha(0);
		addView(maskView);
		this.addView(cityView);

		// The listener receives the inner scroller's vertical offset on every vertical scroll
		// change.
		cityView.mWeatherScrollerView.setChange(new WeatherScrollerView.ScrollerChange() {
			@Override
			public void change(float t) {
				MLog.log("t:%0",t);
				if(t<0){
					t = 0;
				}
				// Example: offset 450 clamps to 300, giving alpha 150; offset 100 gives alpha 50;
				// offset -20 gives alpha 0.
				if(t >= 300){
					t = 300;
				}
				// Skips redundant alpha updates when the clamped value has not changed, such as
				// repeated scrolls beyond 300.
				if (t == currentPosition) {
					return;
				}
				currentPosition = t;
				maskView.getBackground().setAlpha(new Double(t * 0.5).intValue());
				
 			}
 		});
		
	}
 
	private Bitmap srcBitMap;
	private Bitmap bitTrans;
	ImageView maskView;
	/**
	 * Holds the last clamped offset applied to the mask; it starts at 0, which matches the initial
	 * alpha.
	 */
	private float currentPosition=0f;
	public void setCityName(String cityName) {
		cityView.setCityName(cityName);
	}

	public void show(FinalDb fdb) {
		cityView.show(fdb);
	}
	
	public String getCityName() {
		return cityView.getCityName();
	}
}
