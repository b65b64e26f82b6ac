/*
 * Shows weather for a list of cities as pages of a swipeable pager, one WeatherCityView per city,
 * with a dot indicator and an action-bar title that follow the selected page. initView rebuilds
 * the city list and all pages on both onCreate and onResume, then reselects the city held in
 * currentCityName, so coming back from the city editor keeps the same city if it is still listed.
 * switchCity is the shared path that shows a page's data, sets the title and moves the pager, and
 * scrollPoint redraws the dots. Scroll events from a city view fade the second background image in
 * proportion to how far it has scrolled.
 */
package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.views.SlideViewPager;
import com.zenbefen.android.main.weather.WeatherCityActivity;
import com.zenbefen.android.main.weather.WeatherCityView;
import com.zenbefen.android.main.weather.WeatherProcessor;
import com.zenbefen.android.main.weather.WeatherScrollListener;
import com.lib.util.MLog;

import java.util.ArrayList;
import java.util.List;

public class WeatherActivity extends BaseSimpleActivity implements WeatherScrollListener {
	private SlideViewPager viewPager;
	private ImageView alpha_bg;
	private TextView mCursorTextView;
	private WeatherProcessor weatherProcessor;
	private List<WeatherCityView> views;
	private List<String> cities;
	/**
	 * Kept across initView calls so a rebuild can return to the same city; while empty, the
	 * rebuild falls back to the first page.
	 */
	private String currentCityName = "";// 当前城市
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);
		viewPager = (SlideViewPager) findViewById(R.id.weather_pager);
		alpha_bg = (ImageView) findViewById(R.id.weather_bg2);
		//android3.0才支持这 个方法
		if (Build.VERSION.SDK_INT < 11) {
			// Below API 11 the overlay stays hidden, and onScrollChanged likewise skips setAlpha
			// there, so the overlay is never shown without its fade.
			alpha_bg.setVisibility(View.GONE);
		}else {
			alpha_bg.setVisibility(View.VISIBLE);
		}

		mCursorTextView = (TextView) findViewById(R.id.cursor_point);
		layout.setBackgroundResource(R.drawable.weather_bg);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setTitleColor(Color.WHITE);
		actionBar.setBackgroundColor(Color.TRANSPARENT);
		actionBar.setDividerColor(Color.TRANSPARENT);
		actionBar.addMenu(1, R.drawable.navbar_icon_add_selector);

		// Must exist before initView runs, because initView reads the city list from it.
		weatherProcessor = new WeatherProcessor();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		initView();

	}


	private void initView() {
		/** 1、取得定制的城市列表 */
		cities = weatherProcessor.getCustomerCities();
		//取不到默认南京
		Log.d("app_factory", "cities size = "+cities.size());
		// With no saved cities, one entry is added: the global city name if it is non-empty,
		// otherwise 南京, so there is at least one page and switchCity(0) below has a view to show.
		if (cities.size() == 0) {
			if(!TextUtils.isEmpty(Variable.CITY_NAME)){
				cities.add(Variable.CITY_NAME);
			}else {
				cities.add("南京");
			}
		}
		/** 2、将城市列表，存到界面上 */
		views = new ArrayList<WeatherCityView>();
		// One page per city in list order, so page index i always maps to cities.get(i); each page
		// reports scrolls to this activity and is given the shared background layout.
		for (int i = 0; i < cities.size(); i++) {
			WeatherCityView weatherCityView = new WeatherCityView(mActivity, null, cities.get(i));
			weatherCityView.setWeatherScrollListener(this);
			weatherCityView.setCityName(cities.get(i));
			weatherCityView.setWeatherBg(layout);
			views.add(weatherCityView);
		}

		/** 3、切换城市 */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// A swipe goes through the same switchCity path as the initial selection, then the
				// dots are redrawn for the new index.
				switchCity(arg0);
				scrollPoint(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});


		// A fresh adapter is set on every rebuild so the pager uses the newly built views list.
		viewPager.setAdapter(new ViewPagerAdapter());

		/** 4、切换到该city */
		if(views.size()>0){
			// Linear search for the previous city by exact name; for cities A, B, C with
			// currentCityName B, pos becomes 1, and if B is no longer listed pos stays 0.
			int pos = 0;
			if(!TextUtils.isEmpty(currentCityName)){
				for(int i=0;i<cities.size();i++){
					if(currentCityName.equals(cities.get(i))){
						pos  = i;
						break;
					}
				}
			}
			switchCity(pos);
		}
		// Reads the page that switchCity has just made current.
		scrollPoint(viewPager.getCurrentItem());
	}



	/**
	 * 切换城市
	 *
	 * @param cityIndex 城市在list中的下标
	 */
	private void switchCity(int cityIndex) {
		// cityIndex must be a valid index into views; the page is loaded here, and its name
		// becomes both the remembered city and the title.
		WeatherCityView weatherCityView = views.get(cityIndex);
		weatherCityView.show(fdb);
		currentCityName = weatherCityView.getCityName();
		MLog.log(currentCityName);
		actionBar.setTitle(currentCityName);
		viewPager.setCurrentItem(cityIndex);
	}

	/**
	 * Serves the prebuilt views list as pages instead of inflating new views per position.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		/** 数据变化时让所有item重新加载 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/** 删除position位置的item */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/** 初始化显示position位置的item */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = views.get(position);
			// A view that already has a parent is not added again, since adding a view that has a
			// parent throws IllegalStateException; it is still returned as the page key.
			if (v.getParent() == null) {
				((ViewPager) container).addView(v, 0);
			}
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the page view itself, so identity comparison
			// is enough.
			return view == object;
		}

	}

	@Override
	protected void left2Right() {

	}


	@Override
	public void onMenuClick(int mid, View v) {
		if (mid == 1) {
			Intent customIntent = new Intent(WeatherActivity.this, WeatherCityActivity.class);
			// Opens the city editor with an empty city_list extra; any change there is read back
			// through weatherProcessor when onResume calls initView.
			customIntent.putStringArrayListExtra("city_list", new ArrayList<String>());
			startActivity(customIntent);
		}

		super.onMenuClick(mid, v);
	}
	/** 移动滚点 */
	private void scrollPoint(int new_position) {
		// With zero or one city there is nothing to page between, so the dot row is hidden.
		if (cities == null || cities.size() <= 1) {
			mCursorTextView.setVisibility(View.GONE);
		}else {
			mCursorTextView.setVisibility(View.VISIBLE);
			StringBuilder mSb = new StringBuilder();
			for (int i = 0; i < cities.size(); i++) {
				// One dot per city; only the selected one gets #ffffff, the others get an empty
				// color and keep the view's default, so with 3 cities and position 1 only the
				// middle dot is white.
				String format = "<font color='"+(new_position == i ? "#ffffff" : "")+"'>● </font>";
				mSb.append(format);
			}
			mCursorTextView.setText(Html.fromHtml(mSb.toString()));
		}
	}
	@Override
	public void onScrollChanged(ScrollView scrollView, int scrollX, int scrollY, int oldX, int oldY) {
		if (Build.VERSION.SDK_INT >= 11) {
			// The overlay alpha is the scroll offset divided by Variable.HEIGHT; with HEIGHT 1000
			// and scrollY 250 the alpha is 0.25.
			float percent = (float)scrollY/(float)Variable.HEIGHT;
			alpha_bg.setAlpha(percent);
		}
	}
}
