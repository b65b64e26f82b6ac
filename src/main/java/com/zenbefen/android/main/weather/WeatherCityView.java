/*
 * Shows one city's weather as a full-screen page: a background image with a pull-to-refresh
 * WeatherScrollerView on top, which holds the weather_layout content. show(fdb) starts the first
 * fetch through WeatherProcessor.getWeatherInfo only once. A pull-refresh calls getWeather after
 * 600 ms. Both fetches report through handler, which fills the views with the WeatherBean list on
 * what 1 or 3 and shows msg.obj as a toast on 2. The background comes from a weather.png file
 * under Variable.AD_PATH that is downloaded from the first bean's background URL; when that file
 * is absent, a drawable is used instead.
 */
package com.zenbefen.android.main.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.WeatherBean;
import com.zenbefen.android.main.bean.WeatherIndexBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class WeatherCityView extends RelativeLayout implements IXListViewListener {
	private Context mContext;
	private View mContentView;
	public WeatherScrollerView mWeatherScrollerView;
	private int mCurrentDay;
	private List<WeatherIndexBean> mIndexList;
	private FinalDb fdb;
	private boolean isLoad = false;
	private String cityName;
	
	/**
	 * Index 0 is Sunday, which matches Calendar.DAY_OF_WEEK minus one.
	 */
	private String[] mDayNames = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private List<String> mDayList = new ArrayList<String>();
	private WeatherProcessor weatherProcessor = new WeatherProcessor();

	/**
	 * Keyed by city name, holding only this view's own entry; setDataToView looks it up by the
	 * bean's city name, so the background updates only when that name equals cityName.
	 */
	protected  Map<String, ImageView> mWeatherBgMap = new HashMap<String, ImageView>();
	
	private ImageLoader loader;
	private FinalHttp fh;
	AnimateFirstDisplayListener animateFirstDisplayListener;
	DisplayImageOptions option;
	
	public WeatherCityView(Context context,AttributeSet attrs ,String cityName){
		super(context, attrs);
		this.cityName = cityName;
		this.mContext = context;
		// The scroller must exist before initView, which adds the inflated content to its
		// dataView.
		mWeatherScrollerView = new WeatherScrollerView(mContext);
		loader = ImageLoader.getInstance();
		fh = Util.getFinalHttp();
		animateFirstDisplayListener = new AnimateFirstDisplayListener();
		option = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		initView();
		calculateWeekday();
		mWeatherScrollerView.setXListViewListener(this);
	}
	
	public void setWeatherBg(View weatherBg){
	}
	
	private void initView() {
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.weather_layout, null);
		mWeatherScrollerView.dataView.addView(mContentView);
		ImageView weatherBg = new ImageView(mContext);
		// The background ImageView is sized to the full screen, Variable.WIDTH by Variable.HEIGHT.
		LayoutParams params = new LayoutParams(Variable.WIDTH,Variable.HEIGHT);
		weatherBg.setLayoutParams(params);
		weatherBg.setScaleType(ImageView.ScaleType.FIT_XY);
		// weather.png is one file shared by every city, so a new page starts with whichever
		// background was downloaded last.
		Bitmap mBitmap = getWeatherBg();
		if (mBitmap != null) {
			weatherBg.setImageBitmap(mBitmap);
		} else {
			weatherBg.setImageResource(R.drawable.weather_bg);
		}
		addView(weatherBg);
		addView(mWeatherScrollerView);
		// The map key is the constructor's cityName; setCityName later does not re-key it.
		mWeatherBgMap.put(cityName, weatherBg);
	}
	
	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	private void calculateWeekday() {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so mCurrentDay falls in 0..6.
		mCurrentDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		getDayList();
	}

	private void getDayList() {
		mDayList.clear();
		for (int i = 0; i < 7; i++) {
			// The list rotates to begin at today. For example, on a Wednesday mCurrentDay is 3, so
			// i = 0 gives index 3 (Wednesday) and i = 4 wraps to 0 (Sunday).
			int w = (mCurrentDay + i) % 7;
			mDayList.add(mDayNames[w]);
		}
	}
	
	public void show(FinalDb fdb) {
		this.fdb = fdb;
		// Only the first call fetches; later calls just store the newer fdb, which onRefresh then
		// uses.
		if(!isLoad){
			weatherProcessor.getWeatherInfo(fdb,cityName, handler);
			isLoad = true;
		}
	}

	private void setDataToView(List<WeatherBean> list, View view) {
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.weather_news_layout);
		LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.header_air_quality_index_layout);
		TextView mHeaderAirIndex = (TextView) view.findViewById(R.id.header_air_quality_index);
		TextView mCurrentDayTv = (TextView) view.findViewById(R.id.week_day);
		ImageView mWeatherImg = (ImageView) view.findViewById(R.id.weather_img);
		TextView mTempRange = (TextView) view.findViewById(R.id.temperature_range);
		if(Variable.WIDTH < 800){
			// Text is scaled down on narrow screens; at a width of 480 the size is 480/800 × 42 =
			// 25.2.
			mTempRange.setTextSize(Variable.WIDTH/800.0f*42);
		}
		TextView mWeatherBrief = (TextView) view.findViewById(R.id.weather_brief);
		TextView mWindLevel = (TextView) view.findViewById(R.id.weather_wind);
		TextView mHumidity = (TextView) view.findViewById(R.id.weather_humidity);
		TextView mRay = (TextView) view.findViewById(R.id.weather_ray);
		TextView mUpdateTime = (TextView) view.findViewById(R.id.release_time);

		LinearLayout mHorLayout = (LinearLayout) view.findViewById(R.id.weather_horizontal_item_layout);
		if (mHorLayout.getChildCount() > 0) {
			// Old forecast columns are cleared so that a refresh does not append duplicates.
			mHorLayout.removeAllViews();
		}
		// Each forecast column is a third of the screen width, so three columns fill the width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Variable.WIDTH / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
		int len = list.size();
		for (int index = 0; index < len; index++) {
			WeatherBean bean = list.get(index);
			LinearLayout horItemLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.weather_item_layout,null);
			horItemLayout.setLayoutParams(params);
			TextView mDayTv1 = (TextView) horItemLayout.findViewById(R.id.date1);
			ImageView weather_icon1 = (ImageView) horItemLayout.findViewById(R.id.weather_icon1);
			TextView mTemp1 = (TextView) horItemLayout.findViewById(R.id.temp1);
			TextView weather_brief1 = (TextView) horItemLayout.findViewById(R.id.weather_brief1);
			TextView weather_wind1 = (TextView) horItemLayout.findViewById(R.id.weather_wind1);

			// Column labels follow mDayList, so column 0 is today; mDayList holds seven entries.
			mDayTv1.setText(mDayList.get(index));
			mTemp1.setText(bean.getTemp_range());
			weather_brief1.setText(bean.getWeather_brief());
			weather_wind1.setText(bean.getWind_level());
			// The first image URL of each bean becomes that day's icon.
			loader.displayImage(bean.getImage_url_list().get(0), weather_icon1,animateFirstDisplayListener);

			mHorLayout.addView(horItemLayout);

			// The first bean, today, also fills the header, the index slots, the air-quality block
			// and the background.
			if (index == 0) {
				mHeaderAirIndex.setText(bean.getPm2_5());
				try{
					loader.displayImage(bean.getImage_url_list().get(0), mWeatherImg);
				}catch(Exception e){
					e.printStackTrace();
				}
				mTempRange.setText(bean.getTemp_range());
				mWeatherBrief.setText(bean.getWeather_brief());
				mWindLevel.setText(bean.getWind_level());
				mHumidity.setText(bean.getHumidity());
				mRay.setText(bean.getRay());
				mUpdateTime.setText("更新于" + bean.getUpdate_time());

				TextView weather_index_name1 = (TextView) view.findViewById(R.id.weather_index_1_name);
				TextView weather_index_name2 = (TextView) view.findViewById(R.id.weather_index_2_name);
				TextView weather_index_name3 = (TextView) view.findViewById(R.id.weather_index_3_name);
				TextView weather_index_name4 = (TextView) view.findViewById(R.id.weather_index_4_name);
				TextView weather_index_name5 = (TextView) view.findViewById(R.id.weather_index_5_name);
				TextView weather_index_name6 = (TextView) view.findViewById(R.id.weather_index_6_name);
				TextView weather_index1 = (TextView) view.findViewById(R.id.weather_index_1);
				TextView weather_index2 = (TextView) view.findViewById(R.id.weather_index_2);
				TextView weather_index3 = (TextView) view.findViewById(R.id.weather_index_3);
				TextView weather_index4 = (TextView) view.findViewById(R.id.weather_index_4);
				TextView weather_index5 = (TextView) view.findViewById(R.id.weather_index_5);
				TextView weather_index6 = (TextView) view.findViewById(R.id.weather_index_6);
				try{
					mIndexList = bean.getWeather_index_list();
					// Up to six index entries fill the six fixed slots by position; entries past
					// the sixth match no case and are ignored.
					if(mIndexList!=null && mIndexList.size()>0){
						int l = mIndexList.size();
						for(int i=0;i<l; i++){
							WeatherIndexBean index_bean = mIndexList.get(i);
							switch(i){
							case 0:
								weather_index_name1.setText(index_bean.getName());
								weather_index1.setText(index_bean.getHint());
								break;
							case 1:
								weather_index_name2.setText(index_bean.getName());
								weather_index2.setText(index_bean.getHint());
								break;
							case 2:
								weather_index_name3.setText(index_bean.getName());
								weather_index3.setText(index_bean.getHint());
								break;
							case 3:
								weather_index_name4.setText(index_bean.getName());
								weather_index4.setText(index_bean.getHint());
								break;
							case 4:
								weather_index_name5.setText(index_bean.getName());
								weather_index5.setText(index_bean.getHint());
								break;
							case 5:
								weather_index_name6.setText(index_bean.getName());
								weather_index6.setText(index_bean.getHint());
								break;
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				TextView mAirIndex = (TextView) view.findViewById(R.id.air_quality_index);
				mAirIndex.setText(bean.getAir_index());
				TextView mAirLevel = (TextView) view.findViewById(R.id.air_quality_level);
				mAirLevel.setText(bean.getAir_quality());
				TextView mAirFrom = (TextView) view.findViewById(R.id.air_quality_from);
				if(Variable.WIDTH < 800){
					// At a width of 480 these sizes become 36, 21.6 and 6.
					mAirIndex.setTextSize(Variable.WIDTH/800.0f*60);
					mAirLevel.setTextSize(Variable.WIDTH/800.0f*36);
					mAirFrom.setTextSize(Variable.WIDTH/800.0f*10);
				}

				TextView mPm25 = (TextView) view.findViewById(R.id.pm2_5_txt);
				TextView mPm10 = (TextView) view.findViewById(R.id.pm10_txt);
				TextView mNO2 = (TextView) view.findViewById(R.id.no2_txt);
				TextView mSO2 = (TextView) view.findViewById(R.id.so2_txt);
				TextView mCO = (TextView) view.findViewById(R.id.co_txt);
				TextView mO3 = (TextView) view.findViewById(R.id.o3_txt);
				mPm25.setText(bean.getPm2_5());
				mPm10.setText(bean.getPm10());
				mNO2.setText(bean.getNo2());
				mSO2.setText(bean.getSo2());
				mCO.setText(bean.getCo());
				mO3.setText(bean.getO3());
				// This download only refreshes the cached weather.png for later pages; the current
				// background is set below straight from the URL.
				loadBgPic(bean.getBg_img_url());
				
				mCurrentDayTv.setText(mDayList.get(0));
				
				// Background priority is the bean's URL scaled to the screen, then the cached
				// file, then the bundled drawable.
				if(mWeatherBgMap!=null && mWeatherBgMap.size()>0){
					ImageView weathreBg = mWeatherBgMap.get(bean.getCity_name());
					if(weathreBg!=null){
						if(!Util.isEmpty(bean.getBg_img_url())){
							loader.displayImage(Util.getImageUrlByWidthHeight(bean.getBg_img_url(),Variable.WIDTH,Variable.HEIGHT), weathreBg);
						}else{
							Bitmap bitmap = getWeatherBg();
							if(bitmap != null){
								weathreBg.setImageBitmap(bitmap);
							}else{
								weathreBg.setImageResource(R.drawable.weather_bg);
							}
						}
					}
				}
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Refreshing stops on every message, so the pull indicator ends on success, on error
			// and on what 0.
			mWeatherScrollerView.stopRefresh();
			switch (msg.what) {
			case 0:
				break;
			case 1:
			// Codes 1 and 3 both carry a List<WeatherBean> in obj and are handled the same way.
			case 3:
				setDataToView((List<WeatherBean>) msg.obj, mContentView);
				CustomToast.showToast(mContext, "已获取到最新天气");
				break;
			case 2:
				CustomToast.showToast(mContext, msg.obj + "");
				break;
			}
		};
	};
	private void loadBgPic(String imgUrl) {
		if (!TextUtils.isEmpty(imgUrl)) {
			// The download writes to a fixed path that only getWeatherBg reads back; the callback
			// does nothing.
			fh.download(Util.getImageUrlByWidthHeight(imgUrl,Variable.WIDTH,Variable.HEIGHT), Variable.AD_PATH+"weather.png",new AjaxCallBack<File>() {});
		}
	}
	
	private Bitmap getWeatherBg() {
		Bitmap bitmap = null;
		File file = new File(Variable.AD_PATH, "weather.png");
		// Returns null when the file is missing or cannot be opened, and callers then fall back to
		// the drawable.
		if (file.exists()) {
			try {
				InputStream is = new FileInputStream(file);
				bitmap = Util.getBackgroundResouceBitMap(is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	@Override
	public void onRefresh() {
		// 重新到后台获取数据
		new Handler().postDelayed(new Runnable(){
			public void run(){
				weatherProcessor.getWeather(fdb,cityName, handler);
			}
		}, 600) ;
	}

	@Override
	public void onLoadMore() {}
	
	/**
	 * Forwards the listener to the inner scroller, which does the scrolling.
	 */
	public void setWeatherScrollListener(WeatherScrollListener scrollViewListener){
		mWeatherScrollerView.setWeatherScrollListener(scrollViewListener);
	}
}
