/*
 * Loads the app's XML configuration into static fields, then turns those values into screens,
 * URLs, colors and drawables for the rest of the app. init, called directly or on a worker thread
 * through the callback overload, first gets the parsed document from initDoc. It then reads single
 * settings through readString and the readTemplateAttr helpers, and builds the module lists with
 * readModule. Later lookups such as getModuleData, gotoDetail, getFragment, getDataList and the
 * URL builders read that shared static state, so they need init to have finished. Drawables and
 * device tokens also need the Context that init stores. A SharedPreferences file named "module"
 * keeps per-module subscription flags and home background paths, and the map-based readers at the
 * end resolve slash-separated keys through nested JSON text.
 */
package com.zenbefen.android.main.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.MainGridActivity;
import com.zenbefen.android.main.MainMetroActivity;
import com.zenbefen.android.main.MainMetroActivity2;
import com.zenbefen.android.main.MainSlideActivity;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.alipay.Keys;
import com.zenbefen.android.main.bean.ModuleBean;
import com.zenbefen.android.main.bike.BikeFragment;
import com.zenbefen.android.main.busticket.BusTicketFragment;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.LiveDetailActivity;
import com.zenbefen.android.main.detail.PhotosDetailActivity;
import com.zenbefen.android.main.detail.SubmitDetailActivity;
import com.zenbefen.android.main.detail.TextDetailActivity;
import com.zenbefen.android.main.detail.VideoDetailActivity2;
import com.zenbefen.android.main.detail.VideoDetailActivity3;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.detail.WebActivity;
import com.zenbefen.android.main.home.AllGoodsFragment;
import com.zenbefen.android.main.home.BusFragment;
import com.zenbefen.android.main.home.CardListFragment;
import com.zenbefen.android.main.home.EHomeFragment;
import com.zenbefen.android.main.home.HelpFragment;
import com.zenbefen.android.main.home.HomeFragment;
import com.zenbefen.android.main.home.HospitalFragment;
import com.zenbefen.android.main.home.HospitalListFragment;
import com.zenbefen.android.main.home.HuigouFragment;
import com.zenbefen.android.main.home.LBSFragment;
import com.zenbefen.android.main.home.LiveFragment;
import com.zenbefen.android.main.home.MobileFragment;
import com.zenbefen.android.main.home.ModuleFragment;
import com.zenbefen.android.main.home.MoreFragment;
import com.zenbefen.android.main.home.MyCouponListFragment;
import com.zenbefen.android.main.home.MyOrderListFragment;
import com.zenbefen.android.main.home.PagerFragment;
import com.zenbefen.android.main.home.RegisterFragment;
import com.zenbefen.android.main.home.RoadFragment;
import com.zenbefen.android.main.home.SubmitFragment;
import com.zenbefen.android.main.home.SubmitSendFragment;
import com.zenbefen.android.main.home.TransportFragment;
import com.zenbefen.android.main.home.VerticalPagerFragment;
import com.zenbefen.android.main.home.VoteFragment;
import com.zenbefen.android.main.home.WeatherFragment;
import com.zenbefen.android.main.home.WebFragment;
import com.zenbefen.android.main.read.ReadFragment;
import com.zenbefen.android.main.shake.CommonModuleActivity;
import com.zenbefen.android.main.shake.ShakeFragment;
import com.zenbefen.android.main.special.SpecialDetailActivity;
import com.zenbefen.android.main.special.SpecialFragment;
import com.zenbefen.android.main.trans.TransportAirportFragment;
import com.zenbefen.android.main.trans.TransportCoachFragment;
import com.zenbefen.android.main.trans.TransportTrainFragment;
import com.zenbefen.android.main.user.MessageActivity;
import com.zenbefen.android.main.user.MyJiFenActivity;
import com.zenbefen.android.main.user.e.LoginFragment;
import com.zenbefen.android.main.user.e.UCenterFragment;
import com.zenbefen.android.main.user.mobile.CheckPhoneActivity;
import com.zenbefen.android.main.views.css.CssStyle;
import com.zenbefen.android.main.views.css.CssUtils;
import com.zenbefen.android.main.views.css.ThemeStyle;
import com.zenbefen.android.main.viewstyle.BaseDataList;
import com.zenbefen.android.main.viewstyle.MultipleDataList;
import com.zenbefen.android.main.vod.VodFragment;
import com.zenbefen.android.main.vod.VodFragment2;
import com.zenbefen.android.main.vod.VodFragment3;
import com.zenbefen.android.main.vod.VodFragment5;
import com.zenbefen.android.main.vote.VoteDetailActivity2;
import com.zenbefen.android.main.weibo.WeiboFragment;
import com.zenbefen.android.main.weizhang.WeiZhangFragment;
import com.lib.util.MLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.tsz.afinal.core.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class ConfigureUtils {

	public static String navBarTitle;

	/**
	 * Result of the asynchronous init: onFinish receives the empty string after a successful
	 * parse, or the exception's message after a failure.
	 */
	public interface InItCallBack {
		void onFinish(String error);
	}

	/**
	 * APP_ID ,APP名称
	 */
	public static String app_id = "", app_name = "";
	public static String client_type = "";
	/* 服务器地址 */
	public static String URL = "";

	public static String temp_name = "";

	public static String weather_api = "";

	public static String statistics_api = "";

	public static String appid = "", appkey = "";

	/**
	 * Parsed from the nav, main, secondary and thread children of the colorScheme template
	 * attribute; parseColor turns any missing or invalid value into white rather than failing
	 * init.
	 */
	public static int colorScheme_main, colorScheme_nav, colorScheme_secondary, colorScheme_thread;

	public static int globalBackground, navBarBackground,moduleNavTitleColor;

	public static boolean showSettingsIcon;

	public static String app = "";

	public static float leftMenuWeight;

	public static String navigate_magin_left = "";
	/**
	 * Starts at 4, but init always overwrites it, and without the attribute the "3.5" default
	 * truncates to 3.
	 */
	public static int navigate_magin_percent = 4;

	/**
	 * Keyed by the module's sign, which is its key in the module_list JSON. readModule rewrites it
	 * on every call, so after init it holds the beans built by the second call, those in
	 * configure_module_list.
	 */
	public static Map<String, ModuleData> module_datas = new HashMap<String, ModuleData>();
	public static String city = "";
	public static String recommend_words = "";
	public static String technical_support = "";// 技术支持

	public static String device_info_url = "";

	public static String inviterUserUrl = "";

	public static String recommendUserUrl = "";

	public static String inviterUserUpdateUrl = "";

	public static String configUrl;
	/**
	 * 1 打开调试模式 0 关闭调试模式
	 */
	public static int debug;

	public static String orderDetailAlipay = "";

	public static String menuCheckedColor;

	public static int menuStyle;

	/**
	 * Entries of the template's comma-separated solidify attribute, kept exactly as split with no
	 * trimming; the isHas checks below match against them exactly.
	 */
	public static List<String> solidify;

	public static List<String> share_plat;

	public static int menuFirstShowTime;

	public static final String TEMP_WIFISZ = "wifisz";
	public static final String TEMP_MAGAZINE = "magazine";
	public static final String TEMP_TABBED = "tabbed";
	public static final String TEMP_DRAWER = "drawer";
	public static final String TEMP_AIHANGZHOU = "aihangzhou";

	private static String globalBackground_str;
	private static String navBarBackground_str;

	/**
	 * Modules in the order readModule iterates its parsed map; isMoreModule and getModuleIndex
	 * depend on these positions.
	 */
	public static List<ModuleData> module_list;

	public static float menuBackgroundAlpha, menuItemBgNormalAlpha, menuItemBgPressAlpha;

	public static int menuGravity, menuSize, menuIconSize, show_menu_navigate, menuTextSize, menuTextNormalColor, menuTextPressColor,
			menuDividerColor;

	public static int tabmoduleselectcolor;

	public static int lineModuleNums;
	public static String tab_color;

	public static int tabStyle;

	public static int menuDividerHeight, slidePicCount, menuHeight, menuBackgroundColor, menuItemBgNormalColor, menuItemBgPressColor;
	public static float navBgAlpha;

	/**
	 * 推送类型
	 */
	public static String push_type = "push";

	/**
	 * avos 渠道号
	 */
	public static String avos_channel_name = "appfactory";

	public static String main_color;

	/* 是否显示天气 */
	public static boolean showWeather;

	public static String homeBackground;

	public static String userTemplateSet;

	/**
	 * moduleIds is filled only by parseAppModule, while init resets mSecondModuleIds to an empty
	 * list.
	 */
	public static List<String> mSecondModuleIds, moduleIds;

	/**
	 * A second, independently parsed list of the same modules, built by its own readModule call,
	 * so its beans are separate objects from those in module_list.
	 */
	public static List<ModuleData> configure_module_list;

	public static int hasSeparatorline;

	public static int moduleSeparatorlineColor;

	public static int moduleSeparatorlineWidth;

	public static int paddingTop;

	public static int paddingBottom;

	public static int paddingLeft;

	public static int paddingRight;

	public static int showPhone;

	public static int contentDetailStyle = 1;

	public int guideType;

	public static boolean isAppModule(String id) {
		// True only when parseAppModule has recorded at least one module id and id is among them;
		// before that call, or when the list is empty, every id is reported as absent.
		if (ConfigureUtils.moduleIds != null && ConfigureUtils.moduleIds.size() >= 1) {
			return ConfigureUtils.moduleIds.contains(id);
		} else {
			return false;
		}
	}

	/**
	 * Whether the page is on the host of the app's server (base_url) or of the page that the app
	 * gave the view (its module's page, or null), where the app's own pages are; only those get
	 * the signed-in user and installs through the web pages' "android" bridge.
	 */
	public static boolean isAppPage(String url, String appPage) {
		// String.valueOf turns a null url into the text "null", which parses to a Uri without a
		// host, so a null url gives false instead of throwing; a null appPage likewise only fails
		// its own comparison.
		String host = Uri.parse(String.valueOf(url)).getHost();
		return host != null && (host.equalsIgnoreCase(Uri.parse(URL).getHost())
				|| host.equalsIgnoreCase(Uri.parse(String.valueOf(appPage)).getHost()));
	}

	/**
	 * 是否是模板中配置的module
	 * */
	public static boolean isConfigureModule(ModuleData mModuleData) {
		// contains relies on ModuleData.equals, and the beans here are distinct objects from those
		// in module_list because each readModule call builds new ones.
		if (ConfigureUtils.configure_module_list != null && ConfigureUtils.configure_module_list.size() >= 1) {
			return ConfigureUtils.configure_module_list.contains(mModuleData);
		} else {
			return false;
		}
	}

	public static int getMenuStyle() {
		return ConfigureUtils.menuStyle;
	}

	public static ModuleData getModuleData(String mId) {
		// Linear scan of module_list by module_id that returns the first match; an empty or null
		// id gives null. module_list must already be set by init, since iterating a null list
		// throws.
		if (!TextUtils.isEmpty(mId)) {
			for (ModuleData data : module_list) {
				if (mId.equals(data.getModule_id())) {
					return data;
				}
			}
		}
		return null;
	}

	public static ModuleData getSignData(String mId) {
		// Same scan as getModuleData, but compares the sign, the module's key in the module_list
		// JSON.
		if (!TextUtils.isEmpty(mId)) {
			for (ModuleData data : module_list) {
				if (mId.equals(data.getSign())) {
					return data;
				}
			}
		}
		return null;
	}

	public static ModuleData getUiData(String mId) {
		// Several modules can share one ui; the earliest one in module_list is returned.
		if (!TextUtils.isEmpty(mId)) {
			for (ModuleData data : module_list) {
				if (mId.equals(data.getUi())) {
					return data;
				}
			}
		}
		return null;
	}

	/* 获取原始配置的内容 */
	public static ModuleData getConfigureSignData(String mId) {
		if (!TextUtils.isEmpty(mId)) {
			// Searches the configure_module_list copy, so it needs init to have run like the other
			// lookups.
			for (ModuleData data : ConfigureUtils.configure_module_list) {
				if (mId.equals(data.getSign())) {
					return data;
				}
			}
		}
		return null;
	}

	public static ModuleData getModule(String egname) {

		if (!TextUtils.isEmpty(egname)) {
			// Matches on english_name; first match or null.
			for (ModuleData data : module_list) {
				if (egname.equals(data.getEnglish_name())) {
					return data;
				}
			}
		}
		return null;
	}

	/** 是否侧滑栏溢出模块 */
	public static boolean isMoreModule(String mId) {
		// A module counts as overflow only when there are more than five modules and it sits at
		// index 4 or later. With 7 modules, an id at index 5 gives true, one at index 2 gives
		// false, and an unknown id leaves index at -1 and gives false.
		if (ConfigureUtils.module_list.size() > 5) {
			int index = -1;
			for (int i = 0; i < ConfigureUtils.module_list.size(); i++) {
				if (mId.equals(ConfigureUtils.module_list.get(i).getModule_id())) {
					index = i;
					break;
				}
			}
			return index >= 4;
		}
		return false;
	}

	public static int getModuleIndex(String mId) {

		// Position of the module in module_list, or -1 when no module has that id.
		for (int i = 0; i < ConfigureUtils.module_list.size(); i++) {
			if (mId.equals(ConfigureUtils.module_list.get(i).getModule_id())) {
				return i;
			}
		}
		return -1;
	}

	public static void init(final InItCallBack inItCallBack) {

		// The Handler binds to the thread that calls this method, which must have a Looper, so
		// onFinish runs there and not on the worker. A null message object becomes the empty
		// string, so an exception whose getMessage is null also reaches onFinish as "".
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				inItCallBack.onFinish(msg.obj == null ? "" : "" + msg.obj);
			};
		};

		// The parse, file access and XPath work all run on this worker thread; only the result
		// message crosses back.
		new Thread() {
			public void run() {
				try {
					ConfigureUtils.init();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
				}
			};
		}.start();

	}

	private static Context mContext;
	private static Document doc;
	private static XPath xpath;
	private static XPathFactory xFactory;

	/**
	 * Builds the document once per process: while doc is set it is reused, and nothing in this
	 * class clears it. synchronized stops the init worker and direct readString callers from both
	 * building a document at the same moment.
	 */
	private static synchronized void initDoc() throws Exception {
		if (doc == null) {
			DocumentBuilderFactory builderFac = DocumentBuilderFactory
					.newInstance();
			builderFac.setNamespaceAware(false);
			// 禁止解析外部实体
			try {
				// Turns off external general and parameter entity processing for the parser; a
				// parser that rejects either feature only logs it, and parsing goes on with its
				// defaults.
				builderFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builderFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			DocumentBuilder builder = builderFac.newDocumentBuilder();
			String path = StorageUtils.getPath(MainApplication.getInstance())
					+ "configures.xml";
			File f = new File(path);
			// The stored configures.xml is used when it exists and is non-empty; if it fails to
			// parse, the bundled asset of the same name is parsed instead. An asset that fails to
			// parse throws out of initDoc.
			if (f.exists() && f.length() > 0) {
				try {
					doc = builder.parse(f);
					System.out.println("解析本地配置文件成功");
				} catch (Exception e) {
					doc = builder.parse(MainApplication.getInstance().getAssets().open(
							"configures.xml"));
				}
			} else {
				doc = builder.parse(MainApplication.getInstance().getAssets().open("configures.xml"));
			}
			// xpath is created only together with doc, so any code that has run initDoc can
			// compile expressions.
			xFactory = XPathFactory.newInstance();
			xpath = xFactory.newXPath();
		}
	}

	/**
	 * Declared before details so the SDK level is already set when that map's initializer runs.
	 * Static fields initialize in textual order, so a later declaration would leave version at 0
	 * there and always select VideoDetailActivity2.
	 */
	static int version = Build.VERSION.SDK_INT;

	/**
	 * Module key to the detail Activity that gotoDetail starts for it; vod opens
	 * VideoDetailActivity3 above SDK level 10 and VideoDetailActivity2 otherwise.
	 */
	public static Map<String, Class<? extends Activity>> details = new HashMap<String, Class<? extends Activity>>() {
		private static final long serialVersionUID = 1L;
		{
			put("news", TextDetailActivity.class);
			if (version > 10) {
				put("vod", VideoDetailActivity3.class);
			} else {
				put("vod", VideoDetailActivity2.class);
			}
			put("tuji", PhotosDetailActivity.class);
			put("special", SpecialDetailActivity.class);
			put("vote", VoteDetailActivity2.class);
			put("weather", WeatherActivity.class);
			put("live", LiveDetailActivity.class);
			put("contribute", SubmitDetailActivity.class);
			put("shouji_login", CheckPhoneActivity.class);
			put("yao", CommonModuleActivity.class);
			put("messagecenter", MessageActivity.class);
			put("creditscenter", MyJiFenActivity.class);
		}
	};
	
	public static String loginUi="";

	/**
	 * Fragment class per module key; webview and about_us both map to WebFragment, and isAboutUs
	 * tests for the about_us key.
	 */
	public static Map<String, Class<? extends Fragment>> modules = new HashMap<String, Class<? extends Fragment>>() {
		private static final long serialVersionUID = 1L;

		{
			put("more", MoreFragment.class);
			put("normal", HomeFragment.class);
			put("weather", WeatherFragment.class);
			put("webview", WebFragment.class);
			put("about_us", WebFragment.class);
		}
	};

	/**
	 * 解析XML配置文件
	 * **/
	public static void init() throws Exception {
		Util.log("开始解析");
		long start = System.currentTimeMillis();
		// mContext and preferences must be set before readModule, which reads and writes
		// subscription flags, and before getApi, which needs the context for the device token.
		mContext = MainApplication.getInstance().getApplicationContext();
		preferences = mContext.getSharedPreferences("module", Context.MODE_PRIVATE);
		initDoc();

		app_id = readString("app_id", "");
		app_name = readString("app_name", "");
		temp_name = readString("temp_name", "");
		// Both drawer variants collapse into TEMP_DRAWER, so readMenuStyle and getMainActivity
		// treat them the same way.
		if ("drawer1".equals(temp_name) || "drawer2".equals(temp_name)) {
			temp_name = TEMP_DRAWER;
		}
		URL = readString("base_url", "");
		client_type = readString("client_type", "");
		// Guarantees a trailing slash so that callers can append paths; an empty base_url becomes
		// "/".
		if (!URL.endsWith("/")) {
			URL += "/";
		}
		weather_api = readString("weather_api", "");
		statistics_api = readString("statistics_api", "");
		colorScheme_nav = parseColor(readTemplateAttr("colorScheme", "nav", "#000000"));
		colorScheme_thread = parseColor(readTemplateAttr("colorScheme", "thread", "#000000"));
		// main_color is kept as text because readModule reuses it as the string default for
		// icon_bg, button_backgroundcolor and columnFontColor.
		main_color = readTemplateAttr("colorScheme", "main", "#000000");

		colorScheme_main = parseColor(main_color);
		tabmoduleselectcolor = parseColor(readTemplateAttr("tabmoduleselectcolor", "#FFFFFF"));
		colorScheme_secondary = parseColor(readTemplateAttr("colorScheme", "secondary", "#000000"));

		globalBackground_str = readTemplateAttr("globalBackground", "#FFFFFF");

		leftMenuWeight = ConvertUtils.toFloat(readTemplateAttr("leftMenuWeight", "0.2"), 0.2f);
		menuBackgroundColor = parseColor(readTemplateAttr("menuBackgroundColor", "#FFFFFF"));

		navBgAlpha = ConvertUtils.toFloat(readTemplateAttr("navBgAlpha", "0.95"));
		// Example: the default 0.95 gives (int)(255 * 0.95) = (int)242.25 = 242.
		Variable.ACTIONBAR_ALPHA = (int) (255 * navBgAlpha);

		menuGravity = ConvertUtils.toInt(readTemplateAttr("menuGravity", "1"), 1);
		menuSize = ConvertUtils.toInt(readTemplateAttr("menuSize", "1"), 1);
		menuIconSize = ConvertUtils.toInt(readTemplateAttr("menuIconSize", "1"), 1);
		menuFirstShowTime = ConvertUtils.toInt(readTemplateAttr("menuFirstShowTime", "0"), 0);
		show_menu_navigate = ConvertUtils.toInt(readTemplateAttr("show_menu_navigate", "1"), 1);
		menuTextSize = ConvertUtils.toInt(readTemplateAttr("menuTextSize", "1"), 1);
		menuTextNormalColor = parseColor(readTemplateAttr("menuTextNormalColor", "#FFFFFF"));
		menuTextPressColor = parseColor(readTemplateAttr("menuTextPressColor", "#FFFFFF"));
		menuDividerColor = parseColor(readTemplateAttr("menuDividerColor", "#FFFFFF"));
		menuDividerHeight = ConvertUtils.toInt(readTemplateAttr("menuDividerHeight", "1"), 1);

		slidePicCount = ConvertUtils.toInt(readTemplateAttr("slidePicCount", "5"), 5);
		lineModuleNums = ConvertUtils.toInt(readTemplateAttr("lineModuleNums", "4"), 4);

		menuHeight = ConvertUtils.toInt(readTemplateAttr("menuHeight", "1"), 1);

		menuBackgroundAlpha = ConvertUtils.toFloat(readTemplateAttr("menuBackgroundAlpha", "0.2"), 0.2f);
		menuItemBgNormalColor = parseColor(readTemplateAttr("menuItemBgNormalColor", "#FFFFFF"));
		menuCheckedColor = readTemplateAttr("menuCheckedColor", "");
		moduleNavTitleColor = parseColor(readTemplateAttr("moduleNavTitleColor", "#ffffff"));

		menuItemBgPressColor = parseColor(readTemplateAttr("menuItemBgPressColor", "#FFFFFF"));
		menuItemBgPressAlpha = ConvertUtils.toFloat(readTemplateAttr("menuItemBgPressAlpha", "0.2"), 0.2f);

		menuItemBgNormalAlpha = ConvertUtils.toFloat(readTemplateAttr("menuItemBgNormalAlpha", "0.2"), 0.2f);

		userTemplateSet = ConvertUtils.toString(readTemplateAttr("userTemplateSet", ""), "");

		// checkColor replaces an unparsable value with "#FFFFFF" before it is stored, because
		// readModule reuses globalBackground_str as each module's default listBackground.
		globalBackground_str = checkColor(globalBackground_str);
		globalBackground = parseColor(globalBackground_str);

		navBarTitle = readTemplateAttr("navBarTitle", "");
		// The nav bar background falls back to the nav color scheme entry, then to black. The
		// checked string is also every module's default navBarBackground in readModule.
		navBarBackground_str = readTemplateAttr("navBarBackground",
				readTemplateAttr("colorScheme", "nav", "#000000"));
		navBarBackground_str = checkColor(navBarBackground_str);
		navBarBackground = parseColor(navBarBackground_str);

		showWeather = "1".equals(readTemplateAttr("showWeather", "0"));

		homeBackground = readTemplateAttr("homeBackground", "0");

		hasSeparatorline = ConvertUtils.toInt(readTemplateAttr("hasSeparatorline", "0"), 0);

		moduleSeparatorlineColor = parseColor(readTemplateAttr("moduleSeparatorlineColor", "#4d4d4d"));

		moduleSeparatorlineWidth = ConvertUtils.toInt(readTemplateAttr("moduleSeparatorlineWidth", "1"), 1);

		paddingTop = ConvertUtils.toInt(readTemplateAttr("paddingTop", "0"), 0);

		paddingBottom = ConvertUtils.toInt(readTemplateAttr("paddingBottom", "0"), 0);

		paddingLeft = ConvertUtils.toInt(readTemplateAttr("paddingLeft", "0"), 0);

		paddingRight = ConvertUtils.toInt(readTemplateAttr("paddingRight", "0"), 0);

		push_type = readTemplateAttr("push_type", "push");
		showSettingsIcon = "1".equals(readTemplateAttr("showSettingsIcon", "0")) ? true : false;

		// These readers must follow the temp_name normalization and the color and title fields
		// above. readMenuStyle depends on temp_name, and readModule on main_color,
		// navBarBackground_str, globalBackground_str and navBarTitle.
		menuStyle = readMenuStyle();
		solidify = readSolidify();
		share_plat = readSharePlat();

		// Two independent parses: each call builds new ModuleData objects and rewrites
		// module_datas, so afterwards module_datas points at the beans of configure_module_list.
		module_list = readModule();
		configure_module_list = readModule();
		mSecondModuleIds = new ArrayList<String>();

		// appid and appkey must be read before the getApi call just below, because getApi appends
		// them to the URL it builds.
		appid = readString("api/baseset/android_appid", "");

		appkey = readString("api/baseset/android_appkey", "");

		app = getApi("baseset", "advertisement", "");

		Variable.CITY_NAME = readString("api/baseset/city", "");

		Constants.SINA_SUNSUMER_KEY = readString("api/sinaweibo/key", "");
		Constants.SINA_REDIRECT_URL = readString("api/sinaweibo/RedirectURI", "");
		Constants.TENCENT_SUNSUMER_KEY = readString("api/tencentweibo/key", "");
		Constants.TENCENT_REDIRECT_URL = readString("api/tencentweibo/RedirectURI", "");
		Constants.TENCENT_APP_SECRET = readString("api/tencentweibo/Secret", "");
		Constants.WEIXIN_APP_ID = readString("api/weixin/key", "");
		Constants.WEIXIN_SECRET = readString("api/weixin/Secret", "");
		Constants.TENCENT_ZONE_APP_ID = readString("api/qqzone/key", "");
		Constants.TENCENT_ZONE_APP_KEY = readString("api/qqzone/Secret", "");

		Variable.SHARE_URL_DEFAULT = readString("api/baseset/shareUrlDefault", "");

		// Any showPhone text that is not a number becomes 0.
		showPhone = ConvertUtils.toInt(readString("api/baseset/showPhone", ""), 0);

		navigate_magin_left = readTemplateAttr("navigate_magin_left", "left");
		// Parsed as a double and truncated, so "3.5" gives 3; a non-numeric value throws
		// NumberFormatException out of init.
		navigate_magin_percent = (int) Double.parseDouble(readTemplateAttr("navigate_magin_percent", "3.5"));

		contentDetailStyle = ConvertUtils.toInt(readTemplateAttr("contentDetailStyle", "1"), 1);
		
		// Reads the same node as Variable.CITY_NAME above, but falls back to a literal city label
		// instead of the empty string when the node is empty.
		city = readString("api/baseset/city", "城市");

		recommend_words = readString("api/baseset/recommend_words", "");

		technical_support = readString("api/baseset/technical_support", "");

		device_info_url = readString("api/baseset/device_info_url", "");

		inviterUserUrl = readString("api/baseset/inviterUserUrl", "");

		recommendUserUrl = readString("api/baseset/recommendUserUrl", "");

		inviterUserUpdateUrl = readString("api/baseset/inviterUserUpdateUrl", "");

		configUrl = readString("api/systemset/getConfigUrl_android", "");

		// Text that is not a number counts as 0, which turns debug mode off.
		debug = ConvertUtils.toInt(readString("api/systemset/debug", "0"), 0);

		orderDetailAlipay = getApi("baseset", "orderDetailAlipay", "");

		Keys.DEFAULT_PARTNER = readString("api/aliPay/pid", "");

		Keys.DEFAULT_SELLER = readString("api/aliPay/pid", "");

		Keys.PRIVATE = readString("api/aliPay/private_key", "");

		Keys.PUBLIC = readString("api/aliPay/public_key", "");

		avos_channel_name = readString("api/avos/avos_channel_name", "");
		// The elapsed time of the whole parse is only logged.
		long end = System.currentTimeMillis();
		Util.log("解析完毕,耗时:" + (end - start) + "ms");
	}

	private static int readMenuStyle() {

		// The attribute that sets the menu style depends on the template: tabStyle for tabbed
		// (default 1), leftSlideStyle for drawer (default 2) and homeStyle for magazine (default
		// 1); every other template gets 0.
		int menuStyle = 0;

		if (TEMP_TABBED.equals(temp_name)) {
			menuStyle = ConvertUtils.toInt(readTemplateAttr("tabStyle", "1"), 1);
		} else if (TEMP_DRAWER.equals(temp_name)) {
			menuStyle = ConvertUtils.toInt(readTemplateAttr("leftSlideStyle", "2"), 2);
		} else if (TEMP_MAGAZINE.equals(temp_name)) {
			menuStyle = ConvertUtils.toInt(readTemplateAttr("homeStyle", "1"), 1);
		}

		return menuStyle;
	}

	public static String readString(String key, String def) {

		try {
			// Runs initDoc on every call so that readString works even before init; after the
			// first parse this returns at once.
			initDoc();
			XPathExpression expr = xpath
					.compile("//" + key + "/text()");
			// Evaluating //key/text() as a string yields the first matching text node anywhere in
			// the document, wherever it is nested.
			Object result = expr.evaluate(doc, XPathConstants.STRING);
			String value = "" + result;
			if (TextUtils.isEmpty(value)) {
				value = def;
			}
			// def is trimmed the same way. Example: " a\nb " becomes "a\nb" after trim and "ab"
			// once the newline is removed. Any failure, including a bad expression or a parse
			// error in initDoc, is logged and returns def untouched.
			return value.trim().replaceAll("\n", "");
		} catch (Exception e) {
			Log.d("app_factory", "e = " + e);
			return def;
		}
	}

	public static String readTemplateAttr(String name, String key, String def) {
		// Example: ("colorScheme", "nav", def) reads
		// //template/attr_list/attr[name='colorScheme']/value/nav/text().
		return readString("template/attr_list/attr[name='" + name + "']/value/" + key, def);
	}

	public static String readTemplateAttr(String name, String def) {
		// For template attributes whose value element holds the text directly, with no child key.
		return readString("template/attr_list/attr[name='" + name + "']/value", def);
	}

	public static String readModule(String name, String tag, String def) {
		// Reads a child element of the module whose module_id equals name.
		return readString("module_list/module[module_id='" + name
				+ "']/" + tag, def);
	}

	public static String readModuleAttr(String name, String tag, String def) {
		// Reads the value of a named attribute inside the module whose module_id equals name.
		return readString("module_list/module[module_id='" + name
				+ "']/attr_list/attr[name='" + tag + "']/value", def);
	}

	private static List<String> readSolidify() {
		// Uses doc and xpath directly, so it needs initDoc to have run; init calls it after that.
		List<String> items = new ArrayList<String>();
		try {
			XPathExpression expr = xpath
					.compile("//template/attr_list/attr[name='solidify']/value");
			// Evaluating the value element as a string returns all its descendant text.
			Object result = expr.evaluate(doc, XPathConstants.STRING);
			if (result == null || TextUtils.isEmpty("" + result)) {
				return items;
			}
			// Split on commas with no trimming: "collect,weather" gives [collect, weather], while
			// "collect, weather" keeps the leading space in " weather".
			String[] sos = ("" + result).split(",");
			for (int i = 0; i < sos.length; i++) {
				items.add(sos[i]);
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Same split as readSolidify, over the share_plant attribute; any exception is swallowed and
	 * the list built so far is returned, which is the empty one.
	 */
	private static List<String> readSharePlat() {
		List<String> items = new ArrayList<String>();
		try {
			XPathExpression expr = xpath
					.compile("//template/attr_list/attr[name='share_plant']/value");
			Object result = expr.evaluate(doc, XPathConstants.STRING);
			if (result == null || TextUtils.isEmpty("" + result)) {
				return items;
			}
			String[] sos = ("" + result).split(",");
			items = Arrays.asList(sos);
		} catch (Exception e) {
		}
		return items;
	}

	public static String getApi(String key1, String key2, String moduleId) {

		String url = readString("api/" + key1 + "/" + key2, "");
		if (url.contains("?")) {
			if (url.substring(url.length() - 1).equals("?")) {
				url = readString("api/" + key1 + "/" + key2, "")
						+ "appid=" + appid + "&appkey=" + appkey;
			} else {
				url = readString("api/" + key1 + "/" + key2, "")
						+ "&appid=" + appid + "&appkey=" + appkey;
			}
		} else {
			url = readString("api/" + key1 + "/" + key2, "")
					+ "?appid=" + appid + "&appkey=" + appkey;
		}

		// Every URL from getApi also carries the device token, the signed-in member id and the app
		// version code.
		url += ("&device_token=" + Util.getDeviceToken(mContext)
				+ "&_member_id=" + Variable.SETTING_USER_ID
				+ "&version=" + Variable.APP_VERSION_CODE);

		return url;

	}

	public static String getModuleDataUrl(String key1, String key2,
			String moduleId) {

		// Starts exactly as getApi does, from the api/key1/key2 node.
		String url = readString("api/" + key1 + "/" + key2, "");
		if (url.contains("?")) {
			if (url.substring(url.length() - 1).equals("?")) {
				url = readString("api/" + key1 + "/" + key2, "")
						+ "appid=" + appid + "&appkey=" + appkey;
			} else {
				url = readString("api/" + key1 + "/" + key2, "")
						+ "&appid=" + appid + "&appkey=" + appkey;
			}
		} else {
			url = readString("api/" + key1 + "/" + key2, "")
					+ "?appid=" + appid + "&appkey=" + appkey;
		}

		if (!url.contains("http://")) {
			url = readString("api/publish/" + key2, "");
			if (url.contains("?")) {
				if (url.substring(url.length() - 1).equals("?")) {
					url = readString("api/publish/" + key2, "")
							+ "appid=" + appid + "&appkey=" + appkey;
				} else {
					url = readString("api/publish/" + key2, "")
							+ "&appid=" + appid + "&appkey=" + appkey;
				}
			} else {
				url = readString("api/publish/" + key2, "")
						+ "?appid=" + appid + "&appkey=" + appkey;
			}
		}

		url += ("&device_token=" + Util.getDeviceToken(mContext)
				+ "&_member_id=" + Variable.SETTING_USER_ID
				+ "&version=" + Variable.APP_VERSION_CODE);

		return url;

	}

	private static String checkNode(String node1, String node2) {
		// Takes node1 unless it is empty or the text "null", then node2 under the same test, and
		// otherwise the empty string. Examples: ("null", "#fff") gives "#fff", ("", "null") gives
		// "", and ("#000", "#fff") gives "#000".
		String value;
		if (TextUtils.isEmpty(node1) || TextUtils.equals(node1, "null")) {
			if (!TextUtils.isEmpty(node2) && !TextUtils.equals(node2, "null")) {
				value = node2;
			} else {
				value = "";
			}
		} else {
			value = node1;
		}
		return value;
	}

	public static String parseValue(String key1, String key2) {
		// Reads key1/key2 anywhere in the document, or the empty string.
		return ConfigureUtils.readString(key1 + "/" + key2, "");
	}

	public static int parseColor(String key1, String key2) {
		// An empty or invalid value becomes white through parseColor.
		return parseColor(parseValue(key1, key2));
	}

	private static List<ModuleData> readModule() {
		List<ModuleData> items = new ArrayList<ModuleData>();
		try {
			// The module_list element holds JSON text: an object whose keys are module signs and
			// whose values are module objects. XPath returns that text and JSONHelper turns it
			// into a map.
			XPathExpression expr = xpath.compile("//module_list");
			String result = expr.evaluate(doc, XPathConstants.STRING)
					.toString();

			Map map = JSONHelper.parseObject(result, HashMap.class);
			Set set = map.keySet();
			Iterator iterator = set.iterator();

			// 将KEY 和 VALUE分别存入对应的数组中
			ArrayList<String> keySort = new ArrayList<String>();
			// Keys and values go into parallel lists so that index i links each module object back
			// to its sign.
			ArrayList<String> valueSort = new ArrayList<String>();
			while (iterator.hasNext()) {
				Object key = iterator.next();
				Object value = map.get(key);
				keySort.add(key + "");
				valueSort.add(value + "");

			}

			ModuleData bean = null;

			for (int i = 0, len = valueSort.size(); i < len; i++) {
				// Each module value becomes one ModuleData. Missing or "null" fields get defaults
				// through checkNode, and several use template-wide values as defaults, so the
				// fields read before readModule in init must already be set.
				JSONObject obj = new JSONObject(valueSort.get(i));
				bean = new ModuleData();

				bean.setModule_id(JsonUtil.parseJsonBykey(obj, "module_id"));

				bean.setName(JsonUtil.parseJsonBykey(obj, "name"));

				bean.setEnglish_name(JsonUtil.parseJsonBykey(obj,
						"english_name"));

				bean.setSign(keySort.get(i));

				bean.setColumn_id(JsonUtil.parseJsonBykey(obj, "column_id"));
				bean.setModule_type(JsonUtil.parseJsonBykey(obj, "module_type"));
				bean.setIs_outlink(ConvertUtils.toBoolean(JsonUtil
						.parseJsonBykey(obj, "webview")));
				bean.setUi(JsonUtil.parseJsonBykey(obj, "ui"));
				
				// A shopUserList module found at load time sets loginUi here already; getFragment
				// sets the same value again when that screen is built.
				if(TextUtils.equals(JsonUtil.parseJsonBykey(obj, "ui"), "shopUserList")){
					ConfigureUtils.loginUi = "shopUserList";
				}
				
				bean.setUrl(JsonUtil.parseJsonBykey(obj, "url"));

				bean.setWebUrl(JsonUtil.parseJsonBykey(obj, "webview"));

				bean.setOpenColumn(ConvertUtils.toBoolean(JsonUtil
						.parseJsonBykey(obj, "openColumn")));

				// Parse failures for icon_bg and listBackground are swallowed one field at a time,
				// which leaves the bean's own default. card_color, by contrast, is parsed outside
				// any inner try.
				try {
					bean.setIcon_bg(Color.parseColor(checkNode(
							JsonUtil.parseJsonBykey(obj, "icon_bg"),
							main_color)));
				} catch (Exception e) {

				}

				bean.setNavBarBackground(checkNode(
						JsonUtil.parseJsonBykey(obj, "navBarBackground"),
						navBarBackground_str));

				try {

				bean.setListBackground(Color.parseColor(checkNode(JsonUtil
						.parseJsonBykey(obj, "listBackground"),
						globalBackground_str)));
				} catch (Exception e) {
				}

				bean.setNavBarTitle(checkNode(
						JsonUtil.parseJsonBykey(obj, "navBarTitle"),
						navBarTitle));

				bean.setShowSlide(ConvertUtils.toBoolean(checkNode(
						JsonUtil.parseJsonBykey(obj, "showSlide"), "false")));

				bean.setSlidePicCount(ConvertUtils.toInt(checkNode(JsonUtil
						.parseJsonBykey(obj, "slidePicCount"), "5"), 5));

				bean.setSlideHeight(ConvertUtils.toInt(checkNode(JsonUtil
						.parseJsonBykey(obj, "slideHeight"), "250"), 25));

				bean.setShowviews(checkNode(
						JsonUtil.parseJsonBykey(obj, "showViews"), "title"));

				bean.setTitleColor(checkNode(
						JsonUtil.parseJsonBykey(obj, "titleColor"), "#000000"));

				bean.setTitleLines(checkNode(
						JsonUtil.parseJsonBykey(obj, "titleLines"), ""));

				bean.setBriefColor(checkNode(
						JsonUtil.parseJsonBykey(obj, "briefColor"), "#F0F0F0"));

				bean.setBriefLines(checkNode(
						JsonUtil.parseJsonBykey(obj, "briefLines"), ""));

				bean.setCardCornerIsRound(ConvertUtils.toBoolean(checkNode(JsonUtil.parseJsonBykey(obj,
						"cardCornerIsRound"), "true"), true));

				bean.setDividerColor(checkNode(
						JsonUtil.parseJsonBykey(obj, "dividerColor"), "#cbcbcb"));

				bean.setItemHeight(checkNode(JsonUtil.parseJsonBykey(obj, "itemHeight"), "200"));

				bean.setTitleBgColor(checkNode(
						JsonUtil.parseJsonBykey(obj, "titleBgColor"), "#000000"));

				bean.setTitleBgAlpha(checkNode(
						JsonUtil.parseJsonBykey(obj, "titleBgAlpha"), "0.6"));

				bean.setTitleTextSize(checkNode(
						JsonUtil.parseJsonBykey(obj, "titleTextSize"), "22"));

				bean.setBriefTextSize(checkNode(
						JsonUtil.parseJsonBykey(obj, "briefTextSize"), "16"));

				bean.setTitleTextLeading(checkNode(
						JsonUtil.parseJsonBykey(obj, "titleTextLeading"), "3"));

				bean.setBriefTextLeading(checkNode(
						JsonUtil.parseJsonBykey(obj, "briefTextLeading"), "10"));

				bean.setAuthorTextColor(checkNode(
						JsonUtil.parseJsonBykey(obj, "authorTextColor"),
						"#000000"));

				bean.setAuthorTextSize(checkNode(
						JsonUtil.parseJsonBykey(obj, "authorTextSize"), "22"));
				bean.setAuthorVisible(checkNode(
						JsonUtil.parseJsonBykey(obj, "authorVisible"), "true"));

				bean.setSourceTextColor(checkNode(
						JsonUtil.parseJsonBykey(obj, "sourceTextColor"),
						"#000000"));
				bean.setSourceTextSize(checkNode(
						JsonUtil.parseJsonBykey(obj, "sourceTextSize"), "22"));
				bean.setSourceVisible(checkNode(
						JsonUtil.parseJsonBykey(obj, "sourceVisible"), "true"));

				bean.setButtonBgColor(checkNode(
						JsonUtil.parseJsonBykey(obj, "button_backgroundcolor"),
						main_color));

				bean.setShouldShowNavLogo(checkNode(
						JsonUtil.parseJsonBykey(obj, "shouldShowNavLogo"), "0"));

				bean.setShouldShowSlideTitle(checkNode(
						JsonUtil.parseJsonBykey(obj, "shouldShowSlideTitle"),
						"1"));

				bean.setNeed_contribute_login(ConvertUtils.toInt(checkNode(
						JsonUtil.parseJsonBykey(obj, "need_contribute_login")
						, "0")));

				// The subscription flag is stored per module_id. The first load stores the
				// configured is_sub, whose default "1" means subscribed; after that, the stored
				// value wins over the configuration. changeSubModule writes the same key.
				if (preferences.contains(JsonUtil.parseJsonBykey(obj,
						"module_id"))) {
					bean.setIs_sub(preferences.getBoolean(
							JsonUtil.parseJsonBykey(obj, "module_id"), false));
				} else {
					boolean isSub = ConvertUtils.toBoolean(checkNode(
							JsonUtil.parseJsonBykey(obj, "is_sub"), "1"));
					bean.setIs_sub(isSub);
					preferences.edit()
							.putBoolean(
									JsonUtil.parseJsonBykey(obj, "module_id"),
									isSub).commit();
				}

				bean.setIsOpenShare(ConvertUtils.toInt(checkNode(
						JsonUtil.parseJsonBykey(obj, "isOpenShare"), "0"), 0));

				bean.setIsOpenComment(ConvertUtils.toInt(checkNode(
						JsonUtil.parseJsonBykey(obj, "isOpenComment"), "0"), 0));

				bean.setContributeListStyle(ConvertUtils.toInt(checkNode(
						JsonUtil.parseJsonBykey(obj, "contributeListStyle"),
						"1"), 1));

				bean.setListpicshow(ConvertUtils.toInt(
						checkNode(
								JsonUtil.parseJsonBykey(obj, "listpicshow"),
								"0"), 0));

				bean.setCard_horizontal_space(ConvertUtils.toInt(
						checkNode(
								JsonUtil.parseJsonBykey(obj,
										"card_horizontal_space"), "0"), 0));

				bean.setCard_vertical_space(ConvertUtils.toInt(
						checkNode(
								JsonUtil.parseJsonBykey(obj,
										"card_vertical_space"), "0"), 0));
				// The default "#00000000" is fully transparent. An invalid card_color throws to
				// the outer catch, which empties the whole list.
				bean.setCard_color(Color.parseColor(checkNode(
						JsonUtil.parseJsonBykey(obj, "card_color"), "#00000000")));

				bean.setShowOrderFunctions(checkNode(
						JsonUtil.parseJsonBykey(obj, "showOrderFunctions"), "0"));

				// 栏目配置
				bean.setColumnHeight(ConvertUtils.toInt(checkNode(JsonUtil.parseJsonBykey(obj, "columnHeight"),"35"),35));
				bean.setColumnFontColor(checkNode(JsonUtil.parseJsonBykey(obj, "columnFontColor"), main_color));
				bean.setColumnFontSize(ConvertUtils.toFloat(checkNode(JsonUtil.parseJsonBykey(obj, "columnFontSize"), "15"),15));
				bean.setColumnCheckedBackgroundColor(checkNode(JsonUtil.parseJsonBykey(obj, "columnCheckedBackgroundColor"),"#fafafa"));
				bean.setColumnCheckedBackgroundColorAlpha(ConvertUtils.toFloat(checkNode(JsonUtil.parseJsonBykey(obj, "columnCheckedBackgroundColorAlpha"),"0.95"),0.95f));
				bean.setColumnBackgroundColor(checkNode(JsonUtil.parseJsonBykey(obj, "columnBackgroundColor"),"#ffffff"));				
				bean.setColumnBackgroundColorAlpha(ConvertUtils.toFloat(checkNode(JsonUtil.parseJsonBykey(obj, "columnBackgroundColorAlpha"),"0.95"),0.95f));
				bean.setColumnNeedAver(checkNode(JsonUtil.parseJsonBykey(obj, "columnNeedAver"),"1"));
				bean.setColumnSpace(ConvertUtils.toInt(checkNode(JsonUtil.parseJsonBykey(obj, "columnSpace"),"0"),0));
				bean.setColumnUnderLineHeight(ConvertUtils.toFloat(checkNode(JsonUtil.parseJsonBykey(obj, "columnUnderLineHeight"),"0.5"),0.5f));
				
				
				items.add(bean);
				// Keyed by sign, so a later call replaces earlier beans with the same sign.
				module_datas.put(keySort.get(i), bean);
			}
		} catch (Exception e) {
			// Any exception in any module clears the items, so one bad entry leaves the app with
			// no modules from this call.
			Log.d("app_factory", "getCommentBeanList e = " + e);
			items.clear();
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * 扫码相关接口
	 * **/
	public static void gotoEWM(Context c) {
		Intent intent = new Intent();
		// Starts the implicit action named after the package plus ".STARTEWM"; some activity must
		// declare it, or startActivity throws ActivityNotFoundException.
		intent.setAction(c.getPackageName() + ".STARTEWM");
		c.startActivity(intent);

	}

	public static void gotoDetail(final Context c, String id,
			final String title, final String module_id, final String outlink) {
		// Delegates with an empty extra.
		gotoDetail(c, id, title, module_id, outlink, "");
	}

	public static void gotoDetail(final Context c, String id,
			final String title, final String module_id, final String outlink, String extra) {

		Util.log("detail:" + module_id + ":" + id);
		if ("qrScanList".equals(module_id)) {
			gotoEWM(c);
		} else if (TextUtils.isEmpty(outlink)) {
			// With no outlink the detail Activity comes from details by module_id; unknown modules
			// are only logged.
			Class<? extends Activity> clazz = details.get(module_id);
			
			if (clazz != null) {
				Intent it = new Intent(c, clazz);
				it.putExtra("id", id);
				it.putExtra("url", "");
				it.putExtra("extra", extra);
				// In this branch only an Activity context starts anything; other contexts are
				// ignored, while the web and module#id branches add FLAG_ACTIVITY_NEW_TASK for
				// them.
				if (c instanceof Activity) {
					((Activity) c).startActivity(it);
				}
			} else {
				Util.log("未知详情界面:" + module_id);
			}
		} else if (outlink.startsWith("tel:")) {

			// Example: "tel:12345" gives 12345. The dialog asks for confirmation before
			// ACTION_DIAL, which opens the dialer with the number filled in rather than placing
			// the call.
			final String tel = outlink.substring(4);
			new AlertDialog.Builder(c)
					.setTitle("拨打电话")
					.setMessage("确认拨打" + tel + "?")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent phoneIntent = new Intent("android.intent.action.DIAL",
									Uri.parse("tel:" + tel));
							c.startActivity(phoneIntent);
							dialog.dismiss();
						}
					}).create().show();

		} else if (outlink.contains("ue://")) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.parse(outlink);
			intent.setData(uri);
			c.startActivity(intent);

		} else if (outlink.contains("qrScanList")) {
			gotoEWM(c);
		} else if (!(outlink.contains("http://") || outlink.contains("https://"))
				&& (!outlink.endsWith("#") && outlink.contains("#"))) {
			// 跳转模块并打开详情 news#123
			String[] arr = outlink.split("#");
			// Example: "news#123" splits into module "news" and id "123". Values that end with "#"
			// are kept out of this branch, so the id part always exists here.
			Class<? extends Activity> clazz = details.get(arr[0]);

			if (clazz != null) {
				Intent it = new Intent(c, clazz);
				it.putExtra("id", arr[1]);
				it.putExtra("extra", extra);
				it.putExtra("module_id", arr[0]);
				if (c instanceof Activity) {
					((Activity) c).startActivity(it);
				} else {
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					c.startActivity(it);
				}
			} else {
				// A module key with no detail Activity reopens the main activity with module_id
				// and id, so it can switch to that module.
				Intent it = new Intent(c, getMainActivity());
				it.putExtra("module_id", arr[0]);
				if (arr.length > 1) {
					it.putExtra("id", arr[1]);
				}
				it.putExtra("extra", extra);
				
				c.startActivity(it);
			}
					
		} else if (outlink.contains("http://") || outlink.contains("https://")) {
			// Web links open in WebActivity with the given title. A non-Activity context gets
			// FLAG_ACTIVITY_NEW_TASK, which Android requires when an Activity is started from
			// outside one.
			Intent it = new Intent(c, WebActivity.class);
			it.putExtra("url", outlink);
			it.putExtra("title", title);
			it.putExtra("extra", extra);
			if (c instanceof Activity) {
				((Activity) c).startActivity(it);
			} else {
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				c.startActivity(it);
			}
		} else {
			
			// A bare module reference: "#news" and "news#" both become "news".
			String s = outlink.replace("#", "");
			
			if (c instanceof HomeEvent) {
				// Inside a HomeEvent activity the module opens in place; module_datas returns null
				// for a sign it does not hold.
				ModuleData data = ConfigureUtils.module_datas.get(s);
				((HomeEvent) c).gotoChild(data);
			} else {
				// Otherwise the main activity restarts on that module, and the current Activity,
				// if the context is one, finishes.
				Intent it = new Intent(c, getMainActivity());
				it.putExtra("module_id", s);
				c.startActivity(it);
				if (c instanceof Activity) {
					((Activity) c).finish();
				}
			}
		}
	}

	public static Class<? extends Activity> getMainActivity() {
		// tabbed, magazine, aihangzhou and wifisz each have their own main activity; drawer and
		// any other template use MainSlideActivity.
		if (TEMP_TABBED.equals(temp_name)) {
			return MainTabActivity.class;
		} else if (TEMP_MAGAZINE.equals(temp_name)) {
			return MainMetroActivity.class;
		} else if (TEMP_AIHANGZHOU.equals(temp_name)) {
			return MainMetroActivity2.class;
		} else if (TEMP_WIFISZ.equals(temp_name)) {
			return MainGridActivity.class;
		} else {
			return MainSlideActivity.class;
		}
	}

	public static int getSlideMenuWidth() {
		int menuStyle = ConfigureUtils.menuStyle;
		// Example: with Variable.WIDTH 1080 and leftMenuWeight 0.2 the result is (int)(1080 * 0.8)
		// = 864.
		return (int) (Variable.WIDTH * (1 - leftMenuWeight));
	}

	/* 通过不同的模块配置来创建不同的列表 */
	public static BaseDataList getDataList(Context context, ModuleData data) {

		// Starts from the base style that CssUtils gives for the ui and overrides it from the
		// module's configuration; only the style under cssid "1" is edited.
		ThemeStyle themeStyle = CssUtils.getStyle(data.getUi());
		MLog.log("module name:%0, style:%1", data.getModule_id(), themeStyle);

		if ("list".equals(data.getUi())
				|| "slideList".equals(data.getUi())) {
			themeStyle.showSlide = data.isShowSlide();

			CssStyle style = themeStyle.cssids.get("1");

			// Example: "title-brief-pic" becomes "title,brief,pic".
			style.showViews = data.getShowviews().replace("-", ",");

			style.title.textColor = data.getTitleColor();
			// Line counts override the style only when configured; text that is not a number falls
			// back to 1 line.
			if (!TextUtils.isEmpty(data.getTitleLines())) {
				style.title.numberOfLines = ConvertUtils.toInt(data.getTitleLines(), 1);
			}

			style.brief.textColor = data.getBriefColor();
			if (!TextUtils.isEmpty(data.getBriefLines())) {
				style.brief.numberOfLines = ConvertUtils.toInt(data.getBriefLines(), 1);
			}
			
			style.styleView.backgroundColor = data.getDividerColor();
		}

		if ("supPic".equals(data.getUi())) {
			/* 配置大图滑动页面属性 */
			themeStyle.showSlide = data.isShowSlide();

			CssStyle style = themeStyle.cssids.get("1");
			style.title.textColor = data.getTitleColor();
			if (!TextUtils.isEmpty(data.getTitleLines())) {
				style.title.numberOfLines = ConvertUtils.toInt(data.getTitleLines(), 1);
			}
			style.brief.textColor = data.getBriefColor();
			if(!TextUtils.isEmpty(data.getBriefLines())){
				// For supPic the brief falls back to 2 lines instead of 1.
				style.brief.numberOfLines = ConvertUtils.toInt(data.getBriefLines(), 2);
			}
			
			style.styleView.backgroundColor = data.getDividerColor();
		}
		
		if ("picText".equals(data.getUi())) {

			themeStyle.showSlide = data.isShowSlide();

			CssStyle style = themeStyle.cssids.get("1");
			style.title.textColor = data.getTitleColor();
			// One card space comes off each side. Example: width 320 with card_horizontal_space 10
			// gives 300.
			style.indexPic.width = style.indexPic.width-data.getCard_horizontal_space()*2;
			style.styleView.backgroundColor = data.getDividerColor();
		}

		if ("waterfallsFlow".equals(data.getUi())) {

			CssStyle style = themeStyle.cssids.get("1");
			style.title.textColor = data.getTitleColor();
			if(!TextUtils.isEmpty(data.getTitleLines())){
				style.title.numberOfLines = ConvertUtils.toInt(data.getTitleLines(),1);
			}
			
			// Falls back to 0.8 only when the text is not a number; readModule already supplies
			// "0.6" when the field is missing.
			style.title.alpha = ConvertUtils.toFloat(data.getTitleBgAlpha(), 0.8f);
			style.title.backgroundColor = data.getTitleBgColor();
		}
		
		if ("waterfallsFlow2".equals(data.getUi()) || "waterfallsFlow3".equals(data.getUi())) {

			CssStyle style = themeStyle.cssids.get("1");
			style.title.textColor = data.getTitleColor();
			if(!TextUtils.isEmpty(data.getTitleLines())){
				style.title.numberOfLines = ConvertUtils.toInt(data.getTitleLines(),1);
			}
			
			style.title.alpha = ConvertUtils.toFloat(data.getTitleBgAlpha(), 0.8f);
			style.title.backgroundColor = data.getTitleBgColor();
			
			// Item and picture heights both come from itemHeight, which readModule defaults to
			// "200", and fall back to 190 when it is not a number.
			style.height = ConvertUtils.toInt(data.getItemHeight(),190);
			style.indexPic.height = ConvertUtils.toInt(data.getItemHeight(),190);
		}
		
		// Slide count and height are copied only when the slide is shown, whether that flag came
		// from the module or from the base style.
		if (themeStyle.showSlide) {
			themeStyle.slidePicCount = data.getSlidePicCount();
			themeStyle.slideHeight = data.getSlideHeight();
		}
		MultipleDataList list = new MultipleDataList(context, themeStyle,data.isOpenColumn(),data.getShouldShowSlideTitle());

		return list;
	}

	public static Fragment getFragment(ModuleData data) {
		try {
			// The fragment is chosen by ui in a fixed order: singleCard and listCard first, then
			// any module with a web URL, then module_id "0", then the ui names. Anything unmatched
			// becomes HomeFragment. Null comes back for qrScanList and whenever something throws,
			// so callers must handle null.
			MLog.log("module type:%0", "0".equals(data.getModule_id()));
			Fragment fragment;
			if ("singleCard".equals(data.getUi())) {
				fragment = new PagerFragment();
			} else if ("listCard".equals(data.getUi())) {
				fragment = new VerticalPagerFragment();
			} else if (!TextUtils.isEmpty(data.getWebUrl())) {
				fragment = new WebFragment(data.getWebUrl());

			} else if ("0".equals(data.getModule_id())) {
				MLog.log();
				fragment = new MoreFragment();

			} else if ("livelist".equals(data.getUi())) {
				fragment = new LiveFragment();

			} else if ("weatherlist".equals(data.getUi())) {
				fragment = new WeatherFragment();

			} else if ("contributelist".equals(data.getUi())) {
				fragment = new SubmitFragment();

			} else if ("contributelistEdit".equals(data.getUi())) {
				fragment = new SubmitSendFragment();

			} else if ("chuxinglist".equals(data.getUi())) {
				fragment = new TransportFragment();

			} else if ("vodlist".equals(data.getUi())) {
				fragment = new VodFragment();

			} else if ("vodlist2".equals(data.getUi())) {
				fragment = new VodFragment2();
				
			} else if ("vodlist4".equals(data.getUi())) {
				fragment = new VodFragment3();

			} else if ("vodlist5".equals(data.getUi())) {
				fragment = new VodFragment5();

			} else if ("roadlist".equals(data.getUi())) {
				fragment = new RoadFragment();

			} else if ("gongjiaolist".equals(data.getUi())) {
				fragment = new BusFragment();

			} else if ("weiboGrouplist".equals(data.getUi())) {
				fragment = new WeiboFragment();

			} else if ("telephonelist".equals(data.getUi())) {
				fragment = new MobileFragment();

			} else if ("votelist".equals(data.getUi())) {
				fragment = new VoteFragment();

			} else if ("speciallist".equals(data.getUi())) {
				fragment = new SpecialFragment();

			} else if ("wxcard".equals(data.getUi())) {
				fragment = new CardListFragment();

			} else if ("orderList".equals(data.getUi())) {

				fragment = new MyOrderListFragment();

			} else if ("couponList".equals(data.getUi())) {
				fragment = new MyCouponListFragment();

			} else if ("yao".equals(data.getUi())) {
				fragment = new ShakeFragment();
			} else if ("bikelist".equals(data.getUi())) {
				fragment = new BikeFragment();
			}else if ("read".equals(data.getUi())) {
				fragment = new ReadFragment();
			}else if ("baoming".equals(data.getUi())) {
				fragment = new RegisterFragment();
			}else if ("bus_ticket".equals(data.getUi())) {
				fragment = new BusTicketFragment();
			}else if ("bus".equals(data.getUi())) {
				fragment = new TransportCoachFragment("");
			}else if ("train".equals(data.getUi())) {
				fragment = new TransportTrainFragment("");
			}else if ("weizhang".equals(data.getUi())) {
				fragment = new WeiZhangFragment();
			}else if ("airport".equals(data.getUi())) {
				fragment = new TransportAirportFragment("");
			}else if ("lbslist".equals(data.getUi())) {
				fragment = new LBSFragment();
			}else if ("huigoulist".equals(data.getUi())) {
				fragment = new HuigouFragment();
			}else if ("qrScanList".equals(data.getUi())){ // 扫码页面没有对应的Fragment
				return null;
			}else if("mutualHelpList".equals(data.getUi())){
				fragment = new HelpFragment();
			}else if("shopUserList".equals(data.getUi())){
          
				// The login or user-center choice is made once, at creation, from whether a user
				// token is set at that moment.
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
					fragment = new LoginFragment();
				}else{
					fragment = new UCenterFragment();
				}
				
				ConfigureUtils.loginUi = "shopUserList";
			 
			}else if("homeList2".equals(data.getUi())){
				fragment = new EHomeFragment();
			}else if("shopList".equals(data.getUi())){
				fragment = new AllGoodsFragment();
			}else if("modulelist".equals(data.getUi())){
				fragment = new ModuleFragment();
			}else if("hospital_list".equals(data.getUi())){
				
				// showOrderFunctions "0", readModule's default, gives HospitalListFragment; any
				// other value gives HospitalFragment.
				if(data.getShowOrderFunctions().equals("0")){
					fragment = new HospitalListFragment();
				}else{
					fragment = new HospitalFragment();
				}
				
				
			}else {
				fragment = new HomeFragment();
			}
			Bundle args = new Bundle();
			// Every fragment built here receives its ModuleData under the "module" argument key.
			args.putSerializable("module", data);
			fragment.setArguments(args);
			return fragment;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void addIngoreView(View view) {

		// Acts only under the slide template, where MainSlideActivity.mSlidingMenu must already
		// exist; other templates skip the call.
		if (MainSlideActivity.class.equals(ConfigureUtils.getMainActivity())) {
			MainSlideActivity.mSlidingMenu.addIgnoredView(view);
		}
	}

	public static void removeIngoreView(View view) {

		if (MainSlideActivity.class.equals(ConfigureUtils.getMainActivity())) {
			MainSlideActivity.mSlidingMenu.removeIgnoredView(view);
		}
	}

	public static Drawable getModuleIcon(String modualId) {
		Drawable assertDrawable = null;
		try {
			// Tries the module's own asset icon, then model.png; if both are missing the result is
			// null.
			assertDrawable = getAssertDrawable("module_" + modualId + ".png");
		} catch (Exception e) {
			try {
				assertDrawable = getAssertDrawable("model.png");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return assertDrawable;
	}

	public static StateListDrawable getModuleIconSelector(String modualId) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		try {
			// A missing press asset throws on this first call, before any state is added, so none
			// of the focused, pressed or selected states get set.
			stateListDrawable.addState(new int[]{android.R.attr.state_focused}, getAssertDrawable("module_" + modualId + "_press.png"));
			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getAssertDrawable("module_" + modualId + "_press.png"));
			stateListDrawable.addState(new int[]{android.R.attr.state_selected}, getAssertDrawable("module_" + modualId + "_press.png"));
		} catch (Exception e) {

		}

		try {
			// The state list uses the first state set that matches, so the empty default set must
			// come last. It falls back to default_pic.png, and if that is missing too the drawable
			// has no states.
			stateListDrawable.addState(new int[]{}, getAssertDrawable("module_" + modualId + ".png"));
		} catch (Exception e) {
			try {
				stateListDrawable.addState(new int[]{}, getAssertDrawable("default_pic.png"));
			} catch (Exception e1) {

			}
		}
		return stateListDrawable;
	}

	public static ColorStateList getMenuTextColor() {
		int from[][] = new int[2][];
		// Pressed first, then not pressed, so a pressed item shows menuTextPressColor.
		from[0] = new int[]{android.R.attr.state_pressed};
		from[1] = new int[]{-android.R.attr.state_pressed};

		int to[] = new int[]{menuTextPressColor, menuTextNormalColor};

		return new ColorStateList(from, to);
	}

	public static StateListDrawable getButtonBgColor(Drawable pressed, Drawable normal) {

		StateListDrawable stateListDrawable = new StateListDrawable();
		try {
			// Pressed is added before the empty default set, because the first matching entry
			// wins.
			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
			stateListDrawable.addState(new int[]{}, normal);
		} catch (Exception e) {

		}
		return stateListDrawable;
	}

	public static Drawable getMetroBg() {
		Drawable drawable = null;
		try {
			String path = getHomeBackground();
			// An empty or vanished stored path is cleared and the bundled metro_default_bg.png
			// used instead; any exception is logged and gives null.
			if (TextUtils.isEmpty(path) || !(new File(path).exists())) {
				setHomeBackground("");
				drawable = getAssertDrawable("metro_default_bg.png");
			} else {
				drawable = BitmapDrawable.createFromPath(path);
			}
		} catch (Exception e) {
			Util.log("getMetroBg异常:" + e.getMessage());
		}

		return drawable;
	}

	public static Drawable getWeatherBg() {
		Drawable drawable = null;
		try {

			// Any failure is only logged and returns null.
			drawable = getAssertDrawable("default_bg_weather.png");
		} catch (Exception e) {
			Util.log("getWeatherBg异常:" + e.getMessage());
		}

		return drawable;
	}

	public static Drawable getAssertDrawable(String fpath) throws Exception {
		// AssetManager.open throws for a missing file, and callers such as getModuleIcon use that
		// exception to detect absent assets. Needs the mContext that init sets.
		return new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(mContext.getAssets().open(fpath)));

	}

	@Deprecated
	public static List<Drawable> getGuidePic() {

		List<Drawable> list = new ArrayList<Drawable>();
		// Called only for its printout of the guide asset names; the result is ignored.
		getGuidePicPath();

		// Loads guide_1.png up to guide_6.png and stops at the first missing one, so a gap ends
		// the list.
		for (int i = 1; i <= 6; i++) {
			try {
				list.add(getAssertDrawable("guide_" + i + ".png"));
			} catch (Exception e) {
				break;
			}
		}
		return list;
	}

	public static List<String> getGuidePicPath() {
		List<String> list = new ArrayList<String>();
		try {
			// Lists the asset root and keeps names starting with guide_, in the order AssetManager
			// returns them.
			String[] files = mContext.getAssets().list("");
			for (int i = 0; i < files.length; i++) {
				if (files[i].startsWith("guide_")) {
					list.add(files[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println(list);

		return list;
	}

	/**
	 * 解析颜色值，解析失败时返回白色
	 **/
	public static int parseColor(String colorstr) {
		// Color.WHITE is 0xFFFFFFFF, the same int as the initial -1, so any failure gives white.
		int color = -1;
		try {
			color = Color.parseColor(colorstr);
		} catch (Exception e) {
			e.printStackTrace();
			color = Color.WHITE;
		}
		return color;
	}

	public static String checkColor(String color) {
		try {
			// Returns the input unchanged when Color.parseColor accepts it, otherwise "#FFFFFF".
			Color.parseColor(color);
		} catch (Exception e) {
			e.printStackTrace();
			color = "#FFFFFF";
		}
		return color;
	}

	/**
	 * The "module" preferences file holds booleans keyed by module_id, strings keyed by background
	 * URL, and the "home_bg" path. It is null until init runs, so these helpers need init first.
	 */
	private static SharedPreferences preferences;

	public static void changeSubModule(String moduleid, boolean checkSub) {
		// commit writes synchronously, so readModule sees the new flag on its next run.
		preferences.edit().putBoolean(moduleid, checkSub).commit();
	}

	public static void mappingHomeBackground(String url, String filePath) {
		// Maps a background URL to a local file path so findHomeBackground can find it again; an
		// unknown URL gives "".
		preferences.edit().putString(url, filePath).commit();
	}

	public static String findHomeBackground(String url) {
		return preferences.getString(url, "");
	}

	public static String getHomeBackground() {// 拉伸之前的背景图
		return preferences.getString("home_bg", "");
	}

	public static int getUnderLineColor(ModuleData data) {
		// The module's button color is used when set, otherwise the nav color; an invalid button
		// color becomes white.
		if (data == null || TextUtils.isEmpty(data.getButtonBgColor())) {
			return colorScheme_nav;
		} else {
			return parseColor(data.getButtonBgColor());
		}
	}

	public static ColorStateList getItemBgSelector() {
		int from[][] = new int[2][];
		from[0] = new int[]{-android.R.attr.state_selected};
		from[1] = new int[]{android.R.attr.state_selected};
		// Example: menuItemBgNormalAlpha 0.2 gives alpha (int)(255 * 0.2) = 51 over the normal
		// color's RGB. The configured colors' own alpha is replaced.
		int normalAlpha = (int) (255 * menuItemBgNormalAlpha);
		int normalColor = Color.argb(normalAlpha, Color.red(menuItemBgNormalColor), Color.green(menuItemBgNormalColor), Color.blue(menuItemBgNormalColor));
		int pressAlpha = (int) (255 * menuItemBgPressAlpha);
		int pressColor = Color.argb(pressAlpha, Color.red(menuItemBgPressColor), Color.green(menuItemBgPressColor), Color.blue(menuItemBgPressColor));
		// Unselected is listed first and selected second, matching the order of the state sets
		// above.
		int to[] = new int[]{normalColor, pressColor};

		return new ColorStateList(from, to);
	}

	public static ColorStateList getTabTextColor(ModuleData data) {
		int selectColor;
		// The selected color is the module's column font color, or the nav color when that is
		// empty; unselected text is always #757575.
		if (data == null || TextUtils.isEmpty(data.getColumnFontColor())) {
			selectColor = colorScheme_nav;
		} else {
			selectColor = parseColor(data.getColumnFontColor());
		}

		int from[][] = new int[2][];
		from[0] = new int[]{-android.R.attr.state_selected};
		from[1] = new int[]{android.R.attr.state_selected};

		int to[] = new int[]{Color.parseColor("#757575"), selectColor};

		return new ColorStateList(from, to);

	}

	public static void setHomeBackground(String path) {
		preferences.edit().putString("home_bg", path).commit();
	}

	public static boolean isAboutUs(String type) {
		return "about_us".equals(type);
	}

	// ====================== solidify ====================

	public static boolean isCanFaver() {
		// Each check below needs solidify from init. Entries must match exactly and
		// case-sensitively, so an entry such as " collect" with a space does not count.
		return solidify.contains("collect");
	}

	public static boolean isHasWeather() {
		return solidify.contains("weather");
	}

	/* 用户设置界面(综合) */
	public static boolean isHasUserCenter() {
		return solidify.contains("userAndSettings");
	}

	// 清除缓存
	public static boolean isHasClearCache() {
		return solidify.contains("huancun");
	}

	/* 软件更新 */
	public static boolean isHasUpdate() {
		return solidify.contains("gengxin");
	}

	/* 向导页 */
	public static boolean isHasGuide() {
		return solidify.contains("guide");
	}

	/* 意见反馈 */
	public static boolean isHasFeedback() {
		return solidify.contains("yijian");
	}

	/* 评分 */
	public static boolean isHasScore() {
		return solidify.contains("pingfen");
	}

	/* 推荐 */
	public static boolean isHasRecommend() {
		return solidify.contains("tuijian");
	}

	/* 关于我们 */
	public static boolean isHasAboutUs() {
		return solidify.contains("our");
	}

	/* 个人设置里面的自定义背景 */
	public static boolean isHasSettingBg() {
		return solidify.contains("bg");
	}

	/* 设置中【检查版本】 */
	public static boolean isHasVersion() {
		return solidify.contains("Version");
	}

	/* 【推送】也可以说是系统设置中的消息推送 */
	public static boolean isHasPush() {
		return solidify.contains("tuisong");
	}

	/* 【我的金豆】 */
	public static boolean isHasGlod() {
		return solidify.contains("myglod");
	}

	/* 【我的消息】 */
	public static boolean isHasMessage() {
		return solidify.contains("usercentermessage");
	}

	/* 【我的二维码】 */
	public static boolean isHasQrcode() {
		return solidify.contains("qrcode");
	}

	/* 【推荐】 */
	public static boolean isHasRecommendUser() {
		return solidify.contains("recommendUser");
	}

	/* 【邀请】 */
	public static boolean isHasInviteUser() {
		return solidify.contains("inviterUser");
	}

	/* 【帮助】 */
	public static boolean isHasUserHelp() {
		return solidify.contains("userHelp");
	}

	/* 【积分签到】 */
	public static boolean isHasCheckIn() {
		return solidify.contains("checkin");
	}

	/* 【积分商城】 */
	public static boolean isHasCreditsShop() {
		return solidify.contains("creditsshop");
	}

	// ===========Url================

	public static String getUpdateUrl() {
		// Builds on getApi and adds app_id, client_id from client_type, and the installed version
		// code.
		return getApi("version", "checkUpdate_url", "") + "&app_id=" + app_id
				+ "&client_id=" + client_type + "&version="
				+ Util.getVersionCode(mContext);
	}

	public static String getHomeBgUrl() {
		// Uses getModuleDataUrl, so a missing magazine node falls back to the api/publish copy.
		return getModuleDataUrl("magazine", "homeBackground_url", "")
				+ "&app_id=" + app_id;
	}

	public static String getAboutUsUrl() {
		return getModuleDataUrl("aboutus", "aboutUs_url", "");
	}

	public static String getShareClientName() {
		return " 分享来自  " + app_name + " 客户端";
	}

	public static String getFeedBackUrl() {
		// Adds app_id and the device token to getApi's URL.
		return getApi("feedback", "feedbeack_url", "") + "&app_id=" + app_id
				+ "&device_token=" + Util.getDeviceToken(mContext);
	}

	public static boolean hasSeparatorline() {
		// Only the value 1 counts; any other number means no separator line.
		return hasSeparatorline == 1 ? true : false;
	}

	/** 天气详情地址 */
	public static String getWeatherUrl(String cityName) {
		// A null city name is sent as "weather"; any other name is appended as given.
		StringBuilder urlsb = new StringBuilder().append(getApi("weather", "detail_url", "")).append("&name=").append(cityName == null ? "weather" : cityName);

		return urlsb.toString();
	}

	/** 天气城市列表数据地址 */
	public static String getWeatherCityUrl(String cityKeyWorkd) {
		// The keyword is appended as given after "&keywords=".
		return getApi("weather", "city_list_url", "") + "&keywords=" + cityKeyWorkd;
	}

	public static List<ModuleBean> parseModule(String data) {
		List<ModuleBean> list;
		// Expects an object with a "module" array; empty input or no such array gives null.
		if (TextUtils.isEmpty(data)) {
			list = null;
		} else {
			list = new ArrayList<ModuleBean>();
			try {
				JSONObject dObj = new JSONObject(data);
				JSONArray mArr;
				if (dObj.has("module")) {
					mArr = dObj.getJSONArray("module");
				} else {
					mArr = null;
				}

				if (mArr == null) {
					list = null;
				} else {
					int l = mArr.length();
					// Each element becomes a ModuleBean. An exception stops the loop, but the
					// beans already added are still returned.
					for (int i = 0; i < l; i++) {
						JSONObject obj = mArr.getJSONObject(i);
						ModuleBean bean = new ModuleBean();

						bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
						bean.setTitle(JsonUtil.parseJsonBykey(obj, "name"));
						bean.setBrief(JsonUtil.parseJsonBykey(obj, "brief"));
						bean.setModule_id(JsonUtil.parseJsonBykey(obj, "module_id"));
						bean.setType(JsonUtil.parseJsonBykey(obj, "type"));
						bean.setOutlink(JsonUtil.parseJsonBykey(obj, "url"));

						if (obj.has("icon")) {
							JSONObject iconObj = obj.getJSONObject("icon");
							if (iconObj != null) {
								bean.setForce(JsonUtil.parseJsonBykey(iconObj, "force"));
								String imgurl = JsonUtil.parseJsonBykey(iconObj, "host") + JsonUtil.parseJsonBykey(iconObj, "dir")
										+ JsonUtil.parseJsonBykey(iconObj, "filepath") + JsonUtil.parseJsonBykey(iconObj, "filename");
								bean.setIcon(imgurl);
							}
						}
						// icon4 is optional; getJSONObject throws when it is absent, and that
						// element keeps going without it.
						try {
							JSONObject imgObj = obj.getJSONObject("icon4");
							String imgurl = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir")
									+ JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
							bean.setIcon4(imgurl);
						} catch (Exception e) {
						}

						list.add(bean);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 解析模块列表，并记录其中已配置的模块ID
	 */
	public static List<ModuleBean> parseAppModule(String data) {
		List<ModuleBean> list;
		if (TextUtils.isEmpty(data)) {
			list = null;
		} else {
			list = new ArrayList<ModuleBean>();
			try {
				JSONObject dObj = new JSONObject(data);
				JSONArray mArr;
				if (dObj.has("module")) {
					mArr = dObj.getJSONArray("module");
				} else {
					mArr = null;
				}

				if (mArr == null) {
					list = null;
				} else {
					// moduleIds is replaced only when a module array exists. Each entry's
					// module_id is looked up among the signs in module_datas, and the matched
					// bean's own module_id is recorded for isAppModule.
					moduleIds = new ArrayList<String>();
					int l = mArr.length();
					for (int i = 0; i < l; i++) {
						JSONObject obj = mArr.getJSONObject(i);
						ModuleBean bean = new ModuleBean();

						bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
						bean.setTitle(JsonUtil.parseJsonBykey(obj, "name"));
						bean.setBrief(JsonUtil.parseJsonBykey(obj, "brief"));
						bean.setModule_id(JsonUtil.parseJsonBykey(obj, "module_id"));
						if (ConfigureUtils.module_datas.get(JsonUtil.parseJsonBykey(obj, "module_id")) != null)
							moduleIds.add(ConfigureUtils.module_datas.get(JsonUtil.parseJsonBykey(obj, "module_id")).getModule_id());
						bean.setType(JsonUtil.parseJsonBykey(obj, "type"));
						bean.setOutlink(JsonUtil.parseJsonBykey(obj, "url"));

						if (obj.has("icon")) {
							JSONObject iconObj = obj.getJSONObject("icon");
							if (iconObj != null) {
								bean.setForce(JsonUtil.parseJsonBykey(iconObj, "force"));
								String imgurl = JsonUtil.parseJsonBykey(iconObj, "host") + JsonUtil.parseJsonBykey(iconObj, "dir")
										+ JsonUtil.parseJsonBykey(iconObj, "filepath") + JsonUtil.parseJsonBykey(iconObj, "filename");
								bean.setIcon(imgurl);
							}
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
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	// The configuration maps and readers that the classes under com.zenbefen.android.factory use
	// (values as JSON text, read by slash paths such as "attrs/listBackground"). Empty until filled.
	public static List<ModuleBean> modulebean_list = new ArrayList<ModuleBean>();
	public static Map<String, Map<String, String>> app_datas = new HashMap<String, Map<String, String>>();
	public static Map<String, String> config_map = new HashMap<String, String>();
	public static Map<String, String> api_map = new HashMap<String, String>();
	public static Map<String, String> baseset_map = new HashMap<String, String>();
	public static Map<String, String> template_map = new HashMap<String, String>();

	public static ModuleBean getModuleBeanBySign(String sign) {
		// Compares sign with each bean's module_id and returns the first match, or null for an
		// empty sign or no match.
		if (modulebean_list != null && !TextUtils.isEmpty(sign)) {
			for (ModuleBean data : modulebean_list) {
				if (sign.equals(data.getModule_id())) {
					return data;
				}
			}
		}
		return null;
	}

	public static String getMultiValue(Map<String, String> map, String key, String defaultValue) {
		Map<String, String> resultmap = map;
		// Each key part before the last picks a value that is parsed again as a JSON object.
		// Example: "attrs/listBackground" reads map.get("attrs"), parses it with toMap, then takes
		// "listBackground".
		String[] keys = key.split("/");
		try {
			for (int i = 0; i < keys.length - 1; i++) {
				resultmap = toMap(resultmap.get(keys[i]));
			}
		} catch (Exception e) {
			return defaultValue;
		}
		String value = resultmap == null ? null : resultmap.get(keys[keys.length - 1]);
		if (!TextUtils.isEmpty(value)) {
			return value;
		}
		// An empty final value falls back to defaultValue, or to "" when that is empty or null.
		return TextUtils.isEmpty(defaultValue) ? "" : defaultValue;
	}

	public static int getMultiColor(Map<String, String> map, String key, String defaultValue) {
		int color = Color.WHITE;
		try {
			// Missing or invalid colors give white.
			color = Color.parseColor(getMultiValue(map, key, defaultValue));
		} catch (Exception e) {
		}
		return color;
	}

	public static int getMultiNum(Map<String, String> map, String key, int defaultValue) {
		int num = 0;
		try {
			// An empty value uses defaultValue; a stored value that is not an integer gives 0.
			num = Integer.valueOf(getMultiValue(map, key, String.valueOf(defaultValue)));
		} catch (Exception e) {
		}
		return num;
	}

	/** JSON object text to a map of its values as text; null for empty or invalid text. */
	public static Map<String, String> toMap(String args) {
		if (TextUtils.isEmpty(args))
			return null;
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject dataObject = new JSONObject(args);
			Iterator<String> keySet = dataObject.keys();
			while (keySet.hasNext()) {
				String key = keySet.next();
				// getString turns nested objects into their JSON text, which lets getMultiValue
				// descend into them again.
				map.put(key, dataObject.getString(key));
			}
		} catch (Exception e) {
			map = null;
		}
		return map;
	}

	/** The api url under key, with the app's appid and appkey and the user's token added. */
	public static String getUrl(Map<String, String> api, String key) {
		String url = getMultiValue(api, key, "");
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (!url.contains("appid=") && !url.contains("appkey=")) {
			url = url + (url.endsWith("?") ? "" : url.contains("?") ? "&" : "?") + "appid=" + appid + "&appkey=" + appkey;
		}
		// The signed-in token is added only when one is set.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			url = url + "&access_token=" + Variable.SETTING_USER_TOKEN;
		}
		return url;
	}

	/** getUrl with params appended as &key=value, given URL-safe. */
	public static String getUrl(Map<String, String> api, String key, Map<String, String> params) {
		StringBuilder url = new StringBuilder(getUrl(api, key));
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Keys and values are appended without encoding.
				url.append("&").append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		return url.toString();
	}

	public static int parseAttrColor(String key) {
		int color_base = Color.WHITE;
		try {
			// A missing key or invalid color gives white.
			color_base = Color.parseColor(template_map.get(key));
		} catch (Exception e) {
		}
		return color_base;
	}

	public static void loadingImg(String url, ImageView img) {
		loadingImg(url, img, null);
	}

	public static void loadingImg(String url, ImageView img, DisplayImageOptions options) {
		// A null ImageView is ignored; without options the ImageOption.def_50 defaults are used,
		// along with an AnimateFirstDisplayListener.
		if (img != null)
			ImageLoader.getInstance().displayImage(url, img, options == null ? ImageOption.def_50 : options,
					new AnimateFirstDisplayListener());
	}

	public static void loadingImgWithOutAnim(String url, ImageView img) {
		// Same defaults as loadingImg, but with no display listener.
		if (img != null)
			ImageLoader.getInstance().displayImage(url, img, ImageOption.def_50);
	}
}
