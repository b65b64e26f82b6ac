package com.zenbefen.android.main.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenbefen.android.main.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Web pages: the 网页 module shows the stand-in's page. */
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
	public void pageLoads() throws Exception {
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
	}
}
