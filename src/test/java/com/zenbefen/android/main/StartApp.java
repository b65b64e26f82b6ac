package com.zenbefen.android.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The README's start: the server stand-in, then the app from its launcher to its main screen (the
 * template that assets/configures.xml names, or the one that -Dtemplate=... names), printed and saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String template = System.getProperty("template");
		Activity main = template == null ? AppRunner.startShipped() : AppRunner.startWith(template);
		// the drawer template shows its menu first and slides it away after menuFirstShowTime
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// then its first module loads from the content server
		for (int i = 0; i < 4; i++) {
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		System.out.println("Main screen: " + main.getClass().getName());
		for (String text : AppRunner.texts(main.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		AppRunner.screenshot(main, "target/main-screen.png");
		System.out.println("Saved target/main-screen.png");
	}
}
