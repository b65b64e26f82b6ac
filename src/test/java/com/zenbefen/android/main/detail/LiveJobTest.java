/*
 * Opens the live menu and checks that its four channel names appear. It then enters a radio
 * channel with a stream, whose detail screen must list today's programmes and start
 * BroadcastService with a play action and the stream url. Robolectric only records that start, so
 * the test runs the service itself with the captured intent and waits for the service's static
 * playing flag. A second radio channel without a stream must answer the footer's left button with
 * a prompt toast, since no programme is chosen yet.
 */
package com.zenbefen.android.main.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.service.BroadcastService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Live TV and radio: channels from the menu, a radio's programmes of today, play in the service. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobTest {

	@Test
	public void channelsProgrammesAndRadioPlay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity main = AppRunner.startApp();
		View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "直播"));
		AppRunner.waitForTexts(root, "新闻频道", "生活频道", "交通广播", "音乐广播");

		// a radio channel with a live stream: today's programmes, and the stream plays in the service
		assertTrue(AppRunner.clickText(root, "交通广播"));
		Activity fm = AppRunner.awaitNext(5000);
		assertEquals(LiveFMDetailActivity.class, fm.getClass());
		AppRunner.waitForTexts(fm.getWindow().getDecorView(), "今天", "路况早知道", "交通晚高峰");
		final Intent[] started = new Intent[1];
		// A one-element array carries the intent out of the lambda, which can only capture
		// effectively final locals. Polling covers the service start happening only after the
		// programmes load.
		AppRunner.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null, 5000);
		Intent play = started[0];
		assertEquals(BroadcastService.class.getName(), play.getComponent().getClassName());
		assertEquals("play", play.getStringExtra("play"));
		assertEquals("http://127.0.0.1:8088/media/ch3.m3u8", play.getStringExtra("url"));
		// flags 0 and start id 1 are passed to onStartCommand of a service built from the very
		// intent the app sent.
		ServiceController<BroadcastService> service = Robolectric.buildService(BroadcastService.class, play).create().startCommand(0, 1);
		AppRunner.waitFor(() -> BroadcastService.playing, 5000);
		// Destroying the service ends playback before the test moves on to the second channel.
		service.destroy();
		AppRunner.pressBack(fm);

		// a radio channel without a live stream: play before choosing a programme
		assertTrue(AppRunner.clickText(root, "音乐广播"));
		Activity fm2 = AppRunner.awaitNext(5000);
		AppRunner.waitForTexts(fm2.getWindow().getDecorView(), "午间音乐", "音乐下午茶");
		fm2.findViewById(R.id.footer_left_btn).performClick();
		assertEquals("请选择要播放的节目", ShadowToast.getTextOfLatestToast());
	}
}
