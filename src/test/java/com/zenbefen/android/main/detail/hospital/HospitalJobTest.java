package com.zenbefen.android.main.detail.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** scratch */
@RunWith(RobolectricTestRunner.class)
public class HospitalJobTest {

	static void pause() throws Exception {
		try { AppRunner.waitFor(() -> false, 2500); } catch (AssertionError e) { }
	}

	@Test
	public void pickBookAndList() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "医院挂号"));
		pause();
		main.findViewById(R.id.hospital_selected_btn).performClick();
		Activity a = AppRunner.awaitNext(5000);
		String[] picks = System.getProperty("picks", "市第一人民医院;内科;王医生").split(";");
		for (String p : picks) {
			pause();
			System.out.println("SCREEN " + a.getClass().getSimpleName() + " " + AppRunner.texts(a.getWindow().getDecorView()));
			System.out.println("CLICK " + p + " " + AppRunner.clickText(a.getWindow().getDecorView(), p));
			pause();
			Activity n = AppRunner.next();
			if (n != null) a = n;
		}
		System.out.println("SCREEN " + a.getClass().getSimpleName() + " " + AppRunner.texts(a.getWindow().getDecorView()));
		AppRunner.screenshot(a, "/tmp/f-h.png");
		System.out.println("MAIN " + AppRunner.texts(main.findViewById(R.id.sild_menu)));
	}
}
