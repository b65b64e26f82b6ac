/*
 * Gets the device position from the Baidu location SDK and, when needed, turns coordinates into
 * address parts through the Google geocoding web service. Every outcome is reported to a
 * CurrentLocationListener. getLocation creates a client, keeps it in the static mLocClient,
 * registers a callback and starts the client. That callback first stops and clears the client
 * through onDestroy, then reports the coordinates. It then reports either Baidu's own address or
 * falls back to getAccurateLocation, which fetches geocode JSON through DataRequestUtil and reads
 * it with parseJsonBykey. Only one client reference is kept, so a second getLocation call
 * overwrites the first.
 */
package com.zenbefen.android.factory.location;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtil {
	/**
	 * Shared by getLocation and onDestroy; null means no client is being tracked.
	 */
	public static LocationClient mLocClient = null;

	/**
	 * Calling this when mLocClient is already null does nothing; the Context argument is not used.
	 */
	public static void onDestroy(Context c) {
		try {
			if (mLocClient != null) {
				mLocClient.stop();
				mLocClient = null;
			}
		} catch (Exception e) {
			Util.log("locdebug", "百度地图初始化定位 ， onDestory error : " + e);
			e.printStackTrace();
		}
	}

	public static void getLocation(final Context c, final boolean isGetAccurateLocation, final CurrentLocationListener l) {
		try {
			BaseApplication context = BaseApplication.getInstance();
			mLocClient = new LocationClient(context);
			mLocClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Stopping and clearing the client before anything else limits the callback to
					// one fix per getLocation call.
					onDestroy(c);
					if (location == null) {
						if (l != null)
							l.onReceiveLocationFail();
						return;
					}

					Util.log("地址:%0", location.getAddrStr());
					Util.log("定位类型:%0", location.getLocType());
					Util.log("定位精度:%0", location.getRadius() + "m");
					Util.log("latitude:%0", location.getLatitude());
					Util.log("longitude:%0", location.getLongitude());
					String latitude = String.valueOf(location.getLatitude());
					String longitude = String.valueOf(location.getLongitude());
					// Coordinates are reported before any address work, so with
					// isGetAccurateLocation set the listener gets onReceiveLocationSuccess first
					// and the address result, or a failure, afterwards.
					if (l != null)
						l.onReceiveLocationSuccess(latitude, longitude);
					// 百度地址不完整时去谷歌获取数据
					if (isGetAccurateLocation) {
						if (l != null) {
							String province = location.getProvince();
							String city = location.getCity();
							String district = location.getDistrict();
							String street = location.getStreet();
							String address = location.getAddrStr();
							List<String> baddrList = new ArrayList<String>();
							baddrList.add(address);
							// If Baidu returns no address string or no city, the coordinates go to
							// the Google geocoder. Otherwise a one-element list holding Baidu's
							// address is passed along with its province, city, district and
							// street.
							if (TextUtils.isEmpty(address) || TextUtils.isEmpty(city)) {
								LocationUtil.getAccurateLocation(latitude, longitude, l);
							} else {
								l.onGetAccurateLocation(baddrList, province, city, district, street);
							}
						}
					}
				}
			});
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setLocationMode(LocationMode.Hight_Accuracy);// 精确定位
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			option.setProdName(c.getPackageName());
			option.setTimeOut(5000);// 超时时间5秒
			mLocClient.setLocOption(option);
			mLocClient.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building or starting the client is reported as a failure right
			// away.
			l.onReceiveLocationFail();
		}
	}

	/**
	 * Builds a latlng reverse-geocode request that asks for Chinese-language results. The response
	 * is parsed inside the success callback, so the listener is called asynchronously.
	 */
	public static void getAccurateLocation(String latitude, String longitude, final CurrentLocationListener l) {
		String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude
				+ "&sensor=true&language=zh-CN";
		DataRequestUtil mDataRequestUtil = DataRequestUtil.getInstance(BaseApplication.getInstance());
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String json) {
				String province = null, city = null, district = null, street = null;
				try {
					if (!TextUtils.isEmpty(json)) {
						JSONObject obj = new JSONObject(json);
						String status = parseJsonBykey(obj, "status");
						// A status other than "ok" (compared ignoring case) reports failure. An
						// empty or null body triggers neither listener callback.
						if (status.equalsIgnoreCase("ok")) {
							JSONArray arr = new JSONArray(parseJsonBykey(obj, "results"));
							JSONObject lobj;
							// Collects each result's formatted_address in response order; a result
							// without that key adds "".
							List<String> locArr = new ArrayList<String>();
							for (int i = 0; i < arr.length(); i++) {
								lobj = arr.getJSONObject(i);
								locArr.add(parseJsonBykey(lobj, "formatted_address"));
								try {
									JSONArray types = lobj.getJSONArray("types");
									boolean isFaild = false;
									try {
										// Only the first entry of each result's types is checked.
										// A "locality" result supplies the city from its first
										// address component's long_name, and later matches
										// overwrite earlier ones.
										if (types.getString(0).equals("locality")) {
											city = lobj.getJSONArray("address_components").getJSONObject(0)
													.getString("long_name");
										}
									} catch (Exception e) {
										isFaild = true;
									}
									// A failure while reading the city calls
									// onReceiveLocationFail, but the loop goes on, so
									// onGetAccurateLocation is still called afterwards.
									if (isFaild) {
										l.onReceiveLocationFail();
									}

									try {
										if (types.getString(0).equals("sublocality_level_1")) {
											district = lobj.getJSONArray("address_components").getJSONObject(0)
													.getString("long_name");
										}
									} catch (Exception e) {
									}

								} catch (Exception e) {
								}
							}
							// Only city and district are filled from the results; province and
							// street keep their initial null.
							l.onGetAccurateLocation(locArr, province, city, district, street);
						} else {
							l.onReceiveLocationFail();
						}
					}
				} catch (Exception e) {
					l.onReceiveLocationFail();
				}
			}
		}, null);
	}

	/**
	 * Returns "" when obj is null, the key is absent, or getString throws. Non-string values such
	 * as arrays come back as JSON text, which is how "results" can be parsed again with new
	 * JSONArray.
	 */
	public static String parseJsonBykey(JSONObject obj, String key) {
		String str = "";

		if (obj == null || !obj.has(key)) {
			return str;
		}

		try {
			str = obj.getString(key);
		} catch (JSONException e) {
		}

		return str;
	}

}
