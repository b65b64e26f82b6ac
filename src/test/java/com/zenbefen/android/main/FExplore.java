package com.zenbefen.android.main;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** scratch: opens a module by name (-Dmod=...) and clicks texts (-Dclicks=a;b;c), dumping the screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FExplore {
	@Test
	public void explore() throws Exception {
		Activity a = AppRunner.startApp();
		System.out.println("CLICK menu " + AppRunner.clickText(a.getWindow().getDecorView(), System.getProperty("mod")));
		int n = 0;
		String clicks = System.getProperty("clicks", "");
		for (String c : (clicks.isEmpty() ? "" : clicks + ";").split(";", -1)) {
			try { AppRunner.waitFor(() -> false, 3000); } catch (AssertionError e) { }
			Activity nx = AppRunner.next();
			if (nx != null) a = nx;
			System.out.println("SCREEN " + n + " " + a.getClass().getName() + " " + AppRunner.texts(a.getWindow().getDecorView()));
			AppRunner.screenshot(a, "/tmp/f-" + (n++) + ".png");
			if (c.isEmpty()) break;
			if (c.startsWith("back")) { AppRunner.pressBack(a); continue; }
			System.out.println("CLICK " + c + " " + AppRunner.clickText(a.getWindow().getDecorView(), c));
		}
	}
}
