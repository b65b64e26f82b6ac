package com.zenbefen.android.main.scratch;

import android.app.Activity;

import com.zenbefen.android.main.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchC {
	static void idle(long ms) {
		try {
			AppRunner.waitFor(() -> false, ms);
		} catch (Throwable e) {
			if (!"timed out waiting".equals(e.getMessage())) e.printStackTrace(System.out);
		}
	}

	@Test
	public void open() throws Exception {
		Activity main = AppRunner.startApp();
		for (String path : System.getProperty("mods", "天气").split(",")) {
			Activity cur = main;
			int n = 0;
			for (String step : path.split(">")) {
				boolean ok;
				try {
					ok = AppRunner.clickText(cur.getWindow().getDecorView(), step);
				} catch (Throwable e) {
					e.printStackTrace(System.out);
					ok = false;
				}
				System.out.println("=== click " + step + " " + ok);
				idle(2500);
				Activity next = null;
				try {
					next = AppRunner.next();
				} catch (Throwable e) {
					e.printStackTrace(System.out);
				}
				if (next != null) {
					cur = next;
					System.out.println("=== now " + cur.getClass().getSimpleName());
					idle(2500);
				}
				System.out.println("TEXTS " + AppRunner.texts(cur.getWindow().getDecorView()));
				AppRunner.screenshot(cur, "/tmp/c-" + path.replace(">", "_").replace(",", "") + "-" + (n++) + ".png");
			}
		}
	}
}
