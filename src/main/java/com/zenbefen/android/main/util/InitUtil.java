package com.zenbefen.android.main.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.loc.LocationUtil;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Start-up of the app's process-wide state: paths, device and screen values, whether this
 * version opens for the first time, the location, the signed-in user, and the device report to
 * the server.
 */
public class InitUtil {

	public static void init(Context c) {
		Variable.AD_PATH = c.getDir("ad", Context.MODE_PRIVATE).getAbsolutePath() + "/";

		SharedPreferenceService sf = SharedPreferenceService.getInstance(c);

		SystemPropertyUtil.initSystemProperties(c, sf);

		ScreenUtil.initScreenProperties(c);

		initAppUpdate(sf);

		initLocation(c, sf);

		initUser(c);

		initMobile_client(c);
	}

	/**
	 * Takes the device's location into Variable.LAT/LNG and the settings; the city found for it
	 * into Variable.LOCATION_CITY_NAME.
	 */
	public static void initLocation(Context c, final SharedPreferenceService sf) {
		LocationUtil.getLocation(c, true, new CurrentLocationListener() {
			@Override
			public void onReceiveLocationSuccess(String latitude, String longitude) {
				super.onReceiveLocationSuccess(latitude, longitude);
				Variable.LAT = latitude;
				Variable.LNG = longitude;
				sf.put(Constants.LAT_KEY, latitude);
				sf.put(Constants.LNG_KEY, longitude);
			}

			@Override
			public void onGetAccurateLocation(List<String> addresses, String cityName) {
				super.onGetAccurateLocation(addresses, cityName);
				if (!TextUtils.isEmpty(cityName)) {
					Variable.LOCATION_CITY_NAME = cityName;
				}
			}
		});
	}

	/**
	 * The app opens "for the first time" until the guide has stored this version's name.
	 */
	private static void initAppUpdate(SharedPreferenceService sf) {
		String versionName = sf.get("APP_VERSION_NAME", "0.0.0");
		Variable.IS_FIRST_OPEN = !versionName.equals(Variable.APP_VERSION_NAME);
	}

	/**
	 * The user kept in FinalDb after the last sign-in becomes the current user.
	 */
	private static void initUser(Context c) {
		try {
			FinalDb fdb = FinalDb.create(c, Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION, null);
			List<UserBean> users = fdb.findAll(UserBean.class);
			if (users != null && users.size() > 0) {
				UserBean bean = users.get(0);
				Variable.SETTING_USER_NAME = bean.getMember_name();
				Variable.SETTING_USER_TOKEN = bean.getAccess_token();
				Variable.SETTING_USER_ID = bean.getMember_id();
				Variable.SETTING_USER_AVATAR = bean.getAvatar();
				Variable.SETTING_USER_TYPE = bean.getType();
				Variable.SETTING_USER_MOBILE = bean.getMobile();
				Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();
			}
		} catch (Exception e) {
			Util.log("initUser error : " + e);
		}
	}

	/**
	 * Reports the device (system, model, app version, token, location) to the configured
	 * device_info_url.
	 */
	private static void initMobile_client(Context c) {
		if (TextUtils.isEmpty(ConfigureUtils.device_info_url)) {
			return;
		}
		StringBuilder url = new StringBuilder(ConfigureUtils.device_info_url);
		url.append(ConfigureUtils.device_info_url.contains("?") ? "&" : "?");
		url.append("appid=").append(ConfigureUtils.appid).append("&appkey=").append(ConfigureUtils.appkey);
		try {
			url.append("&system=").append(Util.enCodeUtf8(Util.getSystem()));
			url.append("&types=").append(Util.enCodeUtf8(Util.getTypes()));
			url.append("&debug=").append(Util.enCodeUtf8(Util.getDebug()));
			url.append("&program_version=").append(Util.enCodeUtf8(Util.getVersionName(c)));
			url.append("&device_token=").append(Util.enCodeUtf8(Util.getDeviceToken(c)));
			url.append("&long=").append(Util.enCodeUtf8(Variable.LNG));
			url.append("&lat=").append(Util.enCodeUtf8(Variable.LAT));
		} catch (Exception e) {
		}
		new FinalHttp().get(url.toString(), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				Util.log("mobile_client : " + t);
			}
		});
	}
}
