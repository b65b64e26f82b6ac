/*
 * Gets a position fix through the Baidu location SDK and, when asked, an address list and city
 * name. It falls back to the Google geocoding service when Baidu does not supply both. getLocation
 * creates a one-shot LocationClient kept in the static mLocClient; its listener stops the client
 * after the first callback and clears the field, and onDestroy stops whatever client is still
 * pending. getAccurateLocation runs the geocode request on a new thread through loadUrl, so its
 * listener callbacks arrive off the main thread.
 */
package com.zenbefen.android.main.loc;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtil {

	/**
	 * Holds the most recently started client. Only that client can be stopped through onDestroy,
	 * and the field is cleared either by onDestroy or by the client's own callback.
	 */
	public static LocationClient mLocClient = null;

	public static void onDestroy(Context c) {
		try {
			if (mLocClient != null) {
				mLocClient.stop();
				mLocClient = null;
			}
		} catch (Exception e) {
			Util.log("wuxi", "百度地图初始化定位 ， onDestory error : " + e);
			e.printStackTrace();
		}
	}

	public static void getLocation(final Context c, final boolean isGetAccurateLocation, final CurrentLocationListener l) {
		
		try {
			final MainApplication context = MainApplication.getInstance();
			// Each call gets a fresh client. If a call starts before an earlier one returns, the
			// field points to the newer client while the older one still delivers its own
			// callback.
			final LocationClient client = new LocationClient(context);
			mLocClient = client;
			mLocClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					try {
						// Stopping on the first delivery makes each request one-shot.
						client.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The field is cleared only while it still refers to this client, so a newer
					// request started in the meantime keeps its reference.
					if (mLocClient == client) {
						mLocClient = null;
					}
					if (location == null) {
						if (l != null) {
							l.onReceiveLocationFail();
						}
					} else {
						// 获得定位数据，都在location里面
						Util.log("location:%0", location.getAddrStr());// 地址信息
						Util.log("location:%0", location.getLocType());// 定位代码
						String latitude = String.valueOf(location.getLatitude());// 纬度
						String longitude = String.valueOf(location.getLongitude());// 经度
						// Coordinates are reported first and address details afterwards, so a
						// successful accurate request gives the listener two callbacks.
						if (l != null)
							l.onReceiveLocationSuccess(latitude, longitude);
						if (isGetAccurateLocation && l != null) {
							String address = location.getAddrStr();
							String cityName = location.getCity();
							List<String> addreslist = new ArrayList<String>();
							addreslist.add(address);
							// Baidu's own reverse geocoding is used when it returned both an
							// address and a city; otherwise the coordinates are sent to Google.
							if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(cityName)) {
								l.onGetAccurateLocation(addreslist, cityName);
							} else {
								getAccurateLocation(latitude, longitude, l);
							}
						}
					}
				}
			});
			// 设置定位参数
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setIsNeedAddress(true); // 表示打开地址反向解释
			option.setProdName(c.getPackageName()); // 以包名作为产品名
			option.setTimeOut(5000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during setup reports failure straight away, and no client callback
			// follows.
			l.onReceiveLocationFail();
		}

	}

	public static void getAccurateLocation(final String latitude, final String longitude, final CurrentLocationListener l) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=true&language=zh-CN";
					String data = loadUrl(url);
					// An empty body ends the thread with no listener callback at all.
					if (!TextUtils.isEmpty(data)) {
						JSONObject obj = new JSONObject(data);
						String status = parseJsonBykey(obj, "status");
						String cityName = null;
						if (status.equalsIgnoreCase("ok")) {
							JSONArray arr = new JSONArray(parseJsonBykey(obj, "results"));
							List<String> result = new ArrayList<String>();
							JSONObject lobj = null;
							for (int i = 0; i < arr.length(); i++) {
								lobj = arr.getJSONObject(i);
								result.add(parseJsonBykey(lobj, "formatted_address"));
								try {
									String types = lobj.getJSONArray("types").getString(0);
									if (types.equals("locality")) {
										cityName = lobj.getJSONArray("address_components").getJSONObject(0).getString("long_name");
									}
								} catch (Exception e) {
									// A result without types or components reports failure but the
									// loop goes on, so a failure can come before the final success
									// callback.
									l.onReceiveLocationFail();
								}
							}
							l.onGetAccurateLocation(result, cityName);
						} else {
							l.onReceiveLocationFail();
						}
					}
				} catch (Exception e) {
					l.onReceiveLocationFail();
				}
			}
		}.start();
	}

	/**
	 * To parse the data, only from Google map api
	 */
	public static String parseJsonBykey(JSONObject myObject, String key) {
		// Returns "" when the object is null, lacks the key, or getString throws, so callers never
		// receive null.
		String value = "";
		if (myObject != null && myObject.has(key)) {
			try {
				value = myObject.getString(key);
			} catch (JSONException e) {
			}
		}
		return value;
	}

	/**
	 * Reads the body line by line and joins the lines without separators, which JSON parsing
	 * tolerates. The connect and read timeouts are 30 000 ms each, and any IO error propagates to
	 * the caller's catch.
	 */
	public static String loadUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		URL urls = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
		conn.setUseCaches(true);
		conn.setConnectTimeout(30 * 1000);
		conn.setReadTimeout(30 * 1000);
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String str = null;
		while ((str = reader.readLine()) != null) {
			sb.append(str);
		}

		return sb.toString();
	}

}
