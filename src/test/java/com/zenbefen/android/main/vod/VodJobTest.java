/*
 * Drives the app's video-on-demand screens under Robolectric. AppRunner starts the app, taps
 * visible text and waits for expected texts to appear. The first test goes through four list
 * styles from the main menu, reopens the first list, then follows a programme into
 * VodDetailActivity and an episode into VideoPlayerActivity2, and ends at the scanner button. The
 * second follows a radio programme to VodBCDetailActivity and checks that playback goes through
 * BroadcastService with an ongoing notification. The third taps the list header's arrow early.
 */
package com.zenbefen.android.main.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.detail.VideoPlayerActivity2;
import com.zenbefen.android.main.detail.VodDetailActivity;
import com.zenbefen.android.main.service.BroadcastService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Video on demand: the four list styles from the menu (one opened twice), a programme's episodes, and play. */
@RunWith(RobolectricTestRunner.class)
public class VodJobTest {

	@Test
	public void listsShowProgrammesAndAnEpisodePlays() throws Exception {
		Activity main = AppRunner.startApp();
		View root = main.getWindow().getDecorView();
		// vodlist: the columns with their last update
		assertTrue(AppRunner.clickText(root, "点播"));
		// The lists are read from the main activity's decor view, so each menu entry renders its
		// list inside the main window rather than opening a new activity.
		AppRunner.waitForTexts(root, "新闻", "综艺", "更新至2026-12-15");
		// vodlist2: each column with its programmes
		assertTrue(AppRunner.clickText(root, "点播二"));
		AppRunner.waitForTexts(root, "晚间新闻", "早间新闻", "周末综艺秀", "美食天天");
		// vodlist4: recommended programmes, and all channels
		assertTrue(AppRunner.clickText(root, "点播四"));
		AppRunner.waitForTexts(root, "节目推荐", "全部频道", "晚间新闻", "周末综艺秀");
		// opened a second time in the run, the first list shows its columns again
		assertTrue(AppRunner.clickText(root, "点播"));
		// Other list styles were shown in between, so this checks that reopening the first style
		// shows its columns again.
		AppRunner.waitForTexts(root, "新闻", "综艺", "更新至2026-12-15");
		// vodlist5: programmes of every column with their briefs
		assertTrue(AppRunner.clickText(root, "点播五"));
		AppRunner.waitForTexts(root, "每晚七点 本地要闻", "周末晚间 综艺精选");

		assertTrue(AppRunner.clickText(root, "每晚七点 本地要闻"));
		// The tapped brief must open VodDetailActivity, and the episode titles are then read from
		// that activity's window.
		Activity detail = AppRunner.awaitNext(5000);
		assertEquals(VodDetailActivity.class, detail.getClass());
		View d = detail.getWindow().getDecorView();
		AppRunner.waitForTexts(d, "晚间新闻", "晚间新闻 12月14日", "晚间新闻 12月15日");

		assertTrue(AppRunner.clickText(d, "晚间新闻 12月15日"));
		Activity player = AppRunner.awaitNext(5000);
		assertEquals(VideoPlayerActivity2.class, player.getClass());
		// The title and the 暂停 label are both awaited, so the check waits until the player's
		// controls are laid out.
		AppRunner.waitForTexts(player.getWindow().getDecorView(), "晚间新闻 12月15日", "暂停");

		// its 二维码 reaches the scanner, which has no camera here and goes back
		player.findViewById(R.id.mediacontroller_ewm_btn).performClick();
		// The scanner activity is taken without waiting and must already be finishing, because no
		// camera is available here; the latest toast holds the reason shown to the user.
		assertTrue(AppRunner.next().isFinishing());
		assertEquals("没有可用的摄像头，无法扫码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void radioProgrammePlaysInTheServiceWithItsNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity main = AppRunner.startApp();
		View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "点播五"));
		AppRunner.waitForTexts(root, "午后音乐电台");
		assertTrue(AppRunner.clickText(root, "午后音乐电台"));
		Activity detail = AppRunner.awaitNext(5000);
		assertEquals(VodBCDetailActivity.class, detail.getClass());
		View d = detail.getWindow().getDecorView();
		AppRunner.waitForTexts(d, "音乐时光", "午后音乐电台", "音乐时光 经典老歌", "音乐时光 民谣专场");

		assertTrue(AppRunner.clickText(d, "音乐时光 经典老歌"));
		final Intent[] started = new Intent[1];
		// getNextStartedService takes intents from Robolectric's record of started services. The
		// one-element array lets the lambda pass the intent out, since a lambda may only capture
		// effectively final locals.
		AppRunner.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null, 5000);
		Intent play = started[0];
		assertEquals(BroadcastService.class.getName(), play.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8088/media/2026/vod308.mp3", play.getStringExtra("url"));
		// Robolectric records the start request but does not run the service, so the test builds
		// BroadcastService from the captured intent and calls onStartCommand with flags 0 and
		// start id 1.
		ServiceController<BroadcastService> service = Robolectric.buildService(BroadcastService.class, play).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification must be posted, and FLAG_ONGOING_EVENT must be set on it while
		// the programme plays.
		AppRunner.waitFor(() -> shadowOf(nm).size() == 1, 5000);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		service.destroy();
		// Destroying the service must cancel its notification, leaving the manager with none.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void headerArrowTappedBeforeTheHeaderHasLoaded() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "点播"));
		// the header loads 500 ms after the list opens; the arrow is tapped before
		AppRunner.waitFor(() -> root.findViewById(R.id.vod_header_right_btn) != null, 2000);
		root.findViewById(R.id.vod_header_right_btn).performClick();
		AppRunner.waitForTexts(root, "新闻", "综艺", "更新至2026-12-15");
	}
}
