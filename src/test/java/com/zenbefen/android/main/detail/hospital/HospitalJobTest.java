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

/**
 * Issue 38, the part that works so far: from the hospital module a user picks a hospital, a
 * department (the parent's children) and a doctor, whose page opens. Booking is not reached yet.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalJobTest {

	/** Waits until the screen shows the text, then taps it. */
	static void pick(final Activity a, final String text) throws Exception {
		AppRunner.waitFor(() -> AppRunner.texts(a.getWindow().getDecorView()).contains(text), 10000);
		assertTrue(AppRunner.clickText(a.getWindow().getDecorView(), text));
	}

	@Test
	public void pickHospitalDepartmentAndDoctor() throws Exception {
		Activity main = AppRunner.startApp();
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "医院挂号"));
		AppRunner.waitFor(() -> main.findViewById(R.id.hospital_selected_btn) != null, 5000);
		main.findViewById(R.id.hospital_selected_btn).performClick();

		Activity hospitals = AppRunner.awaitNext(5000);
		assertEquals(HospitalSelectActivity.class, hospitals.getClass());
		pick(hospitals, "市第一人民医院");
		Activity departments = AppRunner.awaitNext(5000);
		assertEquals(HospitalDepartmentSelectActivity.class, departments.getClass());
		pick(departments, "心内科");
		Activity doctors = AppRunner.awaitNext(5000);
		assertEquals(HospitalDoctorSelectActivity.class, doctors.getClass());
		AppRunner.waitFor(() -> AppRunner.texts(doctors.getWindow().getDecorView()).contains("李医生"), 10000);
		pick(doctors, "王医生");
		Activity doctor = AppRunner.awaitNext(5000);
		assertEquals(HospitalDoctorDetailActivity.class, doctor.getClass());
		assertEquals("101", doctor.getIntent().getStringExtra("id"));
	}
}
