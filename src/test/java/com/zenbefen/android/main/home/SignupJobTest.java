/*
 * Runs event sign-up against a server on the local host, checking both the app screens and the
 * page's data bridge. The test signs in from the "我的" tab first, because the sign-up page is
 * handed the signed-in user's token. It then opens an event, plays the page's side of the bridge
 * by calling the interface registered as "android", and sends the form itself with post. At the
 * end, pausing and resuming the main activity is what the test relies on to have the "我的" list
 * show the new entry. tap and find are small view-tree helpers.
 */
package com.zenbefen.android.main.home;

import static com.zenbefen.android.main.AppRunner.awaitNext;
import static com.zenbefen.android.main.AppRunner.clickText;
import static com.zenbefen.android.main.AppRunner.findText;
import static com.zenbefen.android.main.AppRunner.texts;
import static com.zenbefen.android.main.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.robolectric.shadows.ShadowInstrumentation;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.interfaces.InfoJSCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

/**
 * Event sign-up: two events; an event opens its sign-up page, which gets the signed-in user from
 * the app; the page's form post without a name is refused, with one it is stored and "我的" shows it.
 * Robolectric's WebView runs no page script, so the test sends the page's form post itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupJobTest {

	@Test
	public void signUp() throws Exception {
		final Activity main = AppRunner.startApp();
		final View menu = main.getWindow().getDecorView();
		// clickText reports whether the text was found and clicked, so a missing "报名" menu fails
		// here.
		assertTrue(clickText(menu, "报名"));
		waitFor(() -> findText(menu, "少儿绘画比赛") != null, 10000);
		assertTrue(texts(menu).containsAll(Arrays.asList("城市马拉松报名", "全部", "我的")));

		assertTrue(clickText(menu, "我的"));
		// While signed out, the "我的" tab offers a login prompt.
		waitFor(() -> findText(menu, "登录") != null, 5000);
		assertTrue(clickText(menu, "登录"));
		Activity login = awaitNext(5000);
		((EditText) login.findViewById(R.id.login_name_et)).setText("demo");
		((EditText) login.findViewById(R.id.login_pwd_et)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// A successful login finishes the login activity, so waiting for isFinishing waits for the
		// sign-in to complete.
		waitFor(login::isFinishing, 10000);

		assertTrue(clickText(menu, "全部"));
		tap(findText(menu, "城市马拉松报名"));
		Activity page = awaitNext(5000);
		final WebView web = find(page.getWindow().getDecorView(), WebView.class);
		// The event row opens the sign-up page with the event's id 1 in the query.
		assertEquals("http://127.0.0.1:8088/pages/signup.html?id=1", shadowOf(web).getLastLoadedUrl());
		((InfoJSCallBack) shadowOf(web).getJavascriptInterface("android")).callUserInfo();
		// callUserInfo answers by loading a javascript: URL that calls getUserInfo with the user's
		// data, so the last loaded URL shows the reply.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:getUserInfo("), 5000);
		// The token handed to the page is the one the form posts below send as access_token.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"userTokenKey\":\"token-demo\""));

		// An empty name is refused with the server's message.
		assertTrue(post("id=1&name=&mobile=13800000001&access_token=token-demo").contains("请填写姓名和手机号"));
		// The name is percent-encoded UTF-8, as a form-urlencoded body requires.
		assertTrue(post("id=1&name=%E6%BC%94%E7%A4%BA&mobile=13800000001&access_token=token-demo").contains("报名成功"));

		// After leaving the page, main is paused and resumed so its "我的" list is read again.
		AppRunner.pressBack(page);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		// The new entry shows with the "未审核" state next to the existing, reviewed ones.
		waitFor(() -> findText(menu, "未审核") != null, 10000);
		assertTrue(texts(menu).containsAll(Arrays.asList("城市马拉松报名", "读书分享会", "已审核")));
	}

	/** Taps the row that holds the text (its own click listener; the list has no item listener). */
	private static void tap(View v) {
		// Climbs from the text view to the nearest ancestor with its own click listener, which is
		// the row.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The sign-up page's form post. */
	private static String post(String form) throws Exception {
		// Sends the same form post the page would send from its script.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8088/baoming/signup").openConnection();
		// Enabling output makes the connection send a request body, which HttpURLConnection sends
		// as a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// getInputStream throws an IOException on an error status, so the refusal above is
		// readable only because it comes with a success status and a message in the body.
		InputStream in = c.getInputStream();
		// The "\\A" delimiter makes the whole body a single token; an empty body would make next()
		// throw.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/**
	 * Depth-first search that returns the view itself when it matches, otherwise the first
	 * matching descendant, or null.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
