package com.zenbefen.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/**
 * The walk from the start on a phone of 360 by 740 dp, by touches at the places where the screen
 * draws what is touched: every screen on the way shows its controls and texts with a size and on
 * the screen, and each touch reaches its control.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

	@Test
	public void walkFromTheStart() throws Exception {
		Activity main = AppRunner.startShipped();
		final View root = main.getWindow().getDecorView();
		AppRunner.waitFor(() -> AppRunner.findText(root, "更多") != null, 5000);
		assertLaidOut(main, "新闻");

		touch(main, "专题：城市更新");
		Activity topic = AppRunner.awaitNext(5000);
		AppRunner.waitForTexts(topic.getWindow().getDecorView(), "老城区改造系列报道。");
		assertLaidOut(topic, "专题");

		touch(main, "首页");
		waitForShown(main, "全部商品 >");
		touch(main, "商城");
		waitForShown(main, "电影票单人");
		touch(main, "用户中心");
		waitForShown(main, "忘记密码");
		touch(main, "更多");
		waitForShown(main, "天气");
		touch(main, "天气");
		waitForShown(main, "空气质量指数");
	}

	/** Touches the shown text where it is drawn, as a finger would. */
	private static void touch(Activity a, String text) throws Exception {
		final View root = a.getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View target = AppRunner.findText(root, text);
		assertNotNull("no " + text + " shown: " + AppRunner.texts(root), target);
		int[] at = new int[2];
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Waits for the text that the last touch brings, then checks the screen. */
	private static void waitForShown(Activity a, final String text) throws Exception {
		final View root = a.getWindow().getDecorView();
		try {
			AppRunner.waitFor(() -> AppRunner.findText(root, text) != null, 10000);
		} catch (AssertionError e) {
			throw new AssertionError("the touch did not bring " + text + ": " + AppRunner.texts(root));
		}
		assertLaidOut(a, text);
	}

	/** No shown control or text of the window is 0 px or off the screen. */
	private static void assertLaidOut(Activity a, String screen) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<String> faults = ScreenCheck.problems(a.getWindow().getDecorView());
		assertEquals(screen + ": " + faults, 0, faults.size());
	}
}
