/*
 * Hosts a configurable module page in a WebView inside a pull-to-refresh container, with an action
 * bar whose left button and menu depend on the app template and on whether the page can go back.
 * onCreateView stores the ModuleData argument, getContentView builds the views and hooks up
 * listeners, and onStart keeps scheduling loadData until dataIsInView is set. loadData either
 * renders fetched about-us HTML, fetches the page URL from the configured webview API, or uses
 * mUrl directly, and showData then loads whatever currentUrl holds. Page scripts call back through
 * the "handler" and "android" bridges for device, user, location, login, app and payment actions.
 * Payment results reach mHandler as a numeric code that picks a toast and an optional callback
 * page.
 */
package com.zenbefen.android.main.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.MainSlideActivity;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.alipay.AlipyUtil;
import com.zenbefen.android.main.alipay.Keys;
import com.zenbefen.android.main.alipay.Result;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyDialog;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.detail.WebActivity;
import com.zenbefen.android.main.detail.discount.DiscountDetailMapActivity;
import com.zenbefen.android.main.interfaces.InfoJSCallBack;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.loc.LocationUtil;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.base.ILoginCallBack;
import com.zenbefen.android.main.user.e.ELoginActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.HandlerWebAppUtil;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.MyWebView;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.webview.WebScrollerView;
import com.zenbefen.android.main.wxapi.WXPayHandlerWeb;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.lib.util.MLog;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import io.vov.utils.Log;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Implements ModuleBackEvent so the host can route back, right2Left and left2Right here, and
 * AlipyUtil.AlipayCallBack so payResultListener receives the raw result string of a payment
 * started from getAlipayOrderData.
 */
