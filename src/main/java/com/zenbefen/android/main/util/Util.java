package com.zenbefen.android.main.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenbefen.android.main.service.BroadcastService;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.common.Variable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

import org.json.JSONObject;

/**
 * Common helpers of the app: screen sizes, network state, the FinalDb cache of answers, text and
 * time formatting, device facts and small intents.
 */
public class Util {

	private static final String CACHE_URL = "url";
	private static final String CACHE_DATA = "data";
	private static final String CACHE_TIME = "save_time";

	private static Context getContext() {
		return MainApplication.getInstance();
	}

	/**
	 * dp to pixels at the screen density that ScreenUtil stored in Variable.DESITY.
	 */
	public static int toDip(float value) {
		return (int) (value * Variable.DESITY + 0.5f);
	}

	/** Stops the audio player service. */
	public static void stopService(Context context) {
		context.stopService(new Intent(context, BroadcastService.class));
	}

	/** Registers the receiver for this app's own broadcasts alone: not exported, on API 33 and later. */
	public static void registerOwnReceiver(Context context, android.content.BroadcastReceiver receiver,
			android.content.IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public static int dip2px(float dpValue) {
		return toDip(dpValue);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * A size given for a 320 pixel wide design, scaled to the screen width.
	 */
	public static int parseSize320(int size) {
		return (int) (size * Variable.WIDTH / 320.0f);
	}

	public static boolean isConnected() {
		Context context = getContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/**
	 * The picture at url asked for at the given size (width and height parameters); the server
	 * may answer a scaled copy. Other than http addresses are returned as they are.
	 */
	public static String getImageUrlByWidthHeight(String url, int width, int height) {
		if (isEmpty(url) || !url.startsWith("http")) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height;
	}

	public static String getImageUrlByWidthHeight(String url, int width) {
		if (isEmpty(url) || !url.startsWith("http")) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "width=" + width;
	}

	/**
	 * Keeps the answer data of url in the cache table of clazz (DBListBean, DBDetailBean),
	 * replacing what was kept for that url.
	 */
	public static void save(FinalDb fdb, Class<?> clazz, String data, String url) {
		try {
			delete(fdb, clazz, url);
			Object bean = BeanUtils.newBean(clazz);
			setField(bean, CACHE_URL, url);
			setField(bean, CACHE_DATA, data);
			setField(bean, CACHE_TIME, new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
			fdb.save(bean);
		} catch (Exception e) {
			log("Util.save error : " + e);
		}
	}

	/**
	 * The cached row of url in the table of clazz, or null.
	 */
	public static Object find(FinalDb fdb, Class<?> clazz, String url) {
		try {
			for (Object bean : fdb.findAll(clazz)) {
				if (TextUtils.equals(url, (String) getField(bean, CACHE_URL))) {
					return bean;
				}
			}
		} catch (Exception e) {
			log("Util.find error : " + e);
		}
		return null;
	}

	public static void delete(FinalDb fdb, Class<?> clazz, String url) {
		try {
			List<?> list = fdb.findAll(clazz);
			for (Object bean : list) {
				if (TextUtils.equals(url, (String) getField(bean, CACHE_URL))) {
					fdb.delete(bean);
				}
			}
		} catch (Exception e) {
			log("Util.delete error : " + e);
		}
	}

	private static void setField(Object bean, String name, Object value) throws Exception {
		Field field = findField(bean.getClass(), name);
		field.setAccessible(true);
		field.set(bean, value);
	}

	private static Object getField(Object bean, String name) throws Exception {
		Field field = findField(bean.getClass(), name);
		field.setAccessible(true);
		return field.get(bean);
	}

	private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * False for an empty answer ("", "null", "[]", "\"\"") and for an error answer (ErrorCode /
	 * ErrorText, error / msg).
	 */
	public static boolean isValidData(String json) {
		if (json == null) {
			return false;
		}
		String ret = json.trim();
		if (ret.length() == 0 || "null".equalsIgnoreCase(ret) || "[]".equals(ret) || "\"\"".equals(ret)) {
			return false;
		}
		if (ret.startsWith("{") && (ret.contains("ErrorCode") || ret.contains("ErrorText") || ret.contains("\"error\""))) {
			try {
				JSONObject obj = new JSONObject(ret);
				return !(obj.has("ErrorCode") || obj.has("ErrorText") || obj.has("error"));
			} catch (Exception e) {
				return true;
			}
		}
		return true;
	}

	/**
	 * As isValidData(json), and shows the server's error text (or failure) when it is not valid.
	 */
	public static boolean isValidData(Context context, String json, String failure) {
		return ValidateHelper.isHogeValidData(context, json, failure);
	}

	public static boolean isValidData(Context context, String json) {
		return ValidateHelper.isHogeValidData(context, json);
	}

	/**
	 * Logs msg when Variable.IS_DEBUG is set: %0, %1, ... in msg are replaced by the arguments in
	 * order; arguments msg has no place for are appended.
	 */
	public static void log(String msg, Object... args) {
		if (Variable.IS_DEBUG) {
			Log.d(Variable.DEFAULT_LOG_TAG, format(msg, args));
		}
	}

	/**
	 * Logs msg under tag, with %0, %1, ... replaced by the arguments in order.
	 */
	public static void logt(String tag, String msg, Object... args) {
		if (Variable.IS_DEBUG) {
			Log.d(tag, format(msg, args));
		}
	}

	private static String format(String msg, Object... args) {
		StringBuilder text = new StringBuilder(msg + "");
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				String key = "%" + i;
				int index = text.indexOf(key);
				if (index >= 0) {
					text.replace(index, index + key.length(), String.valueOf(args[i]));
				} else {
					text.append(" ").append(args[i]);
				}
			}
		}
		return text.toString();
	}

	public static void hideSoftInput(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput(View view) {
		if (view == null) {
			return;
		}
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Shows text in the view; an empty text hides the view.
	 */
	public static void setText(String text, TextView view) {
		if (isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}

	/**
	 * Shows text in the view and its row layout; an empty text hides the row.
	 */
	public static void setText(String text, TextView view, View layout) {
		if (isEmpty(text)) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}

	public static String enCodeUtf8(String str) throws UnsupportedEncodingException {
		return URLEncoder.encode(str == null ? "" : str, "UTF-8");
	}

	public static int parseColor(String color) {
		return ConfigureUtils.parseColor(color);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return Variable.APP_VERSION_NAME;
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return ConvertUtils.toInt(Variable.APP_VERSION_CODE, 0);
		}
	}

	public static String getDebug() {
		return String.valueOf(ConfigureUtils.debug);
	}

	public static FinalHttp getFinalHttp() {
		return new FinalHttp();
	}

	/**
	 * A token that names this installation: made once and kept in the app's preferences.
	 */
	public static String getDeviceToken(Context context) {
		if (context == null) {
			context = getContext();
		}
		if (context == null) {
			return "";
		}
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String token = sp.getString("device_token", "");
		if (TextUtils.isEmpty(token)) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			token = md5(TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId);
			sp.edit().putString("device_token", token).commit();
		}
		return token;
	}

	/**
	 * The body of a GET of url as text, "" when it cannot be had.
	 */
	public static String loadUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			log("loadUrl error : " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * An address of the app's server: base_url + path, the app's appid and appkey, then the
	 * given parameters (URL-encoded).
	 */
	public static String getUrl(String path, Map<String, String> params) {
		StringBuilder url = new StringBuilder(ConfigureUtils.URL).append(path);
		if (path.endsWith("?") || path.endsWith("&")) {
			// already open for parameters
		} else if (path.contains("?")) {
			url.append("&");
		} else {
			url.append("?");
		}
		url.append("appid=").append(ConfigureUtils.appid).append("&appkey=").append(ConfigureUtils.appkey);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				url.append("&").append(entry.getKey()).append("=").append(value);
			}
		}
		return url.toString();
	}

	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf((str + "").hashCode());
		}
	}

