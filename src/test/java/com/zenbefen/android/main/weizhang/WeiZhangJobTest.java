/*
 * Covers traffic violations, reached from the 违章查询 module. A car is added and its records and one
 * record's detail are checked. A city that asks no frame number is chosen and its code is passed
 * on. Photos in the car list are checked as rows are reused. openAdd opens the add form and waits
 * for the server's engine-number rule. lookUp fills the form, opens the records, then pauses and
 * resumes the main activity so that it reloads the list. rowOf finds the laid-out row for a plate.
 * Only the first test checks the empty-plate refusal.
 */
package com.zenbefen.android.main.weizhang;

import static com.zenbefen.android.main.AppRunner.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Traffic violations: add a car, its records and a record's detail, from the 违章查询 module; a city
 * that asks no frame number; the car list's photos.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiZhangJobTest {

	@Test
	public void addCarAndRecords() throws Exception {
		final Activity main = AppRunner.startApp();
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "违章查询"));
		// The add button is awaited until it both exists and is shown, since the module's screen
		// loads after the menu tap.
		AppRunner.waitFor(() -> main.findViewById(R.id.weizhang_addbut) != null && main.findViewById(R.id.weizhang_addbut).isShown(), 10000);
		main.findViewById(R.id.weizhang_addbut).performClick();
		final Activity add = AppRunner.awaitNext(5000);
		// The area field is prefilled with 粤 before the form is used, which is why listed cars
		// read 粤 plus the plate.
		AppRunner.waitFor(() -> "粤".equals(((TextView) add.findViewById(R.id.car_area_editText)).getText().toString()), 5000);

		// no plate number: refused
		((TextView) add.findViewById(R.id.car_num_editText)).setText("");
		add.findViewById(R.id.car_add_button).performClick();
		// The plate is cleared before submitting, so this empty form is refused with the prompt
		// instead of being looked up.
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

		// a car with two records, one opened
		// the engine and frame number rules come from the server first
		AppRunner.waitFor(() -> String.valueOf(((TextView) add.findViewById(R.id.eng_num_editText)).getHint()).contains("6位"), 5000);
		((TextView) add.findViewById(R.id.car_num_editText)).setText("A12345");
		((TextView) add.findViewById(R.id.eng_num_editText)).setText("123456");
		((TextView) add.findViewById(R.id.vin_num_editText)).setText("654321");
		// The engine number has 6 digits, as the hint awaited just above asks.
		add.findViewById(R.id.car_add_button).performClick();
		final Activity rec = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> shown(rec).contains("车牌：A12345"), 5000);
		// Both records must appear in this order as one string from shown. The detail below shows
		// the same record with 200 and 3, without the list's minus signs.
		assertTrue(shown(rec).contains("[未处理, -200, -3, 人民路与中山路口, 闯红灯, 2026-12-01 08:30][已处理, -50, 0, 解放路, 违停, 2026-11-20 17:10]"));
		assertTrue(AppRunner.clickText(rec.getWindow().getDecorView(), "闯红灯"));
		final Activity detail = AppRunner.awaitNext(5000);
		assertEquals("[违章详情, 2026-12-01 08:30, 人民路与中山路口, 200, 3, 未处理, 闯红灯]", shown(detail));

		// back on the main screen, which was covered meanwhile (it pauses and resumes): the car stays listed
		new android.app.Instrumentation().callActivityOnPause(main);
		new android.app.Instrumentation().callActivityOnResume(main);
		AppRunner.waitFor(() -> shown(main).contains("粤A12345, 未处理违章1次"), 5000);
	}

	@Test
	public void listLeftBeforeItLoadsKeepsTheAppRunning() throws Exception {
		final Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "违章查询"));
		AppRunner.waitFor(() -> main.findViewById(R.id.weizhang_addbut) != null, 10000);
		assertTrue(AppRunner.clickText(root, "路况"));
		AppRunner.waitFor(() -> main.findViewById(R.id.weizhang_addbut) == null, 10000);
		// Nothing is asserted after the switch; the test passes as long as no exception reaches it
		// once the list has gone.
		AppRunner.waitFor(() -> true, 1000);
	}

	@Test
	public void carOfACityThatAsksNoFrameNumberIsLookedUp() throws Exception {
		final Activity main = AppRunner.startApp();
		final Activity add = openAdd(main);

		// 南京 asks for the engine number only: the frame number row goes
		add.findViewById(R.id.car_city_tv).performClick();
		final Activity provinces = AppRunner.awaitNext(5000);
		// clickText is retried inside waitFor, because the province list fills in after the screen
		// opens.
		AppRunner.waitFor(() -> AppRunner.clickText(provinces.getWindow().getDecorView(), "江苏"), 5000);
		final Activity cities = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> AppRunner.clickText(cities.getWindow().getDecorView(), "南京"), 5000);
		// Choosing this city hides the frame number row, so the car is submitted without a frame
		// number.
		AppRunner.waitFor(() -> !add.findViewById(R.id.vin_num_layout).isShown(), 5000);

		((TextView) add.findViewById(R.id.car_num_editText)).setText("A12345");
		((TextView) add.findViewById(R.id.eng_num_editText)).setText("123456");
		add.findViewById(R.id.car_add_button).performClick();
		final Activity rec = AppRunner.awaitNext(5000);
		assertEquals(WeiZhangRecordActivity.class, rec.getClass());
		// The record screen's intent carries the chosen city's code as the "city" extra.
		assertEquals("JS_NJ", rec.getIntent().getStringExtra("city"));
	}

	@Test
	public void carWithoutPhotoShowsNoneWhereACarWithOneWas() throws Exception {
		final Activity main = AppRunner.startApp();
		// the first car gets a photo from the camera
		final Activity add = openAdd(main);
		add.findViewById(R.id.car_photo_editText).performClick();
		// The photo field opens a dialog, and its 拍照 entry starts the camera for a result.
		assertTrue(AppRunner.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
		ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		// Robolectric records a started-for-result activity in the plain started-activity queue as
		// well, so that entry is removed here, before later steps read the next started activity.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(photo.getPath());
		// A 64×48 PNG is written to the EXTRA_OUTPUT path, as a camera would do, before RESULT_OK
		// is delivered with no data.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
		lookUp(main, add, "A12345");
		AppRunner.waitFor(() -> rowOf(main, "粤A12345") != null, 5000);
		// the second car has none; the list is laid out again with both, its rows' views reused
		lookUp(main, openAdd(main), "A54321");
		AppRunner.waitFor(() -> rowOf(main, "粤A12345") != null && rowOf(main, "粤A54321") != null, 5000);
		// The first car's row keeps its photo and the second car's row has no drawable, so a
		// reused row view must not carry over the first car's image.
		assertNotNull(((ImageView) rowOf(main, "粤A12345").findViewById(R.id.weizhang_list_itemiv)).getDrawable());
		assertNull(((ImageView) rowOf(main, "粤A54321").findViewById(R.id.weizhang_list_itemiv)).getDrawable());
	}

	private static Activity openAdd(final Activity main) throws Exception {
		AppRunner.waitFor(() -> AppRunner.clickText(main.getWindow().getDecorView(), "违章查询")
				&& main.findViewById(R.id.weizhang_addbut) != null, 10000);
		main.findViewById(R.id.weizhang_addbut).performClick();
		final Activity add = AppRunner.awaitNext(5000);
		// The form is returned only after the engine-number hint mentions 6位, so callers fill it
		// in once its rules are in place.
		AppRunner.waitFor(() -> String.valueOf(((TextView) add.findViewById(R.id.eng_num_editText)).getHint()).contains("6位"), 5000);
		return add;
	}

	/** Fills in the car, looks up its records and comes back to the list. */
	private static void lookUp(Activity main, Activity add, String plate) throws Exception {
		((TextView) add.findViewById(R.id.car_num_editText)).setText(plate);
		((TextView) add.findViewById(R.id.eng_num_editText)).setText("123456");
		((TextView) add.findViewById(R.id.vin_num_editText)).setText("654321");
		add.findViewById(R.id.car_add_button).performClick();
		final Activity rec = AppRunner.awaitNext(5000);
		// The record screen is awaited until it shows this plate, so the lookup is done before the
		// main activity is paused and resumed.
		AppRunner.waitFor(() -> shown(rec).contains("车牌：" + plate), 5000);
		new android.app.Instrumentation().callActivityOnPause(main);
		// Resuming the main activity makes it list the cars again, including the one just looked
		// up.
		new android.app.Instrumentation().callActivityOnResume(main);
	}

	/** The row that the car list lays out for the car, or null. */
	private static View rowOf(Activity main, String car) {
		ListView list = AppRunner.find(main.getWindow().getDecorView(), ListView.class);
		// Only the children the ListView has laid out are searched, so a row scrolled out of view
		// is not found. A missing list also gives null.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (AppRunner.findText(list.getChildAt(i), car) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
