/*
 * Finds the device position from the last fix that Android's LocationManager kept, and turns it
 * into addresses and a city name through the Google geocoding web service. getLocation builds a
 * "lat,lng" string or returns empty. getAddress feeds that string into an asynchronous FinalHttp
 * request and reports back through a CurrentLocationListener, using the configured default city
 * when there is no position. No new fix is requested, so results depend on what a provider last
 * recorded.
 */
package com.zenbefen.android.main.loc;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.util.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapLocation {
	
	/**
	 * Returns "" when no enabled provider matches, or when neither that provider nor the network
	 * provider has a last fix. Otherwise latitude 31.2 and longitude 121.5 give "31.2,121.5".
	 */
	public String getLocation() {
		String location_value = "";

		LocationManager locationManager = (LocationManager) MainApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setCostAllowed(false);// 无花费
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 低精度,获取相对准确的位置
		String provider = locationManager.getBestProvider(criteria, true);// 获取最合适的已启用定位源
		if (provider != null) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location == null) {
				// 该定位源没有上次位置时，改用网络定位的上次位置
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			Util.log("location provider:%0", location == null ? "无法获取位置" : location.getProvider());
			if (location != null) {
				double latitude = location.getLatitude(); // 纬度
				double longitude = location.getLongitude(); // 经度
				Util.log("latitude:%0,longitude:%1", latitude, longitude);
				location_value = latitude + "," + longitude;
			}
		}
		return location_value;
	}

	public void getAddress(CurrentLocationListener l){
		// getLocation runs synchronously on the caller's thread, and an empty result takes the
		// default-city path.
		String location = getLocation();
		getAddress(location, l);
	}
	
	public void getAddress(String location, final CurrentLocationListener listener){
		if (TextUtils.isEmpty(location)) {
			Util.log("无位置,测试侧滑城市:上海");
			// Without a position the listener still gets a success callback, with an empty address
			// list and Variable.CITY_NAME, rather than a failure.
			listener.onGetAccurateLocation(new ArrayList<String>(), Variable.CITY_NAME);
		} else {
			// location is put into the query as is, so it must already be in the "lat,lng" form
			// that getLocation builds.
			String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + location + "&sensor=true&language=zh-CN";
			FinalHttp httpUtil = Util.getFinalHttp();
			httpUtil.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String data, String url) {
					String cityName = null;
					if(TextUtils.isEmpty(data)){
						listener.onReceiveLocationFail();
					}else {
						try {
							JSONObject obj = new JSONObject(data);
							// parseJsonBykey returns "" for a missing status, which fails the "ok"
							// test instead of throwing.
							String status = parseJsonBykey(obj, "status");
							if (status.equalsIgnoreCase("ok")) {
								JSONArray arr = new JSONArray(parseJsonBykey(obj, "results"));
								List<String> result = new ArrayList<String>();
								JSONObject lobj = null;
								// Every result's formatted address is collected. The city comes
								// from the first address component of any result whose first type
								// is locality, so a later locality result overwrites an earlier
								// one, and cityName stays null if there is none.
								for (int i = 0; i < arr.length(); i++) {
									lobj = arr.getJSONObject(i);
									result.add(parseJsonBykey(lobj, "formatted_address"));
									try {
										String types = lobj.getJSONArray("types").getString(0);
										if (types.equals("locality")){
											cityName = lobj.getJSONArray("address_components").getJSONObject(0).getString("long_name");
										}
									} catch (Exception e) {
										// A result without types or components reports failure but
										// the loop continues, so the listener can get a failure
										// callback and then the final success callback for the
										// same request.
										listener.onReceiveLocationFail();
									}
								}
								listener.onGetAccurateLocation(result, cityName);
							} else {
								listener.onReceiveLocationFail();
							}
						} catch (JSONException e) {
							listener.onReceiveLocationFail();
						}
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					listener.onReceiveLocationFail();
				}
			});
		}
	}
	

	/***
	 * To parse the data, Only from google map api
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
}
