/*
 * Shows weather for a list of cities as pages in a view pager. Each onResume rebuilds the city
 * list from WeatherProcessor's saved cities and creates one WeatherCityView per city. It then
 * returns to the city shown before, matched by name. Selecting a page loads that city's weather,
 * sets the title and redraws the dot indicator. Scrolling inside a city view fades in an overlay
 * background in proportion to the scroll distance, and the add menu opens the city picker.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.SlideViewPager;
import com.zenbefen.android.main.weather.WeatherCityActivity;
import com.zenbefen.android.main.weather.WeatherCityView;
import com.zenbefen.android.main.weather.WeatherProcessor;
import com.zenbefen.android.main.weather.WeatherScrollListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends BaseSimpleFragment implements ModuleBackEvent, WeatherScrollListener {

	private SlideViewPager viewPager;
	private ImageView alpha_bg;
	/**
	 * Kept in step with cities: index i of each list refers to the same city.
	 */
	private List<WeatherCityView> views;
	private List<String> cities;
	private WeatherProcessor weatherProcessor;
	private ModuleData moduleData;
	/**
	 * Kept across resumes so the rebuilt pager returns to the same city.
	 */
	private String currentCityName = "";
	private TextView mCursorTextView;

	@Override
	protected View getContentView(LayoutInflater inflater) {
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.weather, null);
		mContentView.setBackgroundColor(Color.TRANSPARENT);
		moduleData = (ModuleData) getArguments().getSerializable("module");
		viewPager = (SlideViewPager) mContentView.findViewById(R.id.weather_pager);
		alpha_bg = (ImageView) mContentView.findViewById(R.id.weather_bg2);
		// View.setAlpha exists only from API 11, so on older versions the fading overlay is
		// hidden; onScrollChanged makes the same check.
		if (Build.VERSION.SDK_INT < 11) {
			alpha_bg.setVisibility(View.GONE);
		} else {
			alpha_bg.setVisibility(View.VISIBLE);
		}
		// A weather.png file under Variable.AD_PATH replaces the bundled background when it can be
		// decoded.
		Bitmap bitmap = getWeatherBg();
		if (bitmap != null) {
			alpha_bg.setImageBitmap(bitmap);
		} else {
			alpha_bg.setBackgroundResource(R.drawable.weather_bg);
		}
		mCursorTextView = (TextView) mContentView.findViewById(R.id.cursor_point);
		weatherProcessor = new WeatherProcessor();
		return mContentView;
	}

	/**
	 * Returns null when the file is missing or cannot be opened.
	 */
	private Bitmap getWeatherBg() {
		Bitmap bitmap = null;
		File file = new File(Variable.AD_PATH, "weather.png");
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
	public void onResume() {
		super.onResume();
		// The rebuild runs on every resume, so cities chosen in WeatherCityActivity appear when
		// the user comes back.
		initView();
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setTitleColor(Color.WHITE);
		actionBar.setBackgroundColor(Color.TRANSPARENT);
		actionBar.setDividerColor(Color.TRANSPARENT);//取消分割线
		// Menu id 1 is matched in onMenuClick to open the city picker.
		actionBar.addMenu(1, R.drawable.navbar_icon_add_selector);
	}

	private void initView() {
		cities = weatherProcessor.getCustomerCities();
		Log.d("app_factory", "cities size = " + cities.size());
		// With no saved cities, the located city Variable.CITY_NAME is used, or the fixed default
		// when that is empty.
		if (cities.size() == 0) {
			if (!TextUtils.isEmpty(Variable.CITY_NAME)) {
				cities.add(Variable.CITY_NAME);
			} else {
				cities.add("南京");
			}
		}

		WeatherCityView weatherCityView;
		views = new ArrayList<WeatherCityView>();
		for (int i = 0; i < cities.size(); i++) {
			weatherCityView = new WeatherCityView(mActivity, null, cities.get(i));
			weatherCityView.mWeatherScrollerView.setWeatherScrollListener(this);
			weatherCityView.setCityName(cities.get(i));
			weatherCityView.setWeatherBg(layout);
			views.add(weatherCityView);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switchCity(position);
				scrollPoint(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }

			@Override
			public void onPageScrollStateChanged(int index) { }
		});
		viewPager.setAdapter(new ViewPagerAdapter());
		if (views.size() > 0) {
			int pos = 0;
			// Finds the remembered city by name. For cities [A, B, C] with B remembered, pos is 1.
			// With no match or no remembered name, pos stays 0.
			if (!TextUtils.isEmpty(currentCityName)) {
				for (int i = 0; i < cities.size(); i++) {
					if (currentCityName.equals(cities.get(i))) {
						pos = i;
						break;
					}
				}
			}
			switchCity(pos);
		}
		scrollPoint(0);
	}

	/**
	 * Loads the weather of the page at pos, records its name for later resumes and shows it as the
	 * title. It is also called from onPageSelected, where setCurrentItem targets the page that is
	 * already current.
	 */
	private void switchCity(int pos) {
		views.get(pos).show(fdb);
		currentCityName = views.get(pos).getCityName();
		actionBar.setTitle(currentCityName);
		viewPager.setCurrentItem(pos);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		if (mid == 1) {
			Intent intent = new Intent(mActivity, WeatherCityActivity.class);
			intent.putStringArrayListExtra("city_list", new ArrayList<String>());
			intent.putExtra(Variable.MODULE_DATE, moduleData);
			startActivity(intent);
		} else if(mid == -2){
			((HomeEvent) getActivity()).toHome();	
		}
		super.onMenuClick(mid, v);
	}

	/**
	 * Pages are the views in the list and are never built by the adapter. POSITION_NONE makes the
	 * pager treat every page as changed whenever the data set changes.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by index while the position is still in the list, otherwise the object the
			// pager passed.
			if (position < views.size()) {
				((ViewPager) container).removeView(views.get(position));
			} else {
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			// A view that already has a parent is not added again, because adding a child that has
			// a parent throws IllegalStateException.
			if (view.getParent() == null) {
				((ViewPager) container).addView(view, 0);
			}
			return view;
		}
	}

	@Override
	public void back() { }

	/**
	 * Draws one dot per city and colours only the selected one white. For 3 cities and position 1,
	 * the middle dot is white. The indicator is hidden when there is only one city.
	 */
	private void scrollPoint(int new_position) {
		if (cities != null && cities.size() > 1) {
			mCursorTextView.setVisibility(View.VISIBLE);
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < cities.size(); i++) {
				builder.append("<font color='" + (new_position == i ? "#ffffff" : "") + "'>● </font>");
			}
			mCursorTextView.setText(Html.fromHtml(builder.toString()));
		} else {
			mCursorTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt) {
		if (Build.VERSION.SDK_INT >= 11) {
			// The overlay's alpha grows with the scroll offset. For example, if Variable.HEIGHT is
			// 1000 and t is 250, the alpha is 0.25.
			float s = t / (float) Variable.HEIGHT;
			alpha_bg.setAlpha(s);
		}
	}
}
