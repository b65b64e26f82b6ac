/*
 * Shows a web page from the "url" intent extra in a WebView inside a pull-to-refresh container,
 * puts the page title in the action bar, and closes the screen on a fling over an overlay view.
 * Page scripts reach the app through the bridge object registered as "android" (MyJavaScript),
 * which answers by loading javascript: calls such as getUserInfo, getLocation and getSystemInfo
 * back into the same view. The WebViewClient routes taps: push links open a new WebActivity, tel:
 * links ask before dialing, and the close button appears while there is history. An Alipay order
 * is fetched after appALiPay, paid through AlipyUtil, and its result passes from payResultListener
 * to mHandler, which opens the success or failure page. File chooser requests keep their callback
 * in mUploadMessage until onActivityResult answers it.
 */
package com.zenbefen.android.main.detail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.alipay.AlipyUtil;
import com.zenbefen.android.main.alipay.Keys;
import com.zenbefen.android.main.alipay.Result;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyDialog;
import com.zenbefen.android.main.detail.discount.DiscountDetailMapActivity;
import com.zenbefen.android.main.home.GPSLocation;
import com.zenbefen.android.main.interfaces.InfoJSCallBack;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.loc.LocationUtil;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.base.ILoginCallBack;
import com.zenbefen.android.main.user.e.ELoginActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.HandlerWebAppUtil;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.webview.WebScrollerView;
import com.zenbefen.android.main.wxapi.WXPayHandlerWeb;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * Acts as the Alipay callback target: getAlipayOrderData registers this activity with AlipyUtil,
 * and payResultListener receives the raw result string.
 */
public class WebActivity extends BaseSimpleActivity implements AlipyUtil.AlipayCallBack {

	@InjectByName
	private WebScrollerView swipe_container;
	private String mUrl;
	/**
	 * URL of the page most recently started, updated in onPageStarted; onRefresh reloads it and
	 * callUserInfo checks it with ConfigureUtils.isAppPage before handing out user data.
	 */
	private String currentUrl;
	public String mTitle;
	@InjectByName
	private WebView web_view;
	@InjectByName
	private ProgressBar progress;
	private Handler handler = new Handler();
	private TextView titleView;
	@InjectByName
	View webview_gesture;
	/**
	 * Last dot-separated segment of the package name, e.g. "x.y.news" gives "news"; it is appended
	 * to the user agent and prefixed to the user id sent as m2ouid.
	 */
	private String appname_en;
	/**
	 * Set from the order response in getAlipayOrderData and read later by mHandler to open the
	 * follow-up page once the payment result arrives.
	 */
	private String alipay_success_callback;
	private String alipay_failed_callback;
	/**
	 * Progress dialog shown by appALiPay and dismissed when the order request succeeds or fails.
	 */
	private ProgressDialog mDialog;

