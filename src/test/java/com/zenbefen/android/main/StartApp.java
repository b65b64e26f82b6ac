package com.zenbefen.android.main;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: the server stand-in, then the app from its launcher to its main screen, printed and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity main = AppRunner.startApp();
		System.out.println("Main screen: " + main.getClass().getName());
		for (String text : AppRunner.texts(main.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		AppRunner.screenshot(main, "target/main-screen.png");
		System.out.println("Saved target/main-screen.png");
	}
}
