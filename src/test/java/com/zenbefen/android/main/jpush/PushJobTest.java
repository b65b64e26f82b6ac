/*
 * Sends broadcasts shaped like JPush and AVOS push deliveries and checks which screen the app's
 * manifest-declared receivers start. open builds a JPush "notification opened" intent with a JSON
 * extra, addressed by the app's package as category, and returns the next started activity. The
 * AVOS test instead lets the app post a notification, then replays the notification's tap by
 * building JumpActivity with its saved intent. assertArticle waits for the article page's
 * javascript:getBody() load, then reads the title from the "news" bridge object.
 */
package com.zenbefen.android.main.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.avos.JumpActivity;
import com.zenbefen.android.main.detail.TextDetailActivity;
import com.zenbefen.android.main.detail.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

/** An opened JPush notification and an AVOS push, delivered to the manifest's receivers, open the article they carry; a web push opens the web screen, a module push its module. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	@Test
	public void anOpenedJPushNotificationOpensTheArticle() throws Exception {
		// The extra names the news module and article id 121.
		assertArticle(open(AppRunner.startApp(), "{\"news\":\"121\"}"));
	}

	@Test
	public void aWebPushOpensTheWebScreenOnItsUrl() throws Exception {
		// The "web" key carries the URL the web screen must load.
		Activity web = open(AppRunner.startApp(), "{\"web\":\"http://127.0.0.1:8088/pages/about.html\"}");
		assertTrue(web instanceof WebActivity);
		WebView page = AppRunner.find(web.getWindow().getDecorView(), WebView.class);
		assertEquals("http://127.0.0.1:8088/pages/about.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aModulePushShowsThatModuleAndItStays() throws Exception {
		// The extra carries the module's name alone.
		final Activity pushed = open(AppRunner.startApp(), "{\"telephone\"}");
		AppRunner.waitFor(() -> AppRunner.findText(pushed.getWindow().getDecorView(), "公共服务") != null, 10000);
		// waitFor on a clock condition serves as a three-second pause while the app keeps running.
		final long later = System.currentTimeMillis() + 3000; // the menu's data has come by then
		AppRunner.waitFor(() -> System.currentTimeMillis() > later, 5000);
		// The module is still showing after the menu's data has arrived, so that data does not
		// replace it.
		assertNotNull(AppRunner.findText(pushed.getWindow().getDecorView(), "公共服务"));
	}

	/** Delivers an opened JPush notification with the extra, and shows the screen that it starts as the manifest resolves it. */
	private static Activity open(Activity main, String extra) throws Exception {
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// JPush matches its receiver by action and by the app package as category; without the
		// category the broadcast would not reach it.
		opened.addCategory(main.getPackageName());
		opened.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		main.sendBroadcast(opened);
		// The started screen must appear within three seconds.
		return AppRunner.awaitNext(3000);
	}

	@Test
	public void anAvosPushNotifiesAndItsNotificationOpensTheArticle() throws Exception {
		Activity main = AppRunner.startApp();
		Intent push = new Intent("com.avos.UPDATE_STATUS");
		// Restricting the broadcast to the app's package keeps it to the app's own receivers.
		push.setPackage(main.getPackageName());
		// The payload carries the notification's title and text and the article's module and id.
		push.putExtra("com.avos.avoscloud.Data", "{\"title\":\"要闻\",\"alert\":\"市政府召开常务会议\",\"module_id\":\"news\",\"id\":\"121\"}");
		main.sendBroadcast(push);
		// Waits until the app has posted any notification.
		AppRunner.waitFor(() -> !shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty(), 3000);
		// The app posts it under id 110.
		Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(110);
		assertEquals("市政府召开常务会议", shadowOf(n).getContentText().toString());
		// The saved intent is the one the notification's PendingIntent would send when tapped.
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		Activity jump = Robolectric.buildActivity(JumpActivity.class, tapped).setup().get();
		// JumpActivity finishes itself once it has passed the push on.
		assertTrue(jump.isFinishing());
		assertArticle(AppRunner.awaitNext(3000));
	}

	private static void assertArticle(Activity article) throws Exception {
		assertTrue(article instanceof TextDetailActivity);
		final WebView page = (WebView) article.findViewById(R.id.webView);
		// The getBody() call is loaded once the page is ready, so waiting for it waits for the
		// article to load.
		AppRunner.waitFor(() -> "javascript:getBody()".equals(shadowOf(page).getLastLoadedUrl()), 5000);
		TextDetailActivity.MyJavaScriptInterface news = (TextDetailActivity.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("news");
		assertNotNull(news);
		assertEquals("市政府召开常务会议", news.getTitle());
	}
}