	public static boolean hasStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}

	/**
	 * A time in milliseconds as "yyyy-MM-dd HH:mm".
	 */
	public static String convertTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * A time in seconds (or milliseconds) given as text, in the pattern; the text itself when it
	 * is no number.
	 */
	public static String converTime(String time, String pattern) {
		try {
			long value = Long.parseLong(time.trim());
			if (value < 100000000000L) {
				value *= 1000;
			}
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(value));
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * How long ago a time in milliseconds was: 刚刚, n分钟前, n小时前, else the date.
	 */
	public static String getRefrshTime(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 今天, 明天 or 后天 for a day from today to two days on, else "".
	 */
	public static String getDaysBetween(Date date) {
		try {
			int days = daysBetween(new Date(), date);
			if (days == 0) {
				return "今天";
			} else if (days == 1) {
				return "明天";
			} else if (days == 2) {
				return "后天";
			}
		} catch (ParseException e) {
		}
		return "";
	}

	/**
	 * Whole days from the day of start to the day of end (negative when end is earlier).
	 */
	public static int daysBetween(Date start, Date end) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		long s = sdf.parse(sdf.format(start)).getTime();
		long e = sdf.parse(sdf.format(end)).getTime();
		return (int) ((e - s) / (24 * 60 * 60 * 1000L));
	}

	/**
	 * Whether clazz or one of its superclasses implements the interface of that name.
	 */
	public static boolean isInterface(Class<?> clazz, String interfaceName) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			for (Class<?> i : c.getInterfaces()) {
				if (i.getName().equals(interfaceName) || isInterface(i, interfaceName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static Bitmap getBitMapFromInputStream(InputStream is) {
		return getBackgroundResouceBitMap(is);
	}

	public static Bitmap getBackgroundResouceBitMap(InputStream is) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * Tells the media scanner about a saved picture so the gallery shows it.
	 */
	public static void updateGallery(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	public static void sendMsg(Context context, String tel, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (tel == null ? "" : tel)));
		intent.putExtra("sms_body", body == null ? "" : body);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void sendEmail(Context context, String email, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email == null ? "" : email)));
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (body != null) {
			intent.putExtra(Intent.EXTRA_TEXT, body);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openNet(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openGPSSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The device model.
	 */
	public static String getTypes() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * The system name and version.
	 */
	public static String getSystem() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * The device facts a web page asks for, as JSON object text.
	 */
	public static String getDeviceInfo(Context context) {
		return getDeviceInfo(context, Variable.LAT, Variable.LNG);
	}

	public static String getDeviceInfo(Context context, String lat, String lng) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("device_token", getDeviceToken(context));
			obj.put("types", getTypes());
			obj.put("system", getSystem());
			obj.put("version", getVersionName(context));
			obj.put("appid", ConfigureUtils.appid);
			obj.put("appkey", ConfigureUtils.appkey);
			obj.put("lat", lat == null ? "" : lat);
			obj.put("lng", lng == null ? "" : lng);
		} catch (Exception e) {
		}
		return obj.toString();
	}
}