	/**
	 * Grants every geolocation request and turns page alerts into native dialogs; confirm and
	 * prompt dialogs are confirmed at once without showing anything.
	 */
	private class GeoClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// Allows the origin without remembering the choice (retain is false), so the page is
			// asked again on its next request.
			callback.invoke(origin, true, false);
		}

		/**
		 * Returning true tells the WebView the alert is handled here; the page stays blocked until
		 * result.confirm() runs from the button, and setCancelable(false) keeps the back key from
		 * closing the dialog without confirming.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// 构建一个Builder来显示网页中的对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示：");
			builder.setMessage(message);
			builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			result.confirm();
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
								  JsPromptResult result) {
			result.confirm();
			return super.onJsPrompt(view, url, message, message, result);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The container is built in code and the inflated layout goes into its dataView, so the
		// page sits inside the refreshable wrapper.
		swipe_container = new WebScrollerView(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_web, null);
		swipe_container.dataView.addView(view);
		setContentView(swipe_container);
		mUrl = getIntent().getStringExtra("url");
		currentUrl = mUrl;
		mTitle = getIntent().getStringExtra("title");
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);

		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setTitle("加载中...");
		// The second setTitle call returns the title TextView that setHeaderText later writes the
		// page title into.
		titleView = actionBar.setTitle("");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		swipe_container.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads whatever URL the WebView currently shows; onPageFinished
				// calls stopRefresh to end the animation.
				web_view.loadUrl(web_view.getUrl());
			}

			@Override
			public void onLoadMore() {

			}
		});
		try {
			// Takes the text after the last dot; lastIndexOf returns -1 when there is no dot, so
			// the whole name is kept.
			appname_en = mContext.getPackageName()
					.substring(mContext.getPackageName().lastIndexOf(".") + 1,
							mContext.getPackageName().length());
		} catch (Exception e) {
			e.printStackTrace();
			appname_en = "appname_en";
		}
		// progress and web_view, both marked @InjectByName, are only used after this call.
		Injection.init(this);
		GPSLocation.initGPS();
		// A solid scheme-colored drawable clipped horizontally from the left, so the progress
		// level shows as a filled stripe.
		ClipDrawable d = new ClipDrawable(new ColorDrawable(ConfigureUtils.colorScheme_main),
				Gravity.LEFT, ClipDrawable.HORIZONTAL);
		progress.setProgressDrawable(d);
		String userAgent = web_view.getSettings().getUserAgentString();
		// Example result: "<default agent> news <versionName> (m2oapp 1.0.0)", which lets pages
		// tell they run inside this app.
		web_view.getSettings().setUserAgentString(userAgent + " " + appname_en + " "
				+ Util.getVersionName(mContext) + " (m2oapp 1.0.0)");

		// showData configures and loads the WebView; setListener then wires the fling gesture.
		showData();
		setListener();
	}

	private void setListener() {
		// Only onFling acts: any fling on webview_gesture closes the activity, whatever its
		// direction or speed.
		final GestureDetector mygesture = new GestureDetector(mContext,
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
											float distanceY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {

					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
										   float velocityY) {
						WebActivity.this.finish();
						return false;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
				});
		webview_gesture.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mygesture.onTouchEvent(event);
				// Returning true consumes every touch on this view, so the detector sees each
				// gesture from down to up.
				return true;
			}
		});
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
			// -2 is the back action: step back in page history when possible, otherwise close.
			case -2:
				if (web_view.canGoBack()) {
					web_view.goBack();
				} else {
					finish();
				}
				break;
			// Menu 0 is the close button that updateButton adds once history exists; it leaves the
			// activity regardless of history.
			case 0:
				finish();
				break;
			default:
				break;
		}
	}


	/**
	 * Called at page start, finish and error so the close button shows only while there is history
	 * to go back through.
	 */
	public void updateButton() {
		if (web_view.canGoBack()) {
			actionBar.addMenu(0, R.drawable.navbar_icon_white_cancel_selector);
		} else {
			actionBar.removeMenu(0);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location updates are registered only while the activity is in the foreground and
		// released again in onPause.
		GPSLocation.registerGPS();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GPSLocation.unregisterGPS();
	}

	private final int MENU_RIGHT = 0;
	private static final int FILECHOOSER_RESULTCODE = 1;

	private void showData() {
		web_view.getSettings().setUseWideViewPort(true);
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.getSettings().setLoadWithOverviewMode(true);
		web_view.getSettings().setBuiltInZoomControls(false);
		// Exposes MyJavaScript to page scripts as window.android; its methods answer by loading
		// javascript: URLs into this same view.
		web_view.addJavascriptInterface(new MyJavaScript(), "android");
		web_view.setDownloadListener(new MyDownLoadListener());
		web_view.getSettings().setDomStorageEnabled(true);

		final GeoClient geo = new GeoClient();
		web_view.setWebChromeClient(geo);

		web_view.setWebViewClient(new WebViewClient() {

			// Decides each navigation from the WebView's hit test: returning true means this code
			// handled the URL, false lets the WebView load it itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = true;
				WebView.HitTestResult hitTestResult = web_view.getHitTestResult();
				if (hitTestResult != null) {

					int hitType = hitTestResult.getType();
					if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
						// Links carrying "_ddtarget=push" open in a new WebActivity and leave this
						// page as it is; other links are loaded here, and the method still returns
						// true.
						if (url.contains("_ddtarget=push")) {
							Intent intent = new Intent(mActivity, WebActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
						} else {
							view.loadUrl(url);
						}
					} else if (hitType == 0) {
						// Type 0 is HitTestResult.UNKNOWN_TYPE; such navigations are left to the
						// WebView.
						flag = false;
					} else {
						// For the remaining hit types only tel: URLs are intercepted; e.g.
						// "tel:12345" shows a dialog with "12345" and dials the full URL on
						// confirm.
						if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
							final String tel = url.replace("tel:", "");
							MyDialog dialog = new MyDialog(mContext);
							dialog.show("拨打电话", tel, new String[]{"拨打", "取消"},
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent callPhoneIntent = new Intent(
													Intent.ACTION_CALL, Uri.parse(url));
											startActivity(callPhoneIntent);
										}
									}, null);
						} else {
							flag = false;
						}

					}

				} else {
					// Without a hit test result the default WebViewClient decision applies.
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded as each page starts so refresh and the user-info check use the page
				// actually shown, including after redirects.
				currentUrl = url;
				updateButton();
			}

			public void onPageFinished(WebView view, String url) {
				String title = view.getTitle();
				// The page's own title replaces the loading text in the action bar.
				setHeaderText(title);
				updateButton();
				swipe_container.stopRefresh();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				updateButton();
			}

		});
		// Subclasses GeoClient so its dialog and geolocation handling stay in place while progress
		// and file chooser hooks are added.
		web_view.setWebChromeClient(new GeoClient() {
			public void onProgressChanged(WebView view, int progressValue) {
				progress.setProgress(progressValue);
				progress.setVisibility(View.VISIBLE);

				// Hidden at 100 so the bar disappears once loading completes; every earlier update
				// shows it again.
				if (progressValue == 100) {
					progress.setVisibility(View.GONE);
				}
			}

			// Older WebView versions look these overloads up by signature; each stores the
			// callback and opens a picker with FILECHOOSER_RESULTCODE, answered in
			// onActivityResult.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);


			}

			// This overload ignores acceptType and offers any file type; the other two limit the
			// picker to images.
			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);


			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);


			}
		});
		// Loads the starting URL only after all settings and clients are in place, so the first
		// page already runs under them.
		web_view.loadUrl(mUrl);


	}

	/**
	 * Posted through handler, which belongs to the main thread, because bridge calls can arrive on
	 * another thread and the TextView may only be changed on the main one.
	 */
	public void setHeaderText(final String txt) {
		handler.post(new Runnable() {
			public void run() {
				titleView.setText(txt);
				actionBar.update();
			}
		});
	}

	/**
	 * Each method is a bridge entry; JavaScript calls arrive on a background thread, which is why
	 * the ones touching the WebView or action bar wrap their work in runOnUiThread.
	 */
	public class MyJavaScript implements InfoJSCallBack {


		@Override
		@JavascriptInterface
		public void callSystemInfo() {
			// Whether the lookup succeeds or fails, the page's getSystemInfo function is called,
			// with coordinates only on success.
			LocationUtil.getLocation(mContext, false, new CurrentLocationListener() {
				@Override
				public void onReceiveLocationSuccess(String lat, String lng) {
					super.onReceiveLocationSuccess(lat, lng);
					String info = Util.getDeviceInfo(mContext, lat, lng);
					web_view.loadUrl("javascript:getSystemInfo(" + info + ")");
				}

				@Override
				public void onReceiveLocationFail() {
					super.onReceiveLocationFail();
					String info = Util.getDeviceInfo(mContext);
					web_view.loadUrl("javascript:getSystemInfo(" + info + ")");
				}
			});

		}

		@Override
		@JavascriptInterface
		public void callUserInfo() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			// User data is handed over only when someone is logged in and the current page passes
			// ConfigureUtils.isAppPage; otherwise getUserInfo() is called with no argument.
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN) || !ConfigureUtils.isAppPage(currentUrl, null)) {

				web_view.loadUrl("javascript:getUserInfo()");
			} else {

				Map<String, String> params = new HashMap<String, String>();

				params.put("username", Variable.SETTING_USER_NAME);
				params.put("picurl", Variable.SETTING_USER_AVATAR);
				params.put("userid", Variable.SETTING_USER_ID);
				params.put("userTokenKey", Variable.SETTING_USER_TOKEN);
				params.put("telephone", Variable.SETTING_USER_MOBILE);
				params.put("m2ouid", appname_en + Variable.SETTING_USER_ID);

				// Wraps the map, e.g. {"userInfo":{"userid":"42","m2ouid":"news42",...}} for
				// package segment "news" and user id "42".
				String userinfo = "{\"userInfo\":" + JsonUtil.map2json(params) + "}";
				web_view.loadUrl("javascript:getUserInfo(" + userinfo + ")");
			}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void goOutlink(String outlink) {

			ConfigureUtils.gotoDetail(mContext, null, null, null, outlink);
		}

		@Override
		@JavascriptInterface
		public void makeTelephone(final String tel) {
			MyDialog dialog = new MyDialog(mContext);
			dialog.show("拨打电话", tel, new String[]{"拨打", "取消"}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent callPhoneIntent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + tel));
							startActivity(callPhoneIntent);
						}
					},
					null);

		}

		@Override
		@JavascriptInterface
		public void makeMail(String email) {
			Util.sendEmail(mContext, email, null, null);
		}

		@Override
		@JavascriptInterface
		public void makeMsm(String tel) {
			Util.sendMsg(mContext, tel, null);
		}

		@Override
		@JavascriptInterface
		public void goUcenter() {
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				Intent intent = new Intent();
				// The callback lives in a shared static slot and clears itself on either outcome,
				// so a later login elsewhere does not reload this page.
				Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
					@Override
					public void loginCallBack(Context c) {
						LoginActivity.clearLoginActivities();
						((BaseSimpleActivity) c).overridePendingTransition(
								com.dingdone.lib.R.anim.slide_in_left,
								com.dingdone.lib.R.anim.slide_out_right);
						// After a successful login the current page is reloaded so it can ask for
						// the new user info.
						MyJavaScript.this.onRefresh();
						clearLoginCallBack();
					}

					@Override
					public void loginGoBack(Context c) {
						((BaseSimpleActivity) c).finish();
						clearLoginCallBack();
					}
				};
				// The login screen depends on ConfigureUtils.loginUi: "shopUserList" selects
				// ELoginActivity, anything else LoginActivity.
				if (TextUtils.equals("shopUserList", ConfigureUtils.loginUi)) {
					intent.setClass(mContext, ELoginActivity.class);
				} else {
					intent.setClass(mContext, LoginActivity.class);
				}
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent();
			}
		}

		@Override
		@JavascriptInterface
		public void goLogin() {
			// Same path as goUcenter; when a token already exists nothing happens.
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				Intent intent = new Intent();
				Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
					@Override
					public void loginCallBack(Context c) {
						LoginActivity.clearLoginActivities();
						((BaseSimpleActivity) c).overridePendingTransition(
								com.dingdone.lib.R.anim.slide_in_left,
								com.dingdone.lib.R.anim.slide_out_right);
						MyJavaScript.this.onRefresh();
						clearLoginCallBack();
					}

					@Override
					public void loginGoBack(Context c) {
						((BaseSimpleActivity) c).finish();
						clearLoginCallBack();
					}
				};
				if (TextUtils.equals("shopUserList", ConfigureUtils.loginUi)) {
					intent.setClass(mContext, ELoginActivity.class);
				} else {
					intent.setClass(mContext, LoginActivity.class);
				}
				mContext.startActivity(intent);
			}
		}

		@Override
		@JavascriptInterface
		public void goHome() {
			finish();
		}

		@Override
		@JavascriptInterface
		public void goBack() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Same as the -2 menu action: history back first, closing only when none
					// remains.
					if (web_view.canGoBack()) {
						web_view.goBack();
					} else {
						finish();
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void onRefresh() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reloads the last started URL; an empty currentUrl does nothing.
					if (!TextUtils.isEmpty(currentUrl))
						web_view.loadUrl(currentUrl);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void hideTopView() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Hides the action bar once; repeated calls do nothing while it is already
					// hidden.
					if (actionBar != null && actionBar.getVisibility() == View.VISIBLE) {
						enabledActionBar(false);
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void showPhotoActionSheet() {
			// Started with startActivity rather than for a result, so onActivityResult and
			// mUploadMessage are not involved.
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);

		}

		@Override
		@JavascriptInterface
		public void showVideoActionSheet() {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);

		}

		@Override
		@JavascriptInterface
		public void sharePlatsAction(String content, String content_url, String pic) {
			// Sharing needs both text and picture; content fills both of the first two text
			// arguments.
			if (!Util.isEmpty(content) && !Util.isEmpty(pic)) {
				new AuthUtils().share(WebActivity.this, content, content, content_url, pic, "");
			}
		}

		@Override
		@JavascriptInterface
		public void checkLoginAction() {
		}

		@Override
		@JavascriptInterface
		public void callLocation() {
			// Both outcomes call the page's getLocation, failure with empty latitude and
			// longitude, so the page always gets an answer.
			GPSLocation.callLocation(new GPSLocation.DBLocationListener() {

				@Override
				public void getLocationSuccess(String lat, String lng) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("latitude", lat);
					map.put("longitude", lng);
					web_view.loadUrl("javascript:getLocation(" + JsonUtil.map2json(map) + ")");
				}

				@Override
				public void getLocationFail() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("latitude", "");
					map.put("longitude", "");
					web_view.loadUrl("javascript:getLocation(" + JsonUtil.map2json(map) + ")");
				}
			});
		}

		@Override
		public void installApp(String downloadUrl) {
			// The install is refused with a toast when no apk name can be taken from the URL;
			// otherwise the file is saved under the app's storage path.
			String apkName = HandlerWebAppUtil.getApkName(downloadUrl);
			if (TextUtils.isEmpty(apkName)) {
				showToast("安装失败");
				return;
			}
			String savePath = StorageUtils.getPath(MainApplication.getInstance());
			HandlerWebAppUtil.downloadAndInstall(mContext, downloadUrl, savePath);
		}

		@Override
		public void openApp(String packageName, String mainActivity) {
			// The package name is required; mainActivity is passed on as given, even when empty.
			if (TextUtils.isEmpty(packageName)) {
				showToast("打开失败");
				return;
			}
			HandlerWebAppUtil.openApp(mContext, packageName, mainActivity);
		}

		@Override
		public boolean getAppState(String packageName) {
			if (TextUtils.isEmpty(packageName)) {
				showToast("获取状态失败");
				return false;
			}
			return HandlerWebAppUtil.getAppState(packageName, mContext);
		}

		@Override
		@JavascriptInterface
		public void makeTel(String tel) {
			// The single number goes into a one-element list; a click index outside it is ignored.
			final String[] tels = new String[1];
			tels[0] = tel;
			MMAlert.showAlert(mContext, "选择电话", tels, null, new MMAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					if (whichButton < tels.length) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tels[whichButton]));
						startActivity(intent);
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void goToMap(String address, String lat, String lon, String title) {
			// Coordinates are passed as strings under "lat" and "lng", and the title as "name".
			Intent intent = new Intent(mContext, DiscountDetailMapActivity.class);
			intent.putExtra("name", title);
			intent.putExtra("address", address);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lon);
			startActivity(intent);
		}

		@Override
		public void hgPay(String param, String type) {
			// Only the "weixin" type is handled; e.g. param "a=1" becomes "a=1&type=weixin" before
			// the parameters are requested.
			if (TextUtils.equals("weixin", type)) {
				/* 微信支付 */
				WXPayHandlerWeb mWebWXPayHandler = new WXPayHandlerWeb(mContext);
				String parm = param + "&type=" + type;
				mWebWXPayHandler.getWXParameters(parm);
			}
			return;
		}

		@Override
		public void appALiPay(String param) {
			// The dialog stays up until the request in getAlipayOrderData returns.
			mDialog = MMAlert
					.showProgressDlg(mContext, "", "正在唤起支付...", true, true, null);
			getAlipayOrderData(param);
		}

		@Override
		public void appWXPay(String param) {
			/* 微信支付 */
			WXPayHandlerWeb mWebWXPayHandler = new WXPayHandlerWeb(mContext);
			mWebWXPayHandler.getWXParameters(param);
		}

	}

	private void getAlipayOrderData(String param) {
		// Example: param "88" gives orderDetailAlipay followed by "&order_id=88".
		String url = ConfigureUtils.orderDetailAlipay + "&order_id=" + param;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				JSONObject object;
				// A response failing Util.isValidData is dropped without a message; the dialog is
				// already dismissed.
				boolean isJsonObject = Util.isValidData(t);
				try {
					if (isJsonObject) {
						object = new JSONObject(t);
						String alipayCallback = JsonUtil.parseJsonBykey(object, "callback");
						String alipay_name = JsonUtil.parseJsonBykey(object, "title");
						String alipay_brief = JsonUtil.parseJsonBykey(object, "brief");
						String alipay_orderid = JsonUtil.parseJsonBykey(object, "order_id");
						String alipay_price = JsonUtil.parseJsonBykey(object, "price");

						// Both follow-up URLs are stored before the price check so mHandler can
						// use them when the result arrives.
						alipay_success_callback = JsonUtil.parseJsonBykey(object, "success_callback");
						alipay_failed_callback = JsonUtil.parseJsonBykey(object, "fail_callback");
						// A price of zero or less skips Alipay and opens the success page
						// directly; an empty or non-numeric price makes parseDouble throw into the
						// catch, so nothing further happens.
						if (Double.parseDouble(alipay_price) <= 0) {
							if (!Util.isEmpty(alipay_success_callback)) {
								Intent intent = new Intent(mContext, WebActivity.class);
								intent.putExtra("url", alipay_success_callback);
								startActivity(intent);
							}
						} else {
							// Payment starts only when the merchant keys and every order field are
							// non-empty; otherwise it returns without a message.
							if (Util.isEmpty(Keys.DEFAULT_PARTNER) || Util.isEmpty(Keys.DEFAULT_SELLER) || Util.isEmpty(Keys.PRIVATE) ||
									Util.isEmpty(Keys.PUBLIC) || Util.isEmpty(alipayCallback) || Util.isEmpty(alipay_name) || Util.isEmpty(alipay_brief) ||
									Util.isEmpty(alipay_orderid) || Util.isEmpty(alipay_price)) {
								return;
							}
							AlipyUtil alipay = new AlipyUtil();
							// Registers this activity so payResultListener receives the outcome.
							alipay.setmAlipayCallBack(WebActivity.this);
							alipay.startPay(WebActivity.this, alipay_name, alipay_brief, alipay_price, alipay_orderid, alipayCallback);
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// The connection-error toast is shown only when Util.isConnected reports true.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	/**
	 * --------------------------------------------------支付宝回调函数开始--------------------------------------------------------
	 **/

	@Override
	public void payResultListener(String ret) {
		Log.d("app_factory", "result = " + ret);
		String is_success = "", resultStatus = "";
		// The raw result is split on ";" into key-value pairs; its "result" field is then split on
		// "&" and the first piece containing "success" is kept.
		JSONObject object = Result.string2JSON(ret, ";");
		resultStatus = JsonUtil.parseJsonBykey(object, "resultStatus");
		String returnString[] = JsonUtil.parseJsonBykey(object, "result").split("&");
		for (String string : returnString) {
			if (string.contains("success")) {
				is_success = string;
				break;
			}
		}
		// Success needs a resultStatus containing 9000 and a success piece containing "true"; 6001
		// shows the cancel message and anything else counts as failure, e.g. status 9000 with
		// success="false" lands in the failure branch.
		if (resultStatus.contains("9000") && is_success.contains("true")) {
			// Sent through mHandler so toasts and activity starts happen on the main thread.
			mHandler.sendEmptyMessage(9000);
		} else if (resultStatus.contains("6001")) {
			mHandler.sendEmptyMessage(6001);
		} else {
			mHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Created during construction on the main thread, so it handles messages there; it opens the
	 * stored success or failure URL in a new WebActivity.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 9000) {
				showToast("支付成功");
				if (!Util.isEmpty(alipay_success_callback)) {
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("url", alipay_success_callback);
					startActivity(intent);
				}
			} else if (msg.what == 6001) {
				showToast("取消操作");
			} else {
				showToast("支付失败");
				if (!Util.isEmpty(alipay_failed_callback)) {
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("url", alipay_failed_callback);
					startActivity(intent);
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * --------------------------------------------------支付宝回调函数结束--------------------------------------------------------
	 **/


	/**
	 * 下载监听
	 */
	private class MyDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			try {
				// Downloads are not handled in the app: the URL is handed to any activity that can
				// view it, and an exception from starting it is caught and ignored.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void left2Right() {

	}

	/**
	 * Pending upload callback, set by openFileChooser and cleared once answered so it is never
	 * called twice.
	 */
	private ValueCallback<Uri> mUploadMessage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) return;
			// A cancelled pick or missing intent still answers with null so the page's file input
			// is released.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}
}
