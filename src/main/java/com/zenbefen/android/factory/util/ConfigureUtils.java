/*
 * Loads the app's JSON configuration into static string maps and answers lookups against them,
 * including slash-separated paths that parse nested JSON levels as they go. Other methods use that
 * shared state to build API URLs with credentials and tokens, pick the main Activity and module
 * Fragments by reflection, and build colours and state drawables from template settings. The class
 * also wraps image loading, the sign-in request and crash-log upload. init() must run first: it
 * sets mContext and preferences, then parses config_map, api_map, baseset_map, systemset_map and
 * template_map in that order, and then module_list and the global Variable fields. Almost every
 * other method reads that state.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ant.liao.GifView;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.CheckInBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.constants.AlipayKeys;
import com.zenbefen.android.factory.constants.MainUI;
import com.zenbefen.android.factory.listeners.AnimateFirstDisplayListener;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.util.file.FileHelper;
import com.zenbefen.android.factory.util.file.SharedPreferenceService;
import com.zenbefen.android.factory.util.file.WriteConfigures;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.security.MD5;
import com.zenbefen.android.factory.util.security.SecurityUtil;
import com.zenbefen.android.factory.util.ui.ImageOption;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.core.Arrays;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureUtils {

	/**
	 * Application context, assigned only in init(); asset, storage and preference helpers below
	 * depend on it being set.
	 */
	private static Context mContext;
	/**
	 * Relative folder that holds main.json and module_<id>.json, both under the assets root and
	 * under the storage path used in debug mode.
	 */
	public static final String ACCESS_FILENAME = "android/";
	/**
	 * One map per value of the config "module_list" object, filled by readModule; positions follow
	 * the iteration order of the HashMap that toMap builds.
	 */
	public static List<Map<String, String>> module_list;
	/**
	 * Each parseModule call appends its parsed beans here; nothing in this class clears the list.
	 */
	public static List<ModuleBean> modulebean_list = new ArrayList<>();

	/**
	 * Keyed by the entry key inside the config "module_list" object and filled alongside
	 * module_list in readModule; it is not cleared between init calls.
	 */
	public static Map<String, Map<String, String>> module_datas = new HashMap<String, Map<String, String>>(); // 所有module数据
	public static Map<String, Map<String, String>> app_datas = new HashMap<String, Map<String, String>>(); // app数据

	/**
	 * Values in these maps may themselves be JSON object text, which getMultiValue parses level by
	 * level when a key path contains "/".
	 */
	public static Map<String, String> config_map; // 配置文件数据
	public static Map<String, String> api_map; // api数据
	public static Map<String, String> baseset_map; // 基础数据
	public static Map<String, String> systemset_map; // 系统功能数据
	public static Map<String, String> template_map; // 模板属性数据

	/**
	 * Private preferences file "module", opened in init(); holds per-module boolean flags,
	 * URL-to-file background mappings and the "home_bg" path.
	 */
	private static SharedPreferences preferences;

	static int version = Build.VERSION.SDK_INT;

	/**
	 * Overwritten from template "temp_name" whenever readMenuStyle or getMainActivity runs.
	 */
	public static MainUI mainUI = MainUI.tabbed;

	/**
	 * isAppModule treats a null or empty list as containing nothing.
	 */
	public static List<String> moduleIds;

	/**
	 * Linear search of module_list by the "sign" field that returns the first match; an empty id
	 * or no match gives null, and module_list must already be filled by init.
	 */
	public static Map<String, String> getSignData(String mId) {
		if (!TextUtils.isEmpty(mId)) {
			for (Map<String, String> data : module_list) {
				if (mId.equals(data.get("sign"))) {
					return data;
				}
			}
		}
		return null;
	}

	/**
	 * 根据sign 获取 ModuleBean
	 *
	 * @param sign
	 * @return
	 */
	public static ModuleBean getModuleBeanBySign(String sign) {
		// Matches the sign against each bean's module_id, not a sign field; a null list or empty
		// sign gives null.
		if (modulebean_list != null && !TextUtils.isEmpty(sign)) {
			for (ModuleBean data : modulebean_list) {
				if (sign.equals(data.getModule_id())) {
					return data;
				}
			}
		}
		return null;
	}

	/**
	 * Returns true when the sign is absent from module_list or sits past the first five positions.
	 * Example: index 3 gives false, index 5 gives true. An empty sign always gives false.
	 */
	public static boolean isMoreModule(String sign) {
		if (!TextUtils.isEmpty(sign)) {
			int index = -1;
			for (int i = 0; i < module_list.size(); i++) {
				if (sign.equals(module_list.get(i).get("sign"))) {
					index = i;
					break;
				}
			}

			if (index == -1) {
				return true;
			} else if (index > 4) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches on "module_id" rather than "sign", and returns -1 when nothing matches; mId must be
	 * non-null.
	 */
	public static int getModuleIndex(String mId) {
		for (int i = 0; i < module_list.size(); i++) {
			if (mId.equals(module_list.get(i).get("module_id"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Runs init() on a new thread and reports back through a Handler bound to the calling thread's
	 * Looper, so call this from a thread that has one, such as the main thread.
	 */
	public static void init(final InItCallBack inItCallBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// On success the message carries no object, so the callback gets ""; on failure it
				// gets the exception message, which is also "" when that message is null.
				inItCallBack.onFinish(msg.obj == null ? "" : String.valueOf(msg.obj));
			}
		};
		Thread io = new Thread() {
			@Override
			public void run() {
				try {
					ConfigureUtils.init();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					LogUtil.e(e.getMessage());
					handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
				}
			}
		};
		io.start();
	}

	/**
	 * Reads the SD-card copy of main.json only when systemset "debug" is 1, "getConfigUrl_android"
	 * is set and WriteConfigures reports downloaded files; otherwise it reads the bundled asset.
	 * On the first init systemset_map is still null, so the defaults apply and the asset is read.
	 * A later re-init decides using the previous systemset_map.
	 */
	public static synchronized String readConfig(Context c) throws Exception {
		String config_str;
		if (ConvertUtils.toInt(getSingleValue(systemset_map, "debug", "0")) == 1
				&& !TextUtils.isEmpty(getSingleValue(systemset_map, "getConfigUrl_android", ""))
				&& WriteConfigures.hasConfiguresFiles) {
			config_str = FileHelper.readFromSDCard(StorageUtils.getPath(c) + ACCESS_FILENAME + "main.json");
		} else {
			config_str = FileHelper.readAssetFile(c, ACCESS_FILENAME + "main.json");
		}
		return config_str;
	}
/*************************************************分割线*****************************************************/
	/**
	 * 获取模块多层Map key
	 * @param modulemap
	 * @param mainmap
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getMultiValue(Map<String, String> modulemap, Map<String, String> mainmap, String key, String defaultValue){
		// This overload tries mainmap first and modulemap second, both with the same key; an empty
		// value counts as missing at each step.
		String value = getMultiValue(mainmap, key, "");
		if (TextUtils.isEmpty(value)){
			value = getMultiValue(modulemap, key, "");
		}
		if (TextUtils.isEmpty(value)) {
			value = defaultValue;
		}
		return value;
	}

	public static String getMultiValue(Map<String, String> modulemap, Map<String, String> mainmap, String modulekey, String mainkey, String defaultValue){
		// The opposite priority of the overload above: modulemap under modulekey wins, then
		// mainmap under mainkey, then defaultValue.
		String value = getMultiValue(modulemap, modulekey, "");
		if (TextUtils.isEmpty(value)){
			value = getMultiValue(mainmap, mainkey, "");
		}
		if (TextUtils.isEmpty(value)) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Falls back to black when the chosen string, including an unparsable defaultValue, is not a
	 * valid colour.
	 */
	public static int getMultiColor(Map<String, String> modulemap, Map<String, String> mainmap, String modulekey, String mainkey, String defaultValue){
		int color = Color.BLACK;
		try {
			color = Color.parseColor(getMultiValue(modulemap, mainmap, modulekey, mainkey, defaultValue));
		}catch (Exception e){}
		return color;
	}
	/**
	 * The lookup uses "" as its fallback so that ConvertUtils.toInt applies defaultValue itself;
	 * the initial value is returned only if that chain throws.
	 */
	public static int getMultiNum(Map<String, String> modulemap, Map<String, String> mainmap, String modulekey, String mainkey, int defaultValue){
		int color = Color.BLACK;
		try {
			color = ConvertUtils.toInt(getMultiValue(modulemap, mainmap, modulekey, mainkey, ""), defaultValue);
		}catch (Exception e){}
		return color;
	}
	/**
	 * 已知key数组顺序取map里面的值
	 * @param map
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getMultiValue(Map<String, String> map, String key, String defaultValue){
		// Walks a path such as "a/b/c". It parses map.get("a") as JSON into a map, then parses
		// that map's "b", and finally reads "c" through getSingleValue. A missing middle level
		// makes toMap return null and the next get throw, which is caught and returns
		// defaultValue. A key without "/" is read directly. key must be non-null.
		if (map != null && key.contains("/")){
			String[] keysmap = key.split("/");
			Map<String, String> resultmap = map;
			try {
				// Runs length-1 times, so every segment except the last is treated as a nested
				// JSON object.
				for (int i = 0, j = keysmap.length - 1; i < j; i++) {
					resultmap = toMap(resultmap.get(keysmap[i]));
				}
			}catch (Exception e){
				e.printStackTrace();
				return defaultValue;
			}
			// A null innermost map is allowed here, because getSingleValue then returns the
			// default.
			defaultValue = getSingleValue(resultmap, keysmap[keysmap.length - 1], defaultValue);
		}else {
			defaultValue = getSingleValue(map, key, defaultValue);
		}
		return defaultValue;
	}
	/**
	 * 已知key值取map里面的值
	 * @param map
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getSingleValue(Map<String, String> map, String key, String defaultValue) {
		// The result is never null: a null or empty default becomes "", and an empty stored value
		// is treated as absent. Example: with {"x":""} and default null, key "x" gives "".
		if (map == null || TextUtils.isEmpty(key)) {
			if (TextUtils.isEmpty(defaultValue)) {
				defaultValue = "";
			}
			return defaultValue;
		}
		if (!TextUtils.isEmpty(map.get(key))) {
			defaultValue = map.get(key);
		} else if (TextUtils.isEmpty(defaultValue)) {
			defaultValue = "";
		}
		return defaultValue;
	}
	/**
	 * The single-map colour lookup falls back to white, unlike the two-map overload, which falls
	 * back to black.
	 */
	public static int getMultiColor(Map<String, String> map, String key, String defaultValue){
		int color = Color.WHITE;
		try {
			color = Color.parseColor(ConfigureUtils.getMultiValue(map, key, defaultValue));
		}catch (Exception e){}
		return color;
	}

	/**
	 * A stored value that is not an integer makes Integer.valueOf throw, so the result is 0 rather
	 * than defaultValue; only a missing or empty value yields defaultValue.
	 */
	public static int getMultiNum(Map<String, String> map, String key, int defaultValue){
		int num = 0;
		try {
			num = Integer.valueOf(ConfigureUtils.getMultiValue(map, key, String.valueOf(defaultValue)));
		}catch (Exception e){}
		return num;
	}
	/**
	 * Returns null when map is null or the key has no "/". Otherwise it walks the all-but-last
	 * segments with toMap as getMultiValue does and hands the reached map to setSingleValue.
	 */
	public static Map<String, String> setMultiValue(Map<String, String> map, String key, String setvalue){
		if (map != null && key.contains("/")){
			if (key.contains("/")){
				String[] keysmap = key.split("/");
				Map<String, String> resultmap = map;
				for (int i = 0, j = keysmap.length - 1; i < j; i++){
					resultmap = toMap(resultmap.get(keysmap[i]));
				}
				return setSingleValue(resultmap, key, setvalue);
			}
		}
		return null;
	}
	/**
	 * Mutates and returns the same map instance; an empty key leaves it unchanged, and a null map
	 * gives null.
	 */
	public static Map<String, String> setSingleValue(Map<String, String> map, String key, String setvalue) {
		if (map == null) {
			return null;
		}
		if (!TextUtils.isEmpty(key)){
			map.put(key, setvalue);
		}
		return map;
	}
/********************************************分割线********************************************************/
	/**
	 * 由组件id 获取数据
	 *
	 * @param moduleId
	 * @return
	 */
	public static Map<String, String> getModuleData(String moduleId) {
		// The "more" pseudo-module is built in memory with fixed values and never touches a file.
		if (TextUtils.equals("more", moduleId)) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("module_id", "0");
			data.put("name", "更多");
			data.put("english_name", "More");
			data.put("attrs/module_type", "more");
			data.put("attrs/navBarTitle", "更多");
			data.put("ui", "More");
			data.put("sign", "more");
			return data;
		}
		// Uses the same debug-mode test as readConfig to choose between the downloaded
		// module_<id>.json and the bundled asset; toMap returns null when the text is empty or not
		// a JSON object.
		if (ConvertUtils.toInt(getSingleValue(systemset_map, "debug", "0")) == 1
				&& !TextUtils.isEmpty(getSingleValue(systemset_map, "getConfigUrl_android", ""))
				&& WriteConfigures.hasConfiguresFiles) {
			return toMap(FileHelper.readFromSDCard(
					StorageUtils.getPath(mContext) + ACCESS_FILENAME + "module_" + moduleId + ".json"));
		} else {
			return toMap(FileHelper.readAssetFile(mContext, ACCESS_FILENAME + "module_" + moduleId + ".json"));
		}
	}

	/**
	 * 将json串 转化成数据 用map 存储
	 */
	public static Map<String, String> toMap(String args) {
		// Flattens only one level. Nested objects and arrays are kept as their JSON text through
		// getString, and numbers or booleans become their text. Empty input gives null, and a
		// parse error is logged together with the input and also gives null.
		if (TextUtils.isEmpty(args))
			return null;
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject dataObject = new JSONObject(args);
			Iterator<String> keySet = dataObject.keys();
			while (keySet.hasNext()) {
				String key = keySet.next();
				String value = dataObject.getString(key);
				map.put(key, value);
			}

		} catch (JSONException e) {
			map = null;
			LogUtil.e(new StringBuilder().append(e.getMessage()).append("======").append(args).toString());
		}
		return map;
	}

	/**
	 * Runs synchronously on the caller's thread, and any exception from parsing propagates;
	 * init(InItCallBack) is the background variant.
	 */
	public static void init() throws Exception {
		mContext = BaseApplication.getInstance().getApplicationContext();
		// Mode 0 is Context.MODE_PRIVATE.
		preferences = mContext.getSharedPreferences("module", 0);

		initConfigData();
	}

	public static void initConfigData() throws Exception{
		LogUtil.i("开始解析");
		long start = System.currentTimeMillis();

		// Each map here is parsed from a value of the previous one, so the order cannot change. A
		// missing main.json or a missing "api" object makes a later line throw, and init(callback)
		// passes that message to onFinish.
		config_map = toMap(readConfig(mContext)); // 配置表解析
		api_map = toMap(config_map.get("api"));
		baseset_map = toMap(api_map.get("baseset"));
		systemset_map = toMap(api_map.get("systemset"));
		template_map = toMap(config_map.get("template"));

		// module_list must be read before initVariable, which in turn reads all five maps assigned
		// above.
		module_list = readModule();
		initVariable();

		long end = System.currentTimeMillis();
		LogUtil.i("解析完毕" + ",耗时:" + (end - start) + "ms");

	}


	private static void initVariable() {
		// Copies configuration into static fields held by other classes, so those fields reflect
		// the config only after init and are refreshed by each re-init.
		Variable.solidify = readSolidify();
		// When this is true, getUrl appends the signed location block from get_HG_Secret to every
		// URL.
		Variable.APISECRET = ConvertUtils.toBoolean(getMultiValue(systemset_map, "apiSecret", "0"));

		Variable.SHARE_URL_DEFAULT = getMultiValue(baseset_map, "shareUrlDefault", "");
		Variable.CITY_NAME = getMultiValue(baseset_map, "city", "");

		// 新浪
		Variable.SINA_SUNSUMER_KEY = getMultiValue(api_map, "sinaweibo/key", "");
		Variable.SINA_REDIRECT_URL = getMultiValue(api_map, "sinaweibo/RedirectURI", "");
		Variable.SINA_APP_SECRET = getMultiValue(api_map, "sinaweibo/Secret", "");

		// 腾讯微博
		Variable.TENCENT_SUNSUMER_KEY = getMultiValue(api_map, "tencentweibo/key", "");
		Variable.TENCENT_REDIRECT_URL = getMultiValue(api_map, "tencentweibo/RedirectURI", "");
		Variable.TENCENT_APP_SECRET = getMultiValue(api_map, "tencentweibo/Secret", "");

		Variable.WEIXIN_APP_ID = getMultiValue(api_map, "weixin/key", "");
		Variable.WEIXIN_SECRET = getMultiValue(api_map, "weixin/Secret", "");

		Variable.TENCENT_ZONE_APP_ID = getMultiValue(api_map, "qqzone/key", "");
		Variable.TENCENT_ZONE_APP_KEY = getMultiValue(api_map, "qqzone/Secret", "");

		// 阿里支付
		AlipayKeys.DEFAULT_PARTNER = getMultiValue(api_map, "aliPay/pid", "");
		AlipayKeys.DEFAULT_SELLER = getMultiValue(api_map, "aliPay/pid", "");
		AlipayKeys.PRIVATE = getMultiValue(api_map, "aliPay/private_key", "");
		AlipayKeys.PUBLIC = getMultiValue(api_map, "aliPay/public_key", "");
	}

	/**
	 * 读取模板中的固化功能列表
	 *
	 * @return
	 */
	private static List<String> readSolidify() {
		// Splitting "" yields one empty string, so a missing "solidify" setting gives a
		// one-element list [""] rather than an empty list, and every isHas* check below then
		// returns false.
		try {
			String[] solidify_str = getMultiValue(template_map, "solidify", "").split(",");
			List<String> solidify = new ArrayList<String>();
			for (String solidify_data : solidify_str) {
				solidify.add(solidify_data);
			}
			return solidify;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * MainUI.valueOf throws on a missing or unknown "temp_name". Each known template reads its own
	 * style key with its own default, and every other template gives 0. Example: tabbed with
	 * tabStyle "3" gives 3, and with no tabStyle it gives 1.
	 */
	private static int readMenuStyle() {
		mainUI = MainUI.valueOf(template_map.get("temp_name"));
		int menuStyle = 0;
		switch (mainUI) {
		case tabbed: {
			menuStyle = ConvertUtils.toInt(getSingleValue(template_map, "tabStyle", "1"), 1);
			break;
		}
		case drawer2: {
			menuStyle = ConvertUtils.toInt(getSingleValue(template_map, "leftSlideStyle", "2"), 2);
			break;
		}
		case magazine: {
			menuStyle = ConvertUtils.toInt(getSingleValue(template_map, "homeStyle", "1"), 1);
			break;
		}
		default: {
			break;
		}
		}
		return menuStyle;
	}

	/**
	 * 获取数据url method + params
	 * @param api
	 * @param key
	 * @param params
	 * @return
	 */
	public static String getUrl(Map<String, String> api, String key, Map<String, String> params){
		// Each param entry is appended as "&key=value" in the map's iteration order after the
		// credentialed base URL; values are appended exactly as given.
		StringBuilder urlsb = new StringBuilder().append(getUrl(api, key));
		if (params != null && params.size() > 0){
			Set<Map.Entry<String, String>> set = params.entrySet();
			Iterator<Map.Entry<String, String>> it = set.iterator();
			while (it.hasNext()){
				Map.Entry<String, String> entry = it.next();
				urlsb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		return urlsb.toString();
	}
	/**
	 * Builds the request URL from an api path. It appends appid and appkey from baseset_map unless
	 * either is already present, using "?" or "&" as needed. Examples: "x.php" becomes
	 * "x.php?appid=A&appkey=K", "x.php?a=1" becomes "x.php?a=1&appid=A&appkey=K", and "x.php?"
	 * gets no extra separator. It then adds the token, the optional secret and the device, member
	 * and version parameters. A missing path returns "" with nothing appended.
	 */
	public static String getUrl(Map<String, String> api, String key) {
		String url = getMultiValue(api, key, "");
		if (TextUtils.isEmpty(url)) {
			url = "";
			return url;
		}

		if ((!url.contains("appid=")) && (!url.contains("appkey="))) {
			if (url.contains("?")) {
				if (url.endsWith("?")) {
					url = url + "appid=" + baseset_map.get("android_appid") + "&appkey="
							+ baseset_map.get("android_appkey");
				} else {
					url = url + "&appid=" + baseset_map.get("android_appid") + "&appkey="
							+ baseset_map.get("android_appkey");
				}
			} else {
				url = url + "?appid=" + baseset_map.get("android_appid") + "&appkey="
						+ baseset_map.get("android_appkey");
			}
		}

		// access_token is added only when a user token exists, that is, when someone is logged in.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			url = url + "&access_token=" + Variable.SETTING_USER_TOKEN;
		}

		if (Variable.APISECRET) {
			url += get_HG_Secret();
		}

		// The same version name is sent under both "version" and "app_version".
		url = url + "&device_token=" + Util.getDeviceToken(mContext) + "&_member_id=" + Variable.SETTING_USER_ID
				+ "&version=" + Variable.APP_VERSION_NAME + "&app_version=" + Variable.APP_VERSION_NAME;
		return url;
	}

	/**
	 * Builds a query of the current location fields plus six random characters, encodes it with
	 * SecurityUtil, and derives an id as MD5 of (MD5 of the encoded text plus a fixed suffix).
	 * Both values are returned ready to append to a URL. Unset location fields appear as the text
	 * "null".
	 */
	public static String get_HG_Secret() {
		String hg_message = "&_hglongitude=" + Variable.LNG + "&_hglatitude=" + Variable.LAT + "&_hgprovinces="
				+ Variable.LOCATION_PROVINCE_NAME + "&_hgcity=" + Variable.LOCATION_CITY_NAME + "&_hgarea="
				+ Variable.LOCATION_DISTRICT_NAME + "&_hgaddress=" + Variable.LOCATION_ADDRESS + "&_hgtime="
				+ SecurityUtil.getRandomData(6);
		hg_message = SecurityUtil.encode(hg_message);
		String hg_secretId = MD5.GetMD5Code(MD5.GetMD5Code(hg_message) + "YOUR_HG_SECRET_SALT");
		return "&_hgsecret=" + hg_message + "&_hgsecretId=" + hg_secretId;
	}

	/**
	 * Treats both an empty value and the literal text "null" as missing, then applies the same
	 * test to attr2. Example: checkNode("null", "0") gives "0", and checkNode("", "null") gives
	 * "".
	 */
	public static String checkNode(String attr1, String attr2) {
		String node = attr1;
		if (TextUtils.isEmpty(node) || TextUtils.equals(node, "null")) {
			if (!TextUtils.isEmpty(attr2) && !TextUtils.equals(attr2, "null")) {
				node = attr2;
			} else {
				node = "";
			}
		}
		return node;
	}

	/**
	 * Each module value is parsed twice, so items and module_datas hold separate map instances.
	 * Any exception, such as a missing "module_list", empties items, but module_datas keeps
	 * whatever was added before the failure.
	 */
	private static List<Map<String, String>> readModule() {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		try {
			Map<String, String> map = toMap(config_map.get("module_list"));
			for (String key : map.keySet()) {
				items.add(toMap(map.get(key)));
				module_datas.put(key, toMap(map.get(key)));
			}
		} catch (Exception e) {
			items.clear();
		}

		return items;
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> getMainActivity() {
		// Maps the template name to an Activity class loaded by reflection. An unknown name throws
		// from valueOf before the switch is reached; default covers only the enum constants not
		// listed here.
		mainUI = MainUI.valueOf(ConfigureUtils.template_map.get("temp_name"));
		Class<? extends Activity> targetClass;
		switch (mainUI) {
		case aihangzhou:
			targetClass = (Class<? extends Activity>) ReflectUtil.getClass(
					"com.zenbefen.android.factory.main.MainMetroActivity2");
			break;
		case drawer2:
			targetClass = (Class<? extends Activity>) ReflectUtil.getClass(
					"com.zenbefen.android.factory.main.MainSlideActivity");
			break;
		case drawerList:
			targetClass = (Class<? extends Activity>) ReflectUtil.getClass(
					"com.zenbefen.android.factory.main.MainDrawerActivity");
			break;
		case magazine:
			targetClass = (Class<? extends Activity>) ReflectUtil.getClass(
					"com.zenbefen.android.factory.main.MainMetroActivity");
			break;
		case tabbed:
			targetClass = (Class<? extends Activity>) ReflectUtil.getClass(
					"com.zenbefen.android.factory.main.MainTabActivity");
			break;
		case wifisz:
			targetClass = (Class<? extends Activity>) ReflectUtil.getClass(
					"com.zenbefen.android.factory.main.MainGridActivity");
			break;
		case drawerRight:{
		    targetClass = (Class<? extends Activity>) ReflectUtil.getClass(
					"com.zenbefen.android.factory.main.MainSlideOnlyRightActivity");
			break;
		}
		default:
			targetClass = (Class<? extends Activity>) ReflectUtil.getClass(
					"com.zenbefen.android.factory.main.MainSlideActivity");
			break;
		}

		return targetClass;
	}

	/**
	 * Unlike getMainActivity and readMenuStyle, this does not update the static mainUI field.
	 */
	public static MainUI getMainUI() {
		MainUI mainUI = MainUI.valueOf(ConfigureUtils.template_map.get("temp_name"));
		return mainUI;
	}

	public static int getMenuStyle() {
		return readMenuStyle();
	}

	/**
	 * Returns the width left after the menu weight. Example: Variable.WIDTH 1080 with the default
	 * weight 0.2 gives (int)(1080 * 0.8) = 864.
	 */
	public static int getSlideMenuWidth() {
		float menuWeight = ConvertUtils.toFloat(getSingleValue(template_map, "leftMenuWeight", "0.2"), 0.2f);
		return (int) (Variable.WIDTH * (1.0f - menuWeight));
	}

	/**
	 * Loads the module's data and picks a Fragment by reflection from GENERAL_PACKAGE_NAME + ui +
	 * "Fragment"; for example, ui "News" gives "…NewsFragment". "shopUserList" chooses login or
	 * user centre by token, and "hospital_list" chooses by attrs/showOrderFunctions. Null module
	 * data makes a later step throw, which is caught. Any module that still has no fragment but
	 * has an outlink falls back to an outlink or web fragment. The result can be null.
	 */
	public static Fragment getFragment(String sign) {
		Bundle bundle = new Bundle();
		Fragment f = null;
		try {
			Map<String, String> data = getModuleData(sign);
			String module_id = getMultiValue(data, "module_id", "");
			String module_ui = getMultiValue(data, "ui", "");
			String module_sign = getMultiValue(data, "sign", "");
			String class_name = Variable.GENERAL_PACKAGE_NAME + module_ui + "Fragment";
			if ("0".equals(data.get(module_id))) { // 更多
				f = ReflectUtil.getFragment(Variable.GENERAL_PACKAGE_NAME + "MoreFragment");
			} else if ("shopUserList".equals(module_ui)) {
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					f = ReflectUtil.getFragment(Variable.GENERAL_PACKAGE_NAME + "LoginFragment");
				} else {
					f = ReflectUtil.getFragment(Variable.GENERAL_PACKAGE_NAME + "UCenterFragment");
				}
			} else if ("hospital_list".equals(module_ui)) {// 选择医院
				if ("0".equals(getMultiValue(data, "attrs/showOrderFunctions", "0"))) {
					f = ReflectUtil.getFragment(Variable.GENERAL_PACKAGE_NAME + "HospitalListFragment");
				} else {
					f = ReflectUtil.getFragment(Variable.GENERAL_PACKAGE_NAME + "HospitalFragment");
				}

			} else {
				f = ReflectUtil.getFragment(class_name);
			}

			// Reached only when nothing above threw, so on an exception the bundle carries no
			// "sign" unless the outlink fallback sets one.
			bundle.putString("sign", module_sign);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e.getMessage());
		}

		// Covers both a reflection lookup that returned null and any exception above; only beans
		// from parseModule that have a non-empty outlink qualify.
		if (f == null) {
			ModuleBean bean = getModuleBeanBySign(sign);
			if (bean != null && !TextUtils.isEmpty(bean.getOutlink())) {
				// The template's "webViewStyle" decides: the exact value "OutLink" chooses
				// OutLinkFragment, and anything else, including the default "web", chooses
				// WebFragment.
				String webViewStyle = getMultiValue(template_map, "webViewStyle", "web");
				// 外链使用OutLink还是Web页面
				if (TextUtils.equals(webViewStyle, "OutLink")) {
					f = ReflectUtil.getFragment(Variable.GENERAL_PACKAGE_NAME + "OutLinkFragment");
				} else {
					f = ReflectUtil.getFragment(Variable.GENERAL_PACKAGE_NAME + "WebFragment");
				}
				bundle.putString("sign", bean.getModule_id());
				bundle.putString("outLink", bean.getOutlink());
			}
		}

		// Arguments are attached only when some fragment was created; callers must handle a null
		// return.
		if (f != null) {
			f.setArguments(bundle);
		}
		return f;
	}

	public static void addIngoreView(View v) {
	}

	public static void removeIngoreView(View v) {
	}

	/**
	 * Tries the asset "module_<id>" and then the shared "model" asset; it returns null when both
	 * fail.
	 */
	public static Drawable getModuleIcon(String modualId) {

		Drawable menu = null;
		try {
			menu = ThemeUtil.getDrawableFromAssets(mContext, "module_" + modualId);
		} catch (Exception e) {
			try {
				menu = ThemeUtil.getDrawableFromAssets(mContext,"model");
			}catch (Exception e1){
				e1.printStackTrace();
			}
		}
		return menu;
	}

	/**
	 * StateListDrawable returns the first state set that matches, so the three press-style states
	 * must be added before the empty catch-all set. If the press image fails to load, the states
	 * already added remain and the rest are skipped. The normal image falls back to "default_pic".
	 */
	public static StateListDrawable getModuleIconSelector(String modualId) {
		StateListDrawable myGrad = new StateListDrawable();

		try {

			myGrad.addState(new int[] { android.R.attr.state_focused },
					ThemeUtil.getDrawableFromAssets(mContext, "module_" + modualId + "_press"));
			myGrad.addState(new int[] { android.R.attr.state_pressed },
					ThemeUtil.getDrawableFromAssets(mContext, "module_" + modualId + "_press"));
			myGrad.addState(new int[] { android.R.attr.state_selected },
					ThemeUtil.getDrawableFromAssets(mContext, "module_" + modualId + "_press"));

		} catch (Exception e) {
		}
		try {

			// An empty state array matches every state, which is why it is added last as the
			// default.
			myGrad.addState(new int[] {}, ThemeUtil.getDrawableFromAssets(mContext, "module_" + modualId));

		} catch (Exception e) {
			try {
				myGrad.addState(new int[] {}, ThemeUtil.getDrawableFromAssets(mContext, "default_pic"));
			} catch (Exception e1) {
			}
		}

		return myGrad;
	}

	/**
	 * Pressed comes first so it takes priority over the unpressed entry; both colours fall back to
	 * white.
	 */
	public static ColorStateList getMenuTextColor() {
		int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, // pressed
				new int[] { -android.R.attr.state_pressed }, // unpressed
		};

		int[] colors = new int[] {
				ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "menuTextPressColor", "#FFFFFF"),
				ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "menuTextNormalColor", "#FFFFFF") };

		ColorStateList cs = new ColorStateList(states, colors);
		return cs;
	}

	/**
	 * Pressed is added before the empty catch-all set so that it can ever match.
	 */
	public static StateListDrawable getButtonBgColor(Drawable click, Drawable normal) {
		StateListDrawable myGrad = new StateListDrawable();
		try {

			myGrad.addState(new int[] { android.R.attr.state_pressed }, click);
			myGrad.addState(new int[] {}, normal);

		} catch (Exception e) {
		}
		return myGrad;
	}

	/**
	 * Uses the saved home background file when it still exists. Otherwise it clears the saved path
	 * so later calls skip the file check, and loads the "metro_default_bg" asset. Any failure is
	 * logged and gives null.
	 */
	public static Drawable getMetroBg() {
		Drawable drawable = null;
		try {
			String filePath = getHomeBackground();
			if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
				drawable = BitmapDrawable.createFromPath(filePath);
			} else {
				ConfigureUtils.setHomeBackground("");
				drawable = ThemeUtil.getDrawableFromAssets(mContext, "metro_default_bg");
			}

		} catch (Exception e) {
			LogUtil.e("getMetroBg异常:" + e.getMessage());
		}

		return drawable;
	}

	public static Drawable getWeatherBg() {
		Drawable drawable = null;
		try {
			// Returns null when the asset cannot be loaded, after logging the error.
			drawable = ThemeUtil.getDrawableFromAssets(mContext, "default_bg_weather");

		} catch (Exception e) {
			LogUtil.e("getWeatherBg异常:" + e.getMessage());
		}

		return drawable;
	}

	/**
	 * 已经过时 勿直接调用
	 * 
	 * @return
	 */
	@Deprecated
	public static List<Drawable> getGuidePic() {
		List<Drawable> drawables = new ArrayList<Drawable>();
		getGuidePicPath();
		// Loads guide_1 to guide_6 in order and stops at the first one that fails, so a gap ends
		// the list early.
		for (int i = 1; i <= 6; i++) {
			try {
				drawables.add(ThemeUtil.getDrawableFromAssets(mContext, "guide_" + i));
			} catch (Exception e) {
				break;
			}
		}

		return drawables;
	}

	/**
	 * Lists asset names at the root that start with "guide_", in the order AssetManager returns
	 * them; an IOException gives an empty list.
	 */
	public static List<String> getGuidePicPath() {
		List<String> pic_path = new ArrayList<String>();
		try {

			String[] files = mContext.getAssets().list("");
			for (int i = 0; i < files.length; i++) {
				if (files[i].startsWith("guide_")) {
					pic_path.add(files[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pic_path;
	}

	public static void getLoadingGifView(Context mContext, LinearLayout parentView) {
		// Uses the bundled request_layout_gif drawable.
		getLoadingGifView(mContext, parentView, R.drawable.request_layout_gif);

	}

	public static void getLoadingGifView(Context mContext, LinearLayout parentView, int rid) {
		GifView gifview = new GifView(mContext);
		GifView.GifImageType type = GifView.GifImageType.COVER;
		gifview.setGifImage(rid);
		gifview.setGifImageType(type);
		// The GIF is 40% of the screen width, with height 0.40942 times that width. Example: WIDTH
		// 1080 gives 432 by (int)176.87 = 176.
		int minWidth = (int) (Variable.WIDTH * 0.4);
		LinearLayout.LayoutParams gifpl = new LinearLayout.LayoutParams(minWidth, (int) (minWidth * 0.40942));
		parentView.addView(gifview, gifpl);

	}

	/**
	 * Returns white for any value that Color.parseColor rejects, including null.
	 */
	public static int parseColor(String colorstr) {
		int color_base = Color.WHITE;
		try {
			color_base = Color.parseColor(colorstr);

		} catch (Exception e) {
		}
		return color_base;
	}

	/**
	 * 判断颜色值，报错默认为白色
	 * 
	 * @param color
	 * @return
	 */
	public static String checkColor(String color) {
		// Returns the input unchanged when it parses as a colour, and "#FFFFFF" otherwise.
		String result = null;
		try {
			Color.parseColor(color);
			result = color;
		} catch (Exception e) {
			e.printStackTrace();
			result = "#FFFFFF";
		}
		return result;
	}

	/**
	 * Reads the raw template value with no nested-path handling; a missing or invalid value gives
	 * white.
	 */
	public static int parseAttrColor(String key) {
		int color_base = Color.WHITE;
		try {
			color_base = Color.parseColor(ConfigureUtils.template_map.get(key));

		} catch (Exception e) {
		}
		return color_base;
	}

	public static void changeSubModule(String moduleid, boolean checkSub) {
		// commit() writes synchronously before returning, so the flag is stored once this call
		// ends.
		preferences.edit().putBoolean(moduleid, checkSub).commit();
	}

	/**
	 * Maps a background image URL to a local file path; findHomeBackground returns "" for a URL
	 * that was never mapped.
	 */
	public static void mappingHomeBackground(String url, String filePath) {
		preferences.edit().putString(url, filePath).commit();
	}

	public static String findHomeBackground(String url) {
		return preferences.getString(url, "");
	}

	public static String getHomeBackground() {
		// Shares the "home_bg" key with setHomeBackground and getMetroBg.
		return preferences.getString("home_bg", "");
	}

	public static int getUnderLineColor(Map<String, String> data) {
		return ConfigureUtils.getMultiColor(data, "attrs/button_backgroundcolor", "#000000");
	}

	public static ColorStateList getItemBgSelector() {
		int[][] states = new int[][] { new int[] { -android.R.attr.state_selected }, new int[] { android.R.attr.state_selected } };
		// The alpha is a 0–1 fraction scaled to 0–255, and only the RGB parts of each configured
		// colour are kept. Example: alpha 0.2 gives (int)(0.2 * 255) = 51. Unselected is listed
		// first and selected second; both colours default to white.
		float alpha = ConvertUtils.toFloat(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "menuItemBgNormalAlpha", "0.2"), 0.2f);
		int c1 = Color.argb((int)(alpha * 255), Color.red(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "menuItemBgNormalColor", "#FFFFFF")),
				Color.green(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "menuItemBgNormalColor", "#FFFFFF")),
				Color.blue(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "menuItemBgNormalColor", "#FFFFFF")));
		alpha = ConvertUtils.toFloat(ConfigureUtils.getSingleValue(ConfigureUtils.template_map, "menuItemBgPressAlpha", "0.2"), 0.2f);
		int c2 = Color.argb((int)(alpha * 255), Color.red(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "menuItemBgPressColor", "#FFFFFF")),
				Color.green(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "menuItemBgPressColor", "#FFFFFF")),
				Color.blue(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "menuItemBgPressColor", "#FFFFFF")));
		int[] colors = new int[] { c1, c2 };

		ColorStateList csl = new ColorStateList(states, colors);
		return csl;
	}

	public static ColorStateList getTabTextColor(Map<String, String> data) {
		// The selected tab text uses the button background colour and the normal text uses the
		// column font colour, each with its own fallback.
		int selectColor = ConfigureUtils.getMultiColor(data, "attrs/button_backgroundcolor", "#3d9ac6");
		int defaultColor = ConfigureUtils.getMultiColor(data, "attrs/columnFontColor", "#757575");
		int[][] states = new int[][] { new int[] { -android.R.attr.state_selected }, new int[] { android.R.attr.state_selected } };

		int[] colors = new int[] { defaultColor, selectColor };

		return new ColorStateList(states, colors);
	}

	/**
	 * Splits "share_plant" on commas. A missing value, or a null template_map whose exception is
	 * caught, gives the empty list created above.
	 */
	public static List<String> readSharePlat() {
		List<String> items = new ArrayList<String>();
		String sharePlat = "";
		try {
			sharePlat = template_map.get("share_plant");
			if (!TextUtils.isEmpty(sharePlat)) {
				String[] sos = sharePlat.split(",");
				items = Arrays.asList(sos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}

	public static void setHomeBackground(String path) {
		preferences.edit().putString("home_bg", path).commit();
	}

	public static boolean isAboutUs(String type) {
		return "about_us".equals(type);
	}

	/**
	 * These checks look for an exact, case-sensitive name in Variable.solidify, which is filled
	 * from template "solidify" during init.
	 */
	public static boolean isCanFaver() {
		return Variable.solidify.contains("collect");
	}

	public static boolean isHasWeather() {
		return Variable.solidify.contains("weather");
	}

	public static boolean isHasUserCenter() {
		return Variable.solidify.contains("userAndSettings");
	}

	public static boolean isHasClearCache() {
		return Variable.solidify.contains("huancun");
	}

	public static boolean isHasUpdate() {
		return Variable.solidify.contains("gengxin");
	}

	public static boolean isHasGuide() {
		return Variable.solidify.contains("guide");
	}

	public static boolean isHasFeedback() {
		return Variable.solidify.contains("yijian");
	}

	public static boolean isHasScore() {
		return Variable.solidify.contains("pingfen");
	}

	public static boolean isHasRecommend() {
		return Variable.solidify.contains("tuijian");
	}

	public static boolean isHasAboutUs() {
		return Variable.solidify.contains("our");
	}

	public static boolean isHasSettingBg() {
		return Variable.solidify.contains("bg");
	}

	public static boolean isHasVersion() {
		return Variable.solidify.contains("Version");
	}

	public static boolean isHasPush() {
		return Variable.solidify.contains("tuisong");
	}

	public static boolean isLoadImg() {
		return Variable.solidify.contains("downLoadImage");
	}

	public static boolean isHasGlod() {
		return Variable.solidify.contains("myglod");
	}

	public static boolean isHasMessage() {
		return Variable.solidify.contains("usercentermessage");
	}

	public static boolean isHasQrcode() {
		return Variable.solidify.contains("qrcode");
	}

	public static boolean isHasRecommendUser() {
		return Variable.solidify.contains("recommendUser");
	}

	public static boolean isHasInviteUser() {
		return Variable.solidify.contains("inviterUser");
	}

	public static boolean isHasUserHelp() {
		return Variable.solidify.contains("userHelp");
	}

	public static boolean isHasCheckIn() {
		return Variable.solidify.contains("checkin");
	}

	public static boolean isHasCreditsShop() {
		return Variable.solidify.contains("creditsshop");
	}

	public static boolean isHasMeiTu() {
		return Variable.solidify.contains("meitu");
	}

	public static String getAboutUsUrl() {
		// Goes through getUrl, so the about-us link carries the same credentials and tokens as API
		// calls.
		return ConfigureUtils.getUrl(api_map, "aboutus/aboutUs_url");
	}

	public static String getShareClientName() {
		// A missing "app_name" shows as the text "null".
		return " 分享来自  " + config_map.get("app_name") + " 客户端";
	}

	public static boolean hasSeparatorline() {
		// Empty or "null" values fall back to "0"; only a value that converts to 1 enables the
		// line.
		return ConvertUtils.toInt(ConfigureUtils.checkNode(template_map.get("hasSeparatorline"), "0"), 0) == 1;
	}

	/**
	 * 天气模块url
	 */
	public static String getWeatherUrl(String cityName) {
		// A null city name is sent as the literal "weather"; any other name is appended as given.
		StringBuilder urlsb = new StringBuilder().append(getUrl(api_map, "weather/detail_url"))
				.append("&name=").append(cityName == null ? "weather" : cityName);
		return urlsb.toString();
	}

	public static String getWeatherCityUrl(String cityKeyWorkd) {
		String url = getUrl(api_map, "weather/city_list_url");
		// The keyword is appended after the credentialed base URL exactly as given.
		String s = "&keywords=" + cityKeyWorkd;
		return url + s;

	}

	/**
	 * Reads the "module" array into ModuleBeans. Each icon URL is the concatenation host + dir +
	 * filepath + filename; for example "h/", "d/", "p/" and "f.png" give "h/d/p/f.png". Empty
	 * input or no "module" key returns null and leaves modulebean_list untouched. An error inside
	 * an entry stops the loop but keeps the beans parsed before it.
	 */
	public static List<ModuleBean> parseModule(String data) {
		if (TextUtils.isEmpty(data))
			return null;

		List<ModuleBean> list = new ArrayList<ModuleBean>();
		try {
			JSONObject dObj = new JSONObject(data);

			JSONArray mArr = null;
			if (dObj.has("module")) {
				mArr = dObj.getJSONArray("module");
			}
			if (mArr == null)
				return null;
			int l = mArr.length();
			for (int i = 0; i < l; i++) {
				JSONObject obj = mArr.getJSONObject(i);
				ModuleBean bean = new ModuleBean();
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setTitle(JsonUtil.parseJsonBykey(obj, "name"));
				bean.setBrief(JsonUtil.parseJsonBykey(obj, "brief"));

				bean.setModule_id(JsonUtil.parseJsonBykey(obj, "module_id"));
				bean.setType(JsonUtil.parseJsonBykey(obj, "type"));
				bean.setOutlink(JsonUtil.parseJsonBykey(obj, "url"));

				bean.setType_name(JsonUtil.parseJsonBykey(obj, "type_name"));

				// An "icon" value that is not an object throws out to the outer catch and ends the
				// loop, unlike icon2 and icon4, whose failures are ignored per entry.
				if (obj.has("icon")) {
					JSONObject iconObj = obj.getJSONObject("icon");
					if (iconObj != null) {

						bean.setForce(JsonUtil.parseJsonBykey(iconObj, "force"));
						String imgurl = JsonUtil.parseJsonBykey(iconObj, "host")
								+ JsonUtil.parseJsonBykey(iconObj, "dir")
								+ JsonUtil.parseJsonBykey(iconObj, "filepath")
								+ JsonUtil.parseJsonBykey(iconObj, "filename");
						bean.setIcon(imgurl);
					}

				}
				try {
					JSONObject imgObj = obj.getJSONObject("icon2");
					String imgurl = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir")
							+ JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
					bean.setIcon2(imgurl);
				} catch (Exception e) {
				}
				try {
					JSONObject imgObj = obj.getJSONObject("icon4");
					String imgurl = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir")
							+ JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
					bean.setIcon4(imgurl);
				} catch (Exception e) {
				}
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a partial failure, so the shared list gains whatever beans were parsed.
		modulebean_list.addAll(list);

		return list;
	}

	public static boolean isAppModule(String id) {
		if (moduleIds != null && moduleIds.size() >= 1) {
			if (moduleIds.contains(id))
				return true;
		}
		return false;
	}

	public static void loadingImg(String url, ImageView img) {
		// This overload and the next enable the fade-in listener; the other overloads below pass
		// withAnim false.
		loadingImg(url, img, null, null, true, false);
	}

	public static void loadingImg(String url, ImageView img, DisplayImageOptions options) {
		loadingImg(url, img, options, null, true, false);
	}

	public static void loadingImg(String url, ImageView img, DisplayImageOptions options, ImageLoadingListener listener) {
		loadingImg(url, img, options, listener, false,false);
	}

	public static void loadingImgWithOutAnim(String url, ImageView img) {
		loadingImg(url, img, null, null, false, false);
	}

	public static void loadingImgWithOutAnim(String url, ImageView img, DisplayImageOptions options) {
		loadingImg(url, img, options, null, false, false);
	}

	public static void loadingImg(String url, ImageView img, ImageLoadingListener listener) {
		loadingImg(url, img, null, listener);
	}
	public static void loadingImg(String url, ImageView img, DisplayImageOptions options, ImageLoadingListener listener,boolean loadPic) {
		loadingImg(url, img, options, listener, false,loadPic);
	}
	/**
	 * Does nothing for a null view and uses ImageOption.def_50 when no options are given. A
	 * CircleImageView always gets its own listener, replacing any the caller passed. Otherwise the
	 * fade listener is used only when no listener was given and withAnim is true.
	 */
	public static void loadingImg(String url, ImageView img, DisplayImageOptions options, ImageLoadingListener listener, boolean withAnim,boolean loadPic){

		if(img != null){
			if(options == null){
				options = ImageOption.def_50;
			}

			if(img instanceof CircleImageView){
				listener = getCircleImageLoadingListener(img, options);
			}else if(listener == null && withAnim){
				listener = new AnimateFirstDisplayListener();
			}

			// 非wifi且设置了无图模式时，由调用方决定是否加载
			if(Util.isWifi(mContext) || !Variable.NO_WIFI_NO_PIC){
				loadPic = true;
			}

			ImageLoader.getInstance().displayImage(url, img, options, listener,loadPic);
		}
	}

	/**
	 * Sets the placeholder, failure and loaded images directly on the captured view, using the
	 * resource ids from the given options.
	 */
	private static ImageLoadingListener getCircleImageLoadingListener(ImageView img, DisplayImageOptions options) {
		ImageLoadingListener listener = new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (img != null && options != null) {
						img.setImageResource(options.getImageForEmptyUri());
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (img != null && options != null) {
						img.setImageResource(options.getImageOnFail());
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (img != null && loadedImage != null) {
						img.setImageBitmap(loadedImage);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					if (img != null && options != null) {
						img.setImageResource(options.getImageForEmptyUri());
					}
				}
		};
		return listener;

	}
	/**
	 * Without a user token it opens the login screen with the sign. Otherwise it requests the
	 * sign-in API; a response with status "1" shows the credit animation, and any other status,
	 * parse failure or invalid response shows a failure toast.
	 */
	public static void checkInBase(final Context mContext, final String sign) {
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			Go2Util.goLoginActivity(mContext, sign);
		} else {
			DataRequestUtil mdDataRequestUtil = DataRequestUtil.getInstance(mContext);
			String url = ConfigureUtils.getUrl(api_map, "userInfo/m_membersign");
			mdDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String response) {
					if (!Util.isValidData(mContext, response, "签到失败！")) {
						return;
					}
					try {
						CheckInBean bean = JsonUtil.getCheckInBean(response);
						if (bean != null && "1".equals(bean.getStatus())) {
							ShareCallBack.showScoreAnimofCenterText(mContext, bean.getCopywriting_credit(), "", 0, true);
						} else {
							CustomToast.showToast(mContext, "签到失败！",0,101);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CustomToast.showToast(mContext, "签到失败！",0,101);
					}

				}
			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					// Distinguishes having no network from a request error so the user sees the
					// matching message.
					if (!Util.isConnected()) {
						CustomToast.showToast(mContext, R.string.no_connection,0,101);
					} else {
						CustomToast.showToast(mContext, R.string.error_connection,0,101);
					}
				}
			});
		}

	}
	/**
	 * Uploads only when the file name is non-empty, the file exists under LOG_PATH and the device
	 * is connected. The upload is sent with the signed location block appended to its URL.
	 */
	public static void uploadCrashFile(String filename, SharedPreferenceService mSharedPreferenceService) {
		if (!TextUtils.isEmpty(filename) && FileHelper.fileExist(Variable.LOG_PATH, filename) && Util.isConnected()){
			final File crashFile = new File(Variable.LOG_PATH + filename);
			String latlong = mSharedPreferenceService.get("latlong", "");
			// The saved location is restored only when latitude or longitude is currently empty,
			// so that get_HG_Secret has values to sign.
			if (!TextUtils.isEmpty(latlong)
					&& (TextUtils.isEmpty(Variable.LAT) || TextUtils.isEmpty(Variable.LNG))){
				String[] latlongAry = latlong.split(",");
				// The stored value must split into exactly six comma-separated fields; any other
				// count, such as an address that contains a comma, leaves the location fields
				// unchanged.
				if (latlongAry.length == 6){
					Variable.LAT = latlongAry[0];
					Variable.LNG = latlongAry[1];
					Variable.LOCATION_PROVINCE_NAME = latlongAry[2];
					Variable.LOCATION_CITY_NAME = latlongAry[3];
					Variable.LOCATION_DISTRICT_NAME = latlongAry[4];
					Variable.LOCATION_ADDRESS = latlongAry[5];
				}
			}
			String url = "https://crashlog.example/index.php?m=ApicrashLog&c=log&a=create" + get_HG_Secret();
			AjaxParams params = new AjaxParams();
			params.put("device_token ", Util.getDeviceToken(BaseApplication.getInstance()));
			params.put("app_name", config_map.get("app_name"));
			params.put("app_version", Variable.APP_VERSION_NAME);
			params.put("package_name", Variable.PACKAGE_NAME);
			params.put("system", "1");
			try {
				// If the file cannot be opened, the exception is printed and the post still goes
				// out without it.
				params.put("file", crashFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			FinalHttp fh = Util.getFinalHttp();
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					super.onSuccess(t, url);
					// The file is deleted only after a successful upload, so a failed upload
					// leaves it for a later attempt.
					crashFile.delete();
				}
			};
			fh.post(url, params, callBack);
		}
	}

	/**
	 * onFinish receives "" after a successful init, and the exception message otherwise.
	 */
	public interface InItCallBack {
		void onFinish(String result);
	}
}
