package com.zenbefen.android.main.detail.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * From the hospital module a user picks a hospital, department and doctor, logs in,
 * follows the doctor, adds a patient (a nameless one is refused), books a slot for them, and finds
 * the order and the followed doctor in their lists.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalJobTest {

	/** Waits until the screen shows the text, then taps it. */
	static void pick(final Activity a, final String text) throws Exception {
		AppRunner.waitFor(() -> AppRunner.texts(a.getWindow().getDecorView()).contains(text), 10000);
		assertTrue(AppRunner.clickText(a.getWindow().getDecorView(), text));
	}

	@Test
	public void pickDoctorAddPatientBookAndList() throws Exception {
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
		final View page = doctor.getWindow().getDecorView();
		AppRunner.waitFor(() -> AppRunner.texts(page).contains("可预约"), 10000);

		// following asks for a login first
		doctor.findViewById(R.id.doctor_detail_favor_btn).performClick();
		Activity login = AppRunner.awaitNext(5000);
		assertEquals(LoginActivity.class, login.getClass());
		AppRunner.signInAsDemo(login);
		doctor.findViewById(R.id.doctor_detail_favor_btn).performClick();
		AppRunner.waitFor(() -> ShadowToast.showedToast("关注成功"), 10000);

		// the bookable slot (the full one beside it ignores taps)
		assertTrue(AppRunner.clickText(page, "可预约"));
		final Activity booking = AppRunner.awaitNext(5000);
		assertEquals(HospitalReservationsActivity.class, booking.getClass());
		AppRunner.waitFor(() -> AppRunner.texts(booking.getWindow().getDecorView()).contains("挂号费用：￥20"), 10000);
		booking.findViewById(R.id.reservations_patient_layout).performClick();
		final Activity patients = AppRunner.awaitNext(5000);
		assertEquals(HospitalPatientListActivity.class, patients.getClass());
		((BaseSimpleActivity) patients).onMenuClick(4, null);
		Activity patient = AppRunner.awaitNext(5000);
		assertEquals(HospitalPatientDetailActivity.class, patient.getClass());

		// no name: refused with the screen's own message
		((EditText) patient.findViewById(R.id.patient_edit_sex)).setText("男");
		((EditText) patient.findViewById(R.id.patient_edit_card)).setText("110101198505051234");
		((EditText) patient.findViewById(R.id.patient_edit_phone)).setText("13800000005");
		((EditText) patient.findViewById(R.id.patient_edit_brithday)).setText("1985-05-05");
		((BaseSimpleActivity) patient).onMenuClick(4, null);
		assertTrue(ShadowToast.showedToast("姓名不能为空"));
		((EditText) patient.findViewById(R.id.patient_edit_name)).setText("王五");
		((BaseSimpleActivity) patient).onMenuClick(4, null);
		AppRunner.waitFor(() -> ShadowToast.showedToast("添加成功"), 10000);

		// back on the list, the new patient is picked for the booking
		new Instrumentation().callActivityOnResume(patients);
		pick(patients, "王五");
		shadowOf(booking).receiveResult(patients.getIntent(), 222, shadowOf(patients).getResultIntent());
		booking.findViewById(R.id.reservations_comfirm_btn).performClick();
		AppRunner.waitFor(() -> booking.findViewById(R.id.reservations_comfirm_btn).getVisibility() == View.GONE, 10000);

		// my orders and my doctors, from the module's screen
		main.findViewById(R.id.reservations_layout).performClick();
		Activity orders = AppRunner.awaitNext(5000);
		assertEquals(HospitalMyOrderListActivity.class, orders.getClass());
		AppRunner.waitFor(() -> AppRunner.texts(orders.getWindow().getDecorView()).contains("就诊人：王五"), 10000);
		main.findViewById(R.id.focus_layout).performClick();
		Activity mine = AppRunner.awaitNext(5000);
		assertEquals(HospitalMyDoctorListActivity.class, mine.getClass());
		AppRunner.waitFor(() -> AppRunner.texts(mine.getWindow().getDecorView()).contains("王医生"), 10000);
	}
}