public class WebFragment extends BaseSimpleFragment implements ModuleBackEvent,
		AlipyUtil.AlipayCallBack {
	/**
	 * Request code that all three openFileChooser overloads pass to startActivityForResult;
	 * onActivityResult matches it before handing the picked Uri to mUploadMessage.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * 有关网页的控件
	 */
	@InjectByName
	private MyWebView web_view;
	@InjectByName
	private ProgressBar progress;
	/**
	 * 主容器
	 */
	private View dataView;
	/**
	 * Only the two HTTP callbacks in loadData set this to true; while it stays false, each onStart
	 * schedules another loadData.
	 */
	private boolean dataIsInView = false;
	/**
	 * Left action button icon; initActionBar and updateButton reassign it, and updateButton passes
	 * it to actionBar.setActionView, with 0 in the tab-host case that shows the weather view
	 * instead.
	 */
	private int lastLeftDrawable;
	private ModuleData moduleData;
	/**
	 * Start URL of the module, taken from the constructor, from the about-us config, or from the
	 * "url" key of the webview API reply; updateButton, loadData and the bridge checks treat an
	 * empty value as having no page URL.
	 */
	private String mUrl;
	private ProgressDialog mDialog;
	private TextView titleView;
	/**
	 * True only when initActionBar finds a "more" module in the fallback template branch; it keeps
	 * the back icon in updateButton and blocks the left-edge fling from going home.
	 */
	private boolean isMore = false;
	/**
	 * Bridge methods post UI work to this handler because JavaScript interface calls arrive on a
	 * WebView background thread, not the main thread.
	 */
	private Handler handler = new Handler();
	private View header;
	private final int MENU_INFO = 1;
	private View left;
	private WeatherView weather;
	@InjectByName
	private View webview_gesture_left;
	@InjectByName
	private View webview_gesture_right;
	/**
	 * Filled from the order reply in getAlipayOrderData and opened in WebActivity by mHandler
	 * after a success or failure result.
	 */
	private String alipay_success_callback, alipay_failed_callback;
	/**
	 * Last segment of the package name, appended to the user agent and prefixed to the m2ouid sent
	 * to pages.
	 */
	private String appname_en;
	private WebScrollerView swipe_container;
	/**
	 * Pending file-upload callback from the WebView; it is set by openFileChooser and cleared
	 * after one result is delivered.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Setting currentUrl too lets loadData skip the API lookup and go straight to showData with
	 * this URL.
	 */
	public WebFragment(String Url) {
		this.mUrl = Url;
		currentUrl = mUrl;
	}

	public WebFragment() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MLog.log("web module destory");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(mContext, "outlink");
		GPSLocation.initGPS();
		try {
			// Keeps the text after the last dot, so a package a.b.demo gives "demo"; a name with
			// no dot gives lastIndexOf -1 and the whole name is kept.
			appname_en = mContext.getPackageName().substring(
					mContext.getPackageName().lastIndexOf(".") + 1,
					mContext.getPackageName().length());
		} catch (Exception e) {
			e.printStackTrace();
			appname_en = "appname_en";
		}
	}

	@Override
	protected void initActionBar() {
		RelativeLayout rel = new RelativeLayout(mActivity);

		/**
		 * 左边的按钮
		 */
		left = new ImageView(mActivity);
		// The left image button is a 50 by 50 dip square and starts hidden.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				Util.toDip(50), Util.toDip(50));
		left.setLayoutParams(lp);
		left.setVisibility(View.GONE);
		rel.addView(left);

		// The template name picks the left button and menu: drawer gets an info or settings menu,
		// magazine and wifisz get a back icon, and other templates branch on more, app and weather
		// settings.
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO,
						R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(MENU_INFO,
						R.drawable.navbar_icon_settingselector);
			}
			if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				lastLeftDrawable = R.drawable.navbar_icon_modules_selector;
				actionBar.setActionView(lastLeftDrawable);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name)) {
			lastLeftDrawable = R.drawable.back_selector;
			actionBar.setActionView(lastLeftDrawable);
		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else {
			// isMore is only computed here, so under the drawer, magazine and wifisz templates it
			// stays false.
			isMore = ConfigureUtils.isMoreModule(moduleData.getModule_id());
			if (isMore) {
				lastLeftDrawable = R.drawable.back_selector;
			} else {
				if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					actionBar.setActionView(R.drawable.back_selector);
				} else {
					// When weather is enabled, the left container grows to 82 dip wide and holds a
					// WeatherView initialised from fdb.
					if (ConfigureUtils.showWeather) {
						rel.setLayoutParams(new RelativeLayout.LayoutParams(
								Util.toDip(82),
								RelativeLayout.LayoutParams.MATCH_PARENT));
						weather = new WeatherView(mActivity, null);
						rel.addView(weather);
						weather.init(fdb);
					}
					actionBar.setActionView(rel);
				}
				if (ConfigureUtils.isHasUserCenter()) {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_info_selector);
				} else if (!getString(R.string.eapp_name).equals(
						ConfigureUtils.app_name)) {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_settingselector);
				}
			}
		}
		titleView = actionBar.setTitle("");
		// The title is filled after a 50 ms delay with whichever of the nav bar title and the
		// module name ConvertUtils.outFirstNotEmpty returns.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				titleView.setText(ConvertUtils.outFirstNotEmpty(moduleData
						.getNavBarTitle(), moduleData.getName()));
			}
		}, 50);

		// A module-specific nav bar colour overrides the global one only when it is non-empty.
		if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData
					.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		// initActionBar reads moduleData throughout, so it relies on onCreateView having stored
		// the argument first.
		updateButton();
	}

	@Override
	public void right2Left() {
		Log.d("Base", "right2Left WebFragment");
	}

	@Override
	public void left2Right() {
		android.util.Log.d("Base", "left2Right WebFragment");
	}

	@Override
	public void back() {
		if (!"drawer".equals(ConfigureUtils.temp_name)) {
			if ("magazine".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				}
			}
		}

	}

	/**
	 * 得到页面的内容view
	 */
	@Override
	protected View getContentView(LayoutInflater inflater) {
		MLog.log("web module getView:%0", moduleData.getModule_id());
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(
				R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		mRequestLayout = (LinearLayout) mContentView
				.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView
				.findViewById(R.id.loading_failure_layout);
		// The web view layout is inflated separately and injected so the @InjectByName fields are
		// bound before the WebView settings below are used.
		dataView = inflater.inflate(R.layout.module_webview, null);
		Injection.init(this, dataView);

		String userAgent = web_view.getSettings().getUserAgentString();
		// The user agent becomes the default string followed by a space, appname_en, the version
		// name and the fixed app token, e.g. "<default> demo 2.1 (m2oapp 1.0.0)".
		web_view.getSettings().setUserAgentString(
				new StringBuilder(String.valueOf(userAgent)).append(" ").append(appname_en)
						.append(" ").append(Util.getVersionName(mContext))
						.append(" (m2oapp 1.0.0)").toString());

		// A left-anchored horizontal ClipDrawable fills from the left in proportion to its level,
		// so the progress bar draws as a main-colour strip.
		ClipDrawable d = new ClipDrawable(new ColorDrawable(
				ConfigureUtils.colorScheme_main), Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		progress.setProgressDrawable(d);
		swipe_container = new WebScrollerView(mContext);
		swipe_container.dataView.addView(dataView);
		// Pulling to refresh reloads the WebView's current URL; load-more has no action.
		swipe_container.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				web_view.loadUrl(web_view.getUrl());
			}

			@Override
			public void onLoadMore() {
			}
		});
		// Adding at index 0 draws the scroller first, so the request and failure layouts sit on
		// top of it.
		mContentView.addView(swipe_container, 0);

		setListener();
		return mContentView;
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// left action button
		case -2:
			// The left button first steps back through page history; only at the first page does
			// it leave: without a weather view it returns home (on a tab host only for more or app
			// modules), and with one it opens WeatherActivity once the weather data is loaded.
			if (web_view.canGoBack()) {
				web_view.goBack();
			} else {
				if (weather == null) {
					if (ConfigureUtils.getMainActivity().equals(
							MainTabActivity.class)) {
						if (isMore || ConfigureUtils.isMoreModule(moduleData.getModule_id())
								|| ConfigureUtils.isAppModule(moduleData
										.getModule_id())) {
							((HomeEvent) getActivity()).toHome();
						}
					} else {
						((HomeEvent) getActivity()).toHome();
					}
				} else {
					if (ConfigureUtils.showWeather&&ConfigureUtils.isHasWeather()) {
						if (weather.isLoaded()) {
							getActivity().startActivity(
									new Intent(getActivity(),
											WeatherActivity.class));
						}
					}
				}
			}
			break;
		// Menu id 1 is MENU_INFO, which is delegated to the host activity's rightClick.
		case 1:
			((HomeEvent) getActivity()).rightClick();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The "module" argument must be present, since every later lifecycle step reads
		// moduleData.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		MLog.log("web module start:%0", moduleData.getModule_id());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		MLog.log("web module onStart:%0", moduleData.getModule_id());

		if (!dataIsInView) {
			// loadData runs 500 ms after start and repeats on each later start until dataIsInView
			// is true.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			}, 500);
		}
		updateButton();
	}

	/***
	 * 加载网页数据
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadData() {
		// Each load shows the request layout and hides the failure layout; the callbacks below
		// swap them once a result arrives.
		mRequestLayout.setVisibility(View.VISIBLE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		// About-us modules fetch HTML from the configured URL and render it inline instead of
		// navigating the WebView to a page.
		if (ConfigureUtils.isAboutUs(moduleData.getModule_type())) {
			mUrl = ConfigureUtils.getAboutUsUrl();
			fh.get(mUrl, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String strMsg) {
					try {
						// The reply is prefixed with a style block (10px side padding, 16px base
						// font, larger middle and big classes) and unescaped, e.g. &lt;p&gt;a\/b
						// becomes <p>a/b.
						String content = "<style>*{background: none;} body, body.small{margin:0;padding-top:0; padding-left:10px; padding-right:10px; font-size:16px; line-height:1.5;word-wrap:break-word;word-break:break-all;}" +
							"body.middle{font-size:26px;}" +
							"body.big{font-size:38px;}" +
							"p{text-indent:2em;}" +
							"</style>" +
							t.replace("&lt;", "<").replace("&gt;", ">")
							.replace("\\", "");
						web_view.loadDataWithBaseURL(null, content, "text/html",
								"utf-8", null);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						dataIsInView = true;
						// The failure layout is shown only when the about-us URL is empty; an
						// exception while rendering still hides both layouts.
						if (TextUtils.isEmpty(mUrl)) {
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						} else {
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					// The callback can arrive after the fragment's activity is gone, so views are
					// not touched then.
					if(getActivity()==null || getActivity().isFinishing()) return;
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			});
		} else {
			// The bridges and settings are applied before any URL is loaded so that the first page
			// already has scripts, DOM storage, wide viewport and geolocation enabled.
			web_view.addJavascriptInterface(new Handler2(), "handler");
			web_view.getSettings().setUseWideViewPort(true);
			web_view.getSettings().setJavaScriptEnabled(true);
			web_view.getSettings().setLoadWithOverviewMode(true);
			web_view.getSettings().setBuiltInZoomControls(false);
			web_view.getSettings().setDomStorageEnabled(true);
			web_view.addJavascriptInterface(new MyJavaScript(), "android");
			web_view.setDownloadListener(new MyDownLoadListener());
			web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			web_view.getSettings().setGeolocationEnabled(true);
			GeoClient geo = new GeoClient();
			web_view.setWebChromeClient(geo);
			// With no URL, the module's page address comes from the configured webview API with
			// the module id appended, e.g. id 12 adds "&m_id=12".
			if (TextUtils.isEmpty(mUrl)) {
				StringBuilder url = new StringBuilder();
				url.append(
						ConfigureUtils.getApi("webview",
								"webview_url", "")).append("&m_id=")
						.append(moduleData.getModule_id());
				fh.get(url.toString(), new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t, String strMsg) {
						if(getActivity()==null || getActivity().isFinishing()){
							return;
						}
						try {
							JSONObject object = new JSONObject(t);
							// Both mUrl and currentUrl take the reply's "url" value, and showData
							// loads it after 100 ms; a JSON error leaves mUrl empty, so the
							// finally block shows the failure layout.
							mUrl = JsonUtil.parseJsonBykey(object, "url");
							currentUrl = mUrl;
							showData();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							dataIsInView = true;
							if (TextUtils.isEmpty(mUrl)) {
								mRequestLayout.setVisibility(View.GONE);
								mLoadingFailureLayout
										.setVisibility(View.VISIBLE);
							} else {
								mRequestLayout.setVisibility(View.GONE);
								mLoadingFailureLayout.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						if(getActivity()==null || getActivity().isFinishing()){
							return;
						}
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
					}
				});
			} else {
				// A preset URL needs no request, so both status layouts are hidden before loading.
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				showData();
			}
		}

	}

	private void setListener() {
		// A fling on the left edge strip returns home only when the main activity is
		// MainSlideActivity and the module is not a "more" module.
		final GestureDetector mygesture = new GestureDetector(mContext,
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {

					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (ConfigureUtils.getMainActivity().equals(
								MainSlideActivity.class)) {
							if (isMore == false) {
								((HomeEvent) getActivity()).toHome();
							}
						}
						return false;
					}
				});
		webview_gesture_left.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the strip so it does not reach the
				// WebView underneath.
				mygesture.onTouchEvent(event);
				return true;
			}
		});

		webview_gesture_right.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A fling on the right edge strip calls the host's rightClick.
				GestureDetector mygesture = new GestureDetector(mContext,
						new GestureDetector.OnGestureListener() {

							@Override
							public boolean onDown(MotionEvent e) {
								return false;
							}

							@Override
							public void onShowPress(MotionEvent e) {

							}

							@Override
							public boolean onSingleTapUp(MotionEvent e) {
								return false;
							}

							@Override
							public boolean onScroll(MotionEvent e1,
									MotionEvent e2, float distanceX,
									float distanceY) {
								return false;
							}

							@Override
							public void onLongPress(MotionEvent e) {

							}

							@Override
							public boolean onFling(MotionEvent e1,
									MotionEvent e2, float velocityX,
									float velocityY) {
								((HomeEvent) getActivity()).rightClick();
								return false;
							}
						});
				mygesture.onTouchEvent(event);
				return true;
			}
		});

		// Tapping the failure layout retries the whole loadData path.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				// The choice uses the hit test of the last touch: anchor links containing
				// "_ddtarget=push" open in a new WebActivity and others load here, unknown hits
				// and unlisted types are left to the WebView, and tel: links ask for confirmation;
				// a true return means the URL was handled here.
				WebView.HitTestResult hit = web_view.getHitTestResult();
				if (hit != null) {
					int hitType = hit.getType();
					if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
						if (url.contains("_ddtarget=push")) {
							Intent intent = new Intent(mActivity,
									WebActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
						} else {
							view.loadUrl(url);
						}
					} else if (hitType == WebView.HitTestResult.UNKNOWN_TYPE) {
						return false;
					} else if (!TextUtils.isEmpty(url)
							&& url.startsWith("tel:")) {
						// Only the number is shown, e.g. "tel:123" displays "123", while the dial
						// intent uses the full URL.
						final String tel = url.replace("tel:", "");
						MyDialog dialog = new MyDialog(mContext);
						dialog.show("拨打电话", tel, new String[] { "拨打", "取消" },
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent dialIntent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse(url));
										startActivity(dialIntent);
									}
								}, null);
					} else {
						return false;
					}
				} else {
					// Without any hit test result, the default WebViewClient decision applies.
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Tracking the started URL lets onRefresh, showData and the isAppPage checks in
				// the bridges use the page actually shown.
				currentUrl = url;
				updateButton();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				updateButton();
				MLog.log("url:%0", url);
				// Asks the loaded page to pass its body HTML to Handler2.show, which picks the
				// layer type.
				view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
				String title = web_view.getTitle();
				if (!TextUtils.isEmpty(title)) {
					setHeaderText(title);
				}
				// Ends any pull-to-refresh animation once the page finishes.
				swipe_container.stopRefresh();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				updateButton();
			}
		});
	}

	// 网页html5 视频加速用
	class Handler2 {
		@SuppressLint("NewApi")
		public void show(final String data) {
			handler.post(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					try {
						boolean isHashVideo = false;
						// Any embed, object or video tag in the body selects a hardware layer,
						// otherwise a software layer is used.
						if (Jsoup.parse(data).select("embed").size() > 0
								|| Jsoup.parse(data).select("object").size() > 0
								|| Jsoup.parse(data).select("video").size() > 0) {
							isHashVideo = true;
						}
						// setLayerType exists only from API level 11, hence the version check.
						if (Build.VERSION.SDK_INT > 10) {
							if (isHashVideo) {
								web_view.setLayerType(View.LAYER_TYPE_HARDWARE,
										null);
							} else {
								web_view.setLayerType(View.LAYER_TYPE_SOFTWARE,
										null);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	/**
	 * Downloads are handed to whatever app handles ACTION_VIEW for the URL; exceptions while
	 * starting it are swallowed.
	 */
	private class MyDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				getActivity().startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Exposed to scripts as window.android; each method is called from page script and reports
	 * back by loading a javascript: URL into the same WebView.
	 */
	public class MyJavaScript implements InfoJSCallBack {

		@JavascriptInterface
		@Override
		public void callSystemInfo() {
			// On a location fix the device info includes the coordinates, otherwise it is built
			// without them; either way it is passed to the page's getSystemInfo function.
			LocationUtil.getLocation(mContext, false,
					new CurrentLocationListener() {
						@Override
						public void onReceiveLocationSuccess(String latitude,
								String longitude) {
							super.onReceiveLocationSuccess(latitude, longitude);
							String info = Util.getDeviceInfo(mContext,
									latitude, longitude);
							web_view.loadUrl("javascript:getSystemInfo("
									+ info + ")");
						}

						@Override
						public void onReceiveLocationFail() {
							super.onReceiveLocationFail();
							String info = Util.getDeviceInfo(mContext);
							web_view.loadUrl("javascript:getSystemInfo("
									+ info + ")");
						}

					});
		}

		@JavascriptInterface
		@Override
		public void callUserInfo() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Real user data is sent only when a token exists and ConfigureUtils.isAppPage
					// accepts currentUrl against mUrl; otherwise getUserInfo is called with no
					// argument.
					if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN) || !ConfigureUtils.isAppPage(currentUrl, mUrl)) {
						web_view.loadUrl("javascript:getUserInfo()");
					} else {
						Map<String, String> map = new HashMap<String, String>();
						map.put("username", Variable.SETTING_USER_NAME);
						map.put("picurl", Variable.SETTING_USER_AVATAR);
						map.put("userid", Variable.SETTING_USER_ID);
						map.put("userTokenKey", Variable.SETTING_USER_TOKEN);
						map.put("telephone", Variable.SETTING_USER_MOBILE);
						// m2ouid joins appname_en and the user id, e.g. "demo" and "42" give
						// "demo42".
						map.put("m2ouid", new StringBuilder(String.valueOf(appname_en))
								.append(Variable.SETTING_USER_ID).toString());
						// The page receives an object of the form {"userInfo":{...}} built from
						// the map.
						String userinfo = "{" + "\"userInfo\":" + JsonUtil.map2json(map)
								+ "}";
						web_view.loadUrl("javascript:getUserInfo(" + userinfo + ")");
					}
				}
			});
		}

		@JavascriptInterface
		@Override
		public void goOutlink(String outlink) {
			ConfigureUtils.gotoDetail(mContext, null, null, null, outlink);
		}

		@JavascriptInterface
		@Override
		public void makeTelephone(final String tel) {
			MyDialog dialog = new MyDialog(mContext);
			dialog.show("拨打电话", tel, new String[] { "拨打", "取消" },
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent dialIntent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + tel));
							startActivity(dialIntent);
						}
					}, null);
		}

		@JavascriptInterface
		@Override
		public void makeMail(String email) {
			Util.sendEmail(mContext, email, null, null);
		}

		@JavascriptInterface
		@Override
		public void makeMsm(String tel) {
			Util.sendMsg(mContext, tel, null);
		}

		@JavascriptInterface
		@Override
		public void goUcenter() {
			// Only acts when the user has no token; the global login callback is set before the
			// login screen starts so that a successful login can reload the page through
			// onRefresh.
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				Intent it = new Intent();
				Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
					@Override
					public void loginCallBack(Context c) {
						LoginActivity.clearLoginActivities();
						((BaseActivity) c).overridePendingTransition(
								com.dingdone.lib.R.anim.slide_in_left,
								com.dingdone.lib.R.anim.slide_out_right);
						MyJavaScript.this.onRefresh();
						clearLoginCallBack();
					}

					@Override
					public void loginGoBack(Context c) {
						((BaseActivity) c).goBack();
						ILoginCallBack.clearLoginCallBack();
					}
				};
				// The "shopUserList" login UI setting selects ELoginActivity, any other value
				// LoginActivity.
				if (TextUtils.equals("shopUserList", ConfigureUtils.loginUi)) {
					it.setClass(mContext, ELoginActivity.class);
				} else {
					it.setClass(mContext, LoginActivity.class);
				}
				mContext.startActivity(it);
			}
		}

		@JavascriptInterface
		@Override
		public void goLogin() {
			// Same flow as goUcenter: login only when there is no token, with a reload of the page
			// after success.
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				Intent it = new Intent();
				Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
					@Override
					public void loginCallBack(Context c) {
						LoginActivity.clearLoginActivities();
						((BaseActivity) c).overridePendingTransition(
								com.dingdone.lib.R.anim.slide_in_left,
								com.dingdone.lib.R.anim.slide_out_right);
						MyJavaScript.this.onRefresh();
						clearLoginCallBack();
					}

					@Override
					public void loginGoBack(Context c) {
						((BaseActivity) c).goBack();
						ILoginCallBack.clearLoginCallBack();
					}
				};
				if (TextUtils.equals("shopUserList", ConfigureUtils.loginUi)) {
					it.setClass(mContext, ELoginActivity.class);
				} else {
					it.setClass(mContext, LoginActivity.class);
				}

				mContext.startActivity(it);
			}
		}

		@JavascriptInterface
		@Override
		public void goHome() {
			try {
				((HomeEvent) getActivity()).toHome();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		@Override
		public void goBack() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Posted to the main thread, and a no-op when there is no page history.
					if (web_view.canGoBack()) {
						web_view.goBack();
					}
				}
			});
		}

		@JavascriptInterface
		@Override
		public void onRefresh() {
			// Reloads currentUrl after the 100 ms delay in showData.
			showData();
		}

		@JavascriptInterface
		@Override
		public void hideTopView() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (header != null && header.getVisibility() == View.VISIBLE) {
						header.setVisibility(View.GONE);
						header.setVisibility(View.GONE);
					}
				}
			});
		}

		@JavascriptInterface
		@Override
		public void showPhotoActionSheet() {
			// Opens an image picker with ACTION_GET_CONTENT through a plain startActivity, so no
			// result is routed back to the page.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}

		@JavascriptInterface
		@Override
		public void showVideoActionSheet() {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}

		@JavascriptInterface
		@Override
		public void sharePlatsAction(String content, String content_url,
				String pic) {
			// Sharing happens only when both content and pic are non-empty; content is passed for
			// two of the share parameters.
			if (!Util.isEmpty(content) && !Util.isEmpty(pic)) {
				new AuthUtils().share(getActivity(), content, content,
						content_url, pic, "");
			}
		}

		@JavascriptInterface
		@Override
		public void checkLoginAction() {
		}

		@JavascriptInterface
		@Override
		public void callLocation() {
			// The page's getLocation function receives {"latitude":..,"longitude":..}, with empty
			// strings for both on failure.
			GPSLocation.callLocation(new GPSLocation.DBLocationListener() {
				@Override
				public void getLocationSuccess(String lat, String lng) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("latitude", lat);
					map.put("longitude", lng);
					web_view.loadUrl("javascript:getLocation("
							+ JsonUtil.map2json(map) + ")");
				}

				@Override
				public void getLocationFail() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("latitude", "");
					map.put("longitude", "");
					web_view.loadUrl("javascript:getLocation("
							+ JsonUtil.map2json(map) + ")");
				}

			});
		}

		private boolean isOPen() {
			LocationManager locationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			// 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
			boolean gps = locationManager
					.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
			// 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
			boolean network = locationManager
					.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
			// Counts location as available when either the GPS or the network provider is enabled.
			if (gps || network) {
				return true;
			}

			return false;
		}

		private void openGPS() {
			Intent GPSIntent = new Intent();
			GPSIntent.setClassName("com.android.settings",
					"com.android.settings.widget.SettingsAppWidgetProvider");
			GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
			GPSIntent.setData(Uri.parse("custom:3"));
			try {
				PendingIntent.getBroadcast(mContext, 0, GPSIntent, 0).send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
		@JavascriptInterface
		@Override
		public void installApp(String url) {
			String packageName = HandlerWebAppUtil.getApkName(url);
			// Installation is refused with a toast when no apk name can be read from the URL or
			// the current page fails the isAppPage check.
			if (TextUtils.isEmpty(packageName) || !ConfigureUtils.isAppPage(currentUrl, mUrl)) {
				showToast("安装失败");
				return;
			}
			// The apk is downloaded to the image loader's storage path and installed by
			// HandlerWebAppUtil.
			HandlerWebAppUtil.downloadAndInstall(mContext, url,
					StorageUtils.getPath(MainApplication.getInstance()));
		}

		@JavascriptInterface
		@Override
		public void openApp(String packageName, String mainActivity) {
			if (TextUtils.isEmpty(packageName)) {
				showToast("打开失败");
				return;
			}
			HandlerWebAppUtil.openApp(mContext, packageName, mainActivity);
		}

		@JavascriptInterface
		@Override
		public boolean getAppState(String packageName) {
			boolean state = false;
			// An empty package name shows a toast and reports false without querying.
			if (TextUtils.isEmpty(packageName)) {
				showToast("获取状态失败");
				return state;
			}
			return HandlerWebAppUtil.getAppState(packageName, mContext);
		}

		@JavascriptInterface
		@Override
		public void makeTel(String tel) {
			// A single-entry list is shown, and whichButton is checked against its length so any
			// other index dials nothing.
			final String[] tels = { tel };
			MMAlert.showAlert(mContext, "选择电话", tels, null,
					new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							if (whichButton < tels.length) {
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + tels[whichButton]));
								startActivity(intent);
							}
						}
					});
		}

		@JavascriptInterface
		@Override
		public void goToMap(final String address, final String lat,
				final String lng, final String name) {
			Intent intent = new Intent(mContext, DiscountDetailMapActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("address",address);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			startActivity(intent);
		}


		@Override
		public void hgPay(String param, String type) {
			// Only the "weixin" type is handled; "&type=weixin" is appended to the parameters
			// before WXPayHandlerWeb requests them.
			if (TextUtils.equals("weixin", type)) {
				WXPayHandlerWeb wxHandler = new WXPayHandlerWeb(mContext);
				wxHandler.getWXParameters(new StringBuilder(String.valueOf(param)).
						append("&type=").append(type).toString());
			}

		}

		@Override
		public void appALiPay(String order_id) {
			// The progress dialog is kept in mDialog so that either callback of getAlipayOrderData
			// can dismiss it.
			mDialog = MMAlert.showProgressDlg(mContext, "", "正在唤起支付...", true,
					true, null);
			getAlipayOrderData(order_id);
		}

		@Override
		public void appWXPay(String param) {
			WXPayHandlerWeb wxHandler = new WXPayHandlerWeb(mContext);
			wxHandler.getWXParameters(param);

		}

	}

	/**
	 * URL of the page most recently started; showData loads it, and the bridge checks compare it
	 * with mUrl.
	 */
	private String currentUrl;

	private class GeoClient extends WebChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// Grants the page's geolocation request for this origin without remembering the
			// choice.
			callback.invoke(origin, true, false);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// The dialog cannot be dismissed without its button, so the JsResult is always
			// confirmed before the script continues; returning true tells the WebView the alert
			// was shown here.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity())
					.setTitle("提示：")
					.setMessage(message)
					.setPositiveButton("知道了",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							});
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// Confirm maps the positive button to result.confirm and the negative one to
			// result.cancel.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity())
					.setTitle("提示：")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							});
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			result.confirm();
			return super.onJsPrompt(view, url, message, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			System.out.println(newProgress);
			// The bar is shown on each progress update and hidden only at 100.
			progress.setProgress(newProgress);

			progress.setVisibility(View.VISIBLE);
			if (newProgress == 100) {
				progress.setVisibility(View.GONE);
			}
		}

		// Hidden WebChromeClient callbacks for file upload
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// Each overload stores the upload callback and opens a chooser under
			// FILECHOOSER_RESULTCODE; this one and the three-argument one accept images, the
			// two-argument one any type.
			mUploadMessage = uploadMsg;
			Intent i = new Intent(android.content.Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Browser"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;

			// A cancelled pick or a missing intent delivers null, so the page's upload completes
			// either way.
			Uri result = (data == null || resultCode != getActivity().RESULT_OK) ? null
					: data.getData();

			mUploadMessage.onReceiveValue(result);

			// Clearing the callback makes sure each chooser result is delivered at most once.
			mUploadMessage = null;
		}
	}

	private void showData() {
		// Loads currentUrl 100 ms later; an empty currentUrl loads nothing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(currentUrl)) {
					web_view.loadUrl(currentUrl);
				}
			}
		}, 100);

	}

	public void setHeaderText(final String txt) {
		// Posted to the main handler so it can be called from the WebViewClient callbacks.
		handler.post(new Runnable() {
			@Override
			public void run() {
				titleView.setText(txt);
				actionBar.update();
			}
		});
	}

	public void updateButton() {
		// With page history the left button becomes back, the info menu is removed and the weather
		// hidden; with none, a tab host shows back for more modules or no icon plus weather, and
		// any other host shows the modules icon with an info or settings menu.
		if (!TextUtils.isEmpty(mUrl)) {
			if (web_view.canGoBack()) {
				lastLeftDrawable = R.drawable.back_selector;
				actionBar.removeMenu(MENU_INFO);
				if (weather != null)
					weather.setVisibility(View.GONE);
			} else {
				if (ConfigureUtils.getMainActivity().equals(
						MainTabActivity.class)) {
					if (isMore) {
						lastLeftDrawable = R.drawable.back_selector;
					} else {
						left.setVisibility(View.GONE);
						lastLeftDrawable = 0;
						if (weather != null)
							weather.setVisibility(View.VISIBLE);
					}
				} else {
					lastLeftDrawable = R.drawable.navbar_icon_modules_selector;
					if (ConfigureUtils.isHasUserCenter()) {
						actionBar.addMenu(MENU_INFO,
								R.drawable.navbar_icon_info_selector);
					} else {
						actionBar.addMenu(MENU_INFO,
								R.drawable.navbar_icon_settingselector);
					}
				}
			}
		} else {
			// The no-URL branch applies the same no-history rules.
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if (isMore) {
					lastLeftDrawable = R.drawable.back_selector;
				} else {
					lastLeftDrawable = 0;
					left.setVisibility(View.GONE);
					if (weather != null)
						weather.setVisibility(View.VISIBLE);
				}
			} else {
				lastLeftDrawable = R.drawable.navbar_icon_modules_selector;
				if (ConfigureUtils.isHasUserCenter()) {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_info_selector);
				} else {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_settingselector);
				}
			}
		}
		actionBar.setActionView(lastLeftDrawable);
		// App modules always end with the back icon, overriding the choice above.
		if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
			actionBar.setActionView(R.drawable.back_selector);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// GPS listening is registered on resume and unregistered on pause, so it runs only while
		// the fragment is visible.
		GPSLocation.registerGPS();

	}

	@Override
	public void onPause() {
		super.onPause();
		GPSLocation.unregisterGPS();

	}

	private void getAlipayOrderData(String id) {
		// The order detail URL is the configured base with "&order_id=" and the id appended, e.g.
		// id 7 adds "&order_id=7".
		StringBuilder url = new StringBuilder(String.valueOf(ConfigureUtils.orderDetailAlipay));
		url.append("&order_id=").append(id);
		android.util.Log.d("xz", "url = " + url.toString());
		fh.get(url.toString(), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String strMsg) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				boolean validData = Util.isValidData(t);
				try {
					if (validData == true) {
						JSONObject obj = new JSONObject(t);
						String callback = JsonUtil.parseJsonBykey(obj,
								"callback");
						String title = JsonUtil.parseJsonBykey(obj, "title");
						String brief = JsonUtil.parseJsonBykey(obj, "brief");
						String order_id = JsonUtil
								.parseJsonBykey(obj, "order_id");
						String price = JsonUtil.parseJsonBykey(obj, "price");
						alipay_success_callback = JsonUtil.parseJsonBykey(obj,
								"success_callback");
						alipay_failed_callback = JsonUtil.parseJsonBykey(obj,
								"fail_callback");
						// A price of zero or less, e.g. "0.00", skips payment and only opens the
						// success callback page if there is one; a non-numeric price throws and
						// the catch block ends the flow.
						double total_price = Double.parseDouble(price);
						if (total_price <= 0) {
							if (!Util.isEmpty(alipay_success_callback)) {
								Intent intent = new Intent(mContext,
										WebActivity.class);
								intent.putExtra("url", alipay_success_callback);
								mContext.startActivity(intent);
							}
							return;
						}
						// Payment starts only when every key and order field is non-empty;
						// otherwise the method returns with no message.
						if (Util.isEmpty(Keys.DEFAULT_PARTNER)
								|| Util.isEmpty(Keys.DEFAULT_SELLER)
								|| Util.isEmpty(Keys.PRIVATE)
								|| Util.isEmpty(Keys.PUBLIC)
								|| Util.isEmpty(callback)
								|| Util.isEmpty(title)
								|| Util.isEmpty(brief)
								|| Util.isEmpty(order_id)
								|| Util.isEmpty(price)) {
							return;
						}
						AlipyUtil alipay = new AlipyUtil();
						// Registering this fragment as the callback routes the payment outcome to
						// payResultListener.
						alipay.setmAlipayCallBack(WebFragment.this);
						alipay.startPay(getActivity(), title, brief,
								price, order_id, callback);
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg, String errorNo) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// The connection-error toast is shown only when Util.isConnected returns true.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}

	@Override
	public void payResultListener(String result) {
		android.util.Log.d("xz", "result = " + result);
		String status = "";
		String paySuccess = "";
		// The result string is split into keys on ";", then its "result" field is split on "&" and
		// the first part containing "success" is kept.
		JSONObject obj = Result.string2JSON(result, ";");

		status = JsonUtil.parseJsonBykey(obj, "resultStatus");

		String res_obj = JsonUtil.parseJsonBykey(obj, "result");
		String[] res = res_obj.split("&");
		for (int i = 0; i < res.length; i++) {
			if (res[i].contains("success")) {
				paySuccess = res[i];
				break;
			}
		}

		// A status containing 9000 together with a success part containing "true" sends 9000, e.g.
		// status "9000" with part success="true"; a status containing 6001 sends 6001; anything
		// else sends 1000.
		if (status.contains("9000") && paySuccess.contains("true")) {
			mHandler.sendEmptyMessage(9000);
		} else if (status.contains("6001")) {
			mHandler.sendEmptyMessage(6001);
		} else {
			mHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Turns the payment code into a toast: 9000 also opens the success callback page, 6001 only
	 * reports cancellation, and every other code reports failure and opens the failure callback
	 * page when one is set.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9000:
				showToast("支付成功");
				if (!Util.isEmpty(alipay_success_callback)) {
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("url", alipay_success_callback);
					mContext.startActivity(intent);
				}
				break;
			case 6001:
				showToast("取消操作");
				break;
			default:
				showToast("支付失败");
				if (!Util.isEmpty(alipay_failed_callback)) {
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("url", alipay_failed_callback);
					mContext.startActivity(intent);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

}
