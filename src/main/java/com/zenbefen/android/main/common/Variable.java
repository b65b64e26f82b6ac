/*
 * Holds process-wide mutable state in public static fields: build and debug flags, storage paths,
 * screen metrics, the signed-in user's identity, app settings, feature switches and a pending
 * login callback. Nothing here is synchronized or persisted. Values last only as long as the
 * process, and any class may read or overwrite them.
 */
package com.zenbefen.android.main.common;

import com.zenbefen.android.main.user.base.ILoginCallBack;

import java.util.HashSet;
import java.util.Set;

/**
 * CreateCommentActivity reads SETTING_USER_TOKEN to decide whether to add an access_token
 * parameter. It also stores a callback in LOGIIN_CALLBACK before opening the login screen. That
 * callback refers to the activity, so the activity stays reachable for as long as the field points
 * at it.
 */
public class Variable {

	/**
	 * Same value as Constants.INDEX; both are final.
	 */
	public static final String INDEX = "index";
	/**
	 * One of the few final fields here, so unlike the settings below it cannot be changed at
	 * runtime.
	 */
	public static final String MARKET_ID = "4";
	
	/**
	 * DATABASE TABLE约束值
	 */
	public static String DATABASE_NAME = "wuxi2.db";

	/**
	 * DATABASE VERSION
	 */
	public static int DATABASE_VERSION = 1;
	/**
	 * SDK VERSION
	 */
	public static int SDK_VERSION = 0;
	
	/**
	 * 是否调试状态
	 */
	public static boolean IS_DEBUG = true;

	/**
	 * 是否需要保存crash日志
	 */
	public static boolean CRASH_2_FILE = true;
	/**
	 * Log TAG
	 */
	public static String DEFAULT_LOG_TAG = "appplant";

	/**
	 * 应用版本号Display
	 */
	public static String APP_VERSION_NAME = "0.0.0";

	/**
	 * 应用版本号Comparable
	 */
	public static String APP_VERSION_CODE = "0";

	/**
	 * SDK存储文件夹
	 */
	public static String FILE_PATH = "";

	/**
	 * CRASH 存储目录
	 */
	public static String LOG_PATH = "";

	/**
	 * ActionBar ALPHA值
	 */
	public static int ACTIONBAR_ALPHA = 229;

	/**
	 * 包名
	 */
	public static String PACKAGE_NAME = "";

	/**
	 * 另一版本类(com.zenbefen.android.factory)的包名前缀, Go2Util 由它拼出类名
	 */
	public static final String GENERAL_PACKAGE_NAME = "com.zenbefen.android.factory.";

	/**
	 * 主界面类型
	 */
	public static int MAIN_TYPE = 1;

	/**
	 * 记录开屏打开次数
	 */
	public static int OPEN_TIME = 0;

	/**
	 * DESITY 屏幕密度
	 */
	public static float DESITY = 1.0f;

	/**
	 * WIDTH 屏幕宽度
	 */
	public static int WIDTH = 0;

	/**
	 * HEIGHT 屏幕高度
	 */
	public static int HEIGHT = 0;

	/**
	 * 用户名
	 */
	public static String SETTING_USER_NAME = "";

	/**
	 * 用户token
	 */
	public static String SETTING_USER_TOKEN = "";

	/**
	 * 用户类型
	 */
	public static String SETTING_USER_TYPE = "";
	
	/**
	 * 用户id
	 */
	public static String SETTING_USER_ID = "";
	
	/**
	 * 用户头像
	 */
	public static String SETTING_USER_AVATAR = "";
	
	/**
	 * 用户手机号
	 */
	public static String SETTING_USER_MOBILE = "";

	/**
	 * 应用设置：正文字体大小
	 */
	public static int CONTENT_TEXT_SIZE_LEVEL = 1;

	/**
	 * 应用设置：列表显示的数量
	 */
	public static int DEFAULT_COUNT = 20;

	/**
	 * 应用设置：启动城市名称
	 */
	public static String CITY_NAME = "";

	/**
	 * 应用设置：当前真实城市名称
	 */
	public static String LOCATION_CITY_NAME = "";

	/**
	 * 应用设置：最后一次定位的坐标-纬度
	 */
	public static String LAT = "";

	/**
	 * 应用设置：最后一次定位的坐标-经度
	 */
	public static String LNG = "";

	/**
	 * 是否首次打开应用
	 */
	public static boolean IS_FIRST_OPEN = true;
	/**
	 * Starts as null rather than an empty string like FILE_PATH and LOG_PATH, so readers must
	 * handle null.
	 */
	public static String AD_PATH = null;
	
	/**
	 * 是否在应用设置中启用通知功能
	 */
	public static boolean IS_RECEIVE_NOTIFY = false;
	
	/**
	 * 存储已经阅读文章ID
	 */
	public static Set<String> READED_ITEM_IDS  = new HashSet<String>();
	/**
	 * 是否打开推荐应用模块
	 */
	public static boolean RECOMMENDAPPS_OPEN = false;
	/**
	 * 模块间通信变量 - 账号登录后是否评论
	 */
	public static boolean COMMENT_RESULT = false;
	
	/**
	 * 是否配置了用户中心
	 */
	public static boolean IS_HAS_USERCENTER = false;
	
	/**
	 * 是否配置了可分享的模块
	 */
	public static boolean IS_HAS_SHARE = false;
	
	/**
	 * 是否配置了消息推送
	 */
	public static boolean IS_HAS_PUSH = true;
	/**
	 * 用户登录成功后的回调
	 */
	public static ILoginCallBack LOGIIN_CALLBACK;
	/**
	 * true - 用户存在密码  false - 用户不存在密码
	 */
	public static String IS_EXIST_PASSWORD = null;
	
	/**
	 * 分享内容链接为空时的默认链接
	 */
	public static String SHARE_URL_DEFAULT = "";
	
	/**
	 * 系统返回的错误码字段名
	 */
	public static String ERRORCODE = "ErrorCode";
	/**
	 * ERROR信息字段名
	 */
	public static String ERRORTEXT = "ErrorText";
	
	/**
	 * Mutable counterpart of Constants.LEFT_RIGHT_DISTANCE with the same initial 200; changing it
	 * does not affect the constant.
	 */
	public static int LEFT_RIGHT_DISTANCE = 200;
	/**
	 * 模块数据表
	 */
	public static String MODULE_DATE = "moduledata";
	
}
