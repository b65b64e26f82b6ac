/*
 * Holds app-wide keys and defaults: module type names, preference and JSON field names, default
 * coordinates, name suffixes beginning with a dot, and third-party sharing settings with the API
 * host. Most entries are final constants. The sharing credentials, APP_ID, APP_KEY, SHARE_PLATS
 * and API_HOST are plain statics, so other code can assign them at runtime.
 */
package com.zenbefen.android.main.common;

public class Constants {
	
	/**
	 * Same value as the initial Variable.DEFAULT_COUNT, which is the mutable setting.
	 */
	public static final int DETAULT_COUNT=20;
	/**
	 * Variable.LEFT_RIGHT_DISTANCE starts from this same 200 but can be reassigned.
	 */
	public static final int LEFT_RIGHT_DISTANCE=200;
	public static final String BLOGGROUP = "bloggroup";
	public static final String CARPARK = "carpark";
	public static final String CITY_URL = "city_url";
	public static final String CONTENT_TEXT_SIZE_LEVEL = "content_text_size_level";
	public static final String CONTRIBUTE = "contribute";
	public static final String CURRENT_CITY = "current_city";
	/**
	 * Default latitude and longitude are kept as decimal strings, the same form as Variable.LAT
	 * and Variable.LNG.
	 */
	public static final String DEFAULT_LAT = "34.266695357902464";
	public static final String DEFAULT_LNG = "117.18058347702026";
	/**
	 * Variable.ERRORCODE and Variable.ERRORTEXT hold the same field names as non-final copies.
	 */
	public static final String ERRORCODE = "ErrorCode";
	public static final String ERRORTEXT = "ErrorText";
	public static final String GONGJIAO = "gongjiao";
	public static final String HOME = "home";
	public static final String INDEX = "index";
	public static final String IS_REVEIVE_NOTIFY = "is_receive_notify";
	public static final String LAT_KEY = "latitude";
	
	public static final String LIVE = "live";
	public static final String LNG_KEY = "longitude";
	public static final String LUKUANG = "lukuang";
	public static final String MODULE_ID = "module_id";
	/**
	 * These suffixes each begin with a dot, unlike the plain module names around them.
	 */
	public static final String M_CHECKTEL = ".checkphone";
	public static final String M_LOGIN = ".login";
	public static final String M_LOGIN_BY_PHONE = ".loginbyphone";
	
	public static final String M_CONFIRMTEL = ".confirmtel";
	public static final String M_MAIN = ".main";
	public static final String M_SET_PASSWORD = ".setpwd";
	public static final String M_UCENTER = ".ucenter";
	
	public static final String NEWS = "news";
	public static final String PIAOWU = "piaowu";
	public static final String PUBLICBICYCLE = "publicbicycle";
	public static final String QRCODE = "qrcode";
	public static final String READ = "read";
	public static final String SETTING_TOKEN_DB = "setting_token_db";
	

	/**
	 * 应用ID
	 */
	public static String APP_ID = "YOUR_APP_ID";
	/**
	 * SUNSUM KEY
	 */
	public static String APP_KEY = "4";

	/**
	 * One comma-separated permission scope built by concatenating literals; the pieces join with
	 * no extra separator beyond the commas they already contain.
	 */
	public static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,"+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"+ "follow_app_official_microblog," + "invitation_write";

	public static final String SPECIAL = "special";
	
	public static final String SUPERMARKET = "supermarket";
	public static final String TRAVEL = "travel";
	public static final String TUJI = "tuji";
	public static final String VOD = "vod";
	public static final String VOTE = "vote";
	
	public static final String WEATHER = "weather";
	public static final String WEB = "web";
	public static final String ZHENGWU = "zhengwu";

	/**
	 * Not final and not set here, so any value they carry comes from assignments made elsewhere at
	 * runtime.
	 */
	public static String SINA_SUNSUMER_KEY = "";
	public static String SINA_APP_SECRET = "";
	public static String SINA_REDIRECT_URL = "";

	public static String TENCENT_SUNSUMER_KEY = "";
	public static String TENCENT_REDIRECT_URL = "";
	public static String TENCENT_APP_SECRET = "";

	public static String WEIXIN_APP_ID = "";
	public static String WEIXIN_SECRET = "";
	public static String RENREN_API_KEY = "";
	public static String RENREN_SECRET_KEY = "";
	
	public static String RENREN_APP_ID = "";
	public static String TENCENT_ZONE_APP_ID = "";
	public static String TENCENT_ZONE_APP_KEY = "";
	
	public static String SHARE_PLATS = "";

	/**
	 * Mutable, so the host can be replaced at runtime rather than fixed at compile time.
	 */
	public static String API_HOST = "";
	
}
