package com.zenbefen.android.main.weather;

import android.os.Handler;
import android.text.TextUtils;

import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.WeatherBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.util.BeanUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;

/**
 * Loads a city's weather from the weather api (cached in FinalDb) and keeps the user's list of
 * weather cities. Results go to the handler: what 1 = the cached List&lt;WeatherBean&gt;, 3 = the
 * freshly loaded list, 2 = a message to show, 0 = nothing to show.
 */
public class WeatherProcessor {

	private static final String CITIES_KEY = "weather_cities";

	/**
	 * The weather of the app's city.
	 */
	public void getWeather(FinalDb fdb, Handler handler) {
		getWeather(fdb, Variable.CITY_NAME, handler);
	}

	/**
	 * Loads the weather of cityName from the server, keeps it in the cache and sends it as 3.
	 */
	public void getWeather(final FinalDb fdb, String cityName, final Handler handler) {
		String name = cityName;
		try {
			name = URLEncoder.encode(cityName, "UTF-8");
		} catch (Exception e) {
		}
		final String url = ConfigureUtils.getWeatherUrl(name);
		Util.getFinalHttp().get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String u) {
				List<WeatherBean> list = parse(t);
				if (list.size() > 0) {
					if (fdb != null) {
						Util.save(fdb, DBListBean.class, t, url);
					}
					handler.sendMessage(handler.obtainMessage(3, list));
				} else {
					handler.sendMessage(handler.obtainMessage(2, "暂无天气数据"));
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String u) {
				handler.sendMessage(handler.obtainMessage(2, Util.isConnected() ? "获取天气失败" : "网络连接失败"));
			}
		});
	}

	/**
	 * Sends the cached weather of cityName (1) at once when there is one, then loads it anew (3).
	 */
	public void getWeatherInfo(FinalDb fdb, String cityName, Handler handler) {
		String name = cityName;
		try {
			name = URLEncoder.encode(cityName, "UTF-8");
		} catch (Exception e) {
		}
		if (fdb != null) {
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, ConfigureUtils.getWeatherUrl(name));
			if (bean != null) {
				List<WeatherBean> list = parse(bean.getData());
				if (list.size() > 0) {
					handler.sendMessage(handler.obtainMessage(1, list));
				}
			}
		}
		getWeather(fdb, cityName, handler);
	}

	/**
	 * The cities the user added, in the order added.
	 */
	public List<String> getCustomerCities() {
		List<String> cities = new ArrayList<String>();
		String saved = getService().get(CITIES_KEY, "");
		for (String city : saved.split(",")) {
			if (!TextUtils.isEmpty(city)) {
				cities.add(city);
			}
		}
		return cities;
	}

	/**
	 * 1 when the city was added, -1 when it is in the list already, 0 when the name is empty.
	 */
	public int addCity(String cityName) {
		if (TextUtils.isEmpty(cityName) || cityName.contains(",")) {
			return 0;
		}
		List<String> cities = getCustomerCities();
		if (cities.contains(cityName)) {
			return -1;
		}
		cities.add(cityName);
		saveCities(cities);
		return 1;
	}

	/**
	 * 1 when the city was removed, 0 when it was not in the list.
	 */
	public int delCity(String cityName) {
		List<String> cities = getCustomerCities();
		if (!cities.remove(cityName)) {
			return 0;
		}
		saveCities(cities);
		return 1;
	}

	private void saveCities(List<String> cities) {
		getService().put(CITIES_KEY, TextUtils.join(",", cities));
	}

	private SharedPreferenceService getService() {
		return SharedPreferenceService.getInstance(MainApplication.getInstance());
	}

	/**
	 * The weather answer: an array of WeatherBean objects, keys named as its fields.
	 */
	private List<WeatherBean> parse(String json) {
		List<WeatherBean> list = new ArrayList<WeatherBean>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				WeatherBean bean = new WeatherBean();
				BeanUtils.parseBeanFromJson(bean, array.getJSONObject(i));
				list.add(bean);
			}
		} catch (Exception e) {
			list.clear();
		}
		return list;
	}
}
