package com.zenbefen.android.main.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.detail.WebActivity;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.home.WebFragment;
import com.zenbefen.android.main.user.LoginJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Web pages: the 网页 module shows the stand-in's page; its map link shows the place and a route, its pay link pays nothing. */
@RunWith(RobolectricTestRunner.class)
public class WebJobTest {

	private static WebView web(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = web(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}

	@Test
	public void pageMapAndPay() throws Exception {
		final Activity main = AppRunner.startApp();
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "网页"));
		AppRunner.waitFor(() -> web(main.getWindow().getDecorView()) != null, 5000);
		WebView w = web(main.getWindow().getDecorView());
		AppRunner.waitFor(() -> shadowOf(w).getLastLoadedUrl() != null, 5000);
		assertEquals("http://127.0.0.1:8088/pages/about.html", shadowOf(w).getLastLoadedUrl());
		// the page the web view was handed, as the stand-in serves it (no web engine runs here)
		try (java.io.InputStream in = new java.net.URL(shadowOf(w).getLastLoadedUrl()).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<title>关于我们</title>"));
		}
		// the page's map link, called as its script would through the "android" interface
		WebFragment.MyJavaScript js = (WebFragment.MyJavaScript) shadowOf(w).getJavascriptInterface("android");
		js.goToMap("解放路8号", "30.27", "120.16", "市民中心");
		Activity map = AppRunner.awaitNext(5000);
		assertTrue(AppRunner.texts(map.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("市民中心", "解放路8号")));
		map.findViewById(R.id.walk_btn).performClick();
		Activity select = AppRunner.next();
		select.findViewById(R.id.my_location).performClick();
		select.findViewById(R.id.selector_select_location_btn).performClick();
		Intent pick = shadowOf(select).peekNextStartedActivityForResult().intent;
		Activity chooser = AppRunner.next();
		AppRunner.waitFor(() -> chooser.findViewById(R.id.near_map_center_confirm_btn).performClick() && chooser.isFinishing(), 5000);
		shadowOf(select).receiveResult(pick, 222, shadowOf(chooser).getResultIntent());
		ListView routes = select.findViewById(R.id.list_view);
		AppRunner.waitFor(() -> routes.getAdapter().getCount() > 0, 5000);
		assertEquals(shadowOf(chooser).getResultIntent().getStringExtra("address"), ((android.widget.TextView) select.findViewById(R.id.my_location)).getText().toString());
		assertTrue(AppRunner.allTexts(routes).get(1).endsWith("公里"));
		shadowOf(routes).performItemClick(0);
		Activity route = AppRunner.awaitNext(5000);
		assertTrue(AppRunner.allTexts(route.getWindow().getDecorView()).contains("从起点步行136.6公里到达终点"));
		// the page's WeChat pay link: the order's pay parameters go to WeChat, which is not there; nothing is paid
		js.appWXPay("order_id=7");
		SharedPreferenceService prefs = SharedPreferenceService.getInstance(main);
		AppRunner.waitFor(() -> !prefs.get("errorUrl", "").isEmpty(), 5000);
		assertEquals("http://127.0.0.1:8088/pages/about.html?paid=0", prefs.get("errorUrl", ""));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertNull(AppRunner.next());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installLinkWithoutExtension() throws Exception {
		final Activity main = AppRunner.startApp();
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "网页"));
		AppRunner.waitFor(() -> web(main.getWindow().getDecorView()) != null, 5000);
		WebView w = web(main.getWindow().getDecorView());
		AppRunner.waitFor(() -> shadowOf(w).getLastLoadedUrl() != null, 5000); // the page is shown
		WebFragment.MyJavaScript js = (WebFragment.MyJavaScript) shadowOf(w).getJavascriptInterface("android");
		// the page's install link names the app's file without an extension
		js.installApp("http://127.0.0.1:8088/pic/cityapp");
		AppRunner.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void theSignedInUserAndInstallsOnlyForTheAppsOwnPages() throws Exception {
		final Activity main = AppRunner.startApp();
		LoginJobTest.openUserMenu(main);
		LoginJobTest.click(main.findViewById(R.id.user_center_head_img));
		AppRunner.signInAsDemo(AppRunner.awaitNext(5000));
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "网页"));
		AppRunner.waitFor(() -> web(main.getWindow().getDecorView()) != null, 5000);
		final WebView w = web(main.getWindow().getDecorView());
		AppRunner.waitFor(() -> "http://127.0.0.1:8088/pages/about.html".equals(shadowOf(w).getLastLoadedUrl()), 5000);
		WebFragment.MyJavaScript js = (WebFragment.MyJavaScript) shadowOf(w).getJavascriptInterface("android");
		// the app's own page gets the signed-in user
		js.callUserInfo();
		AppRunner.waitFor(() -> shadowOf(w).getLastLoadedUrl().startsWith("javascript:getUserInfo("), 5000);
		assertTrue(shadowOf(w).getLastLoadedUrl().contains("\"userTokenKey\":\"token-demo\""));
		// the user follows a link to an outside page, which loads in the same view: it gets no user, installs nothing
		String outside = "http://example.com/";
		follow(w, outside);
		js.callUserInfo();
		AppRunner.waitFor(() -> "javascript:getUserInfo()".equals(shadowOf(w).getLastLoadedUrl()), 5000);
		js.installApp("http://127.0.0.1:8088/pic/cityapp");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals("安装失败", ShadowToast.getTextOfLatestToast());

		// the same in a web page screen: its own page gets the user, a followed outside page none
		js.goOutlink("http://127.0.0.1:8088/pages/about.html");
		Activity page = AppRunner.awaitNext(5000);
		assertTrue(page instanceof WebActivity);
		final WebView pw = web(page.getWindow().getDecorView());
		WebActivity.MyJavaScript pjs = (WebActivity.MyJavaScript) shadowOf(pw).getJavascriptInterface("android");
		pjs.callUserInfo();
		AppRunner.waitFor(() -> shadowOf(pw).getLastLoadedUrl().startsWith("javascript:getUserInfo("), 5000);
		assertTrue(shadowOf(pw).getLastLoadedUrl().contains("\"userTokenKey\":\"token-demo\""));
		follow(pw, outside);
		pjs.callUserInfo();
		AppRunner.waitFor(() -> "javascript:getUserInfo()".equals(shadowOf(pw).getLastLoadedUrl()), 5000);
	}

	/** A followed link: the view loads the page, and the web engine reports its start to the client (no engine runs here). */
	private static void follow(WebView w, String url) {
		w.loadUrl(url);
		WebViewClient client = shadowOf(w).getWebViewClient();
		client.onPageStarted(w, url, null);
	}
}
