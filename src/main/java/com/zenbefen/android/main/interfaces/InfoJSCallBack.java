/*
 * The calls a web page's script can make into the app: device and user info, links, phone, mail
 * and messages, navigation, location, maps, sharing, media pickers, other apps and payments.
 */
package com.zenbefen.android.main.interfaces;

/**
 * Methods that a web page's script may call on the app (added with addJavascriptInterface).
 */
public interface InfoJSCallBack {

	void callSystemInfo();

	void callUserInfo();

	void goOutlink(String outlink);

	void makeTelephone(String tel);

	void makeMail(String email);

	void makeMsm(String tel);

	void goUcenter();

	void goLogin();

	void goHome();

	void goBack();

	void onRefresh();

	void checkLoginAction();

	void callLocation();

	void hideTopView();

	void makeTel(String tel);

	void goToMap(String address, String lat, String lng, String name);

	void sharePlatsAction(String content, String content_url, String pic);

	void showPhotoActionSheet();

	void showVideoActionSheet();

	/**
	 * The only method here that answers the page with a value; the others return nothing.
	 */
	boolean getAppState(String packageName);

	void openApp(String packageName, String mainActivity);

	void installApp(String downloadUrl);

	void appALiPay(String param);

	void appWXPay(String param);

	void hgPay(String param, String type);
}
