package com.zenbefen.android.main.weizhang;

import static com.zenbefen.android.main.AppRunner.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Traffic violations: add a car, its records and a record's detail, from the 违章查询 module. */
@RunWith(RobolectricTestRunner.class)
public class WeiZhangJobTest {

	@Test
	public void addCarAndRecords() throws Exception {
		final Activity main = AppRunner.startApp();
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "违章查询"));
		AppRunner.waitFor(() -> main.findViewById(R.id.weizhang_addbut) != null && main.findViewById(R.id.weizhang_addbut).isShown(), 10000);
		main.findViewById(R.id.weizhang_addbut).performClick();
		final Activity add = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> "粤".equals(((TextView) add.findViewById(R.id.car_area_editText)).getText().toString()), 5000);

		// no plate number: refused
		((TextView) add.findViewById(R.id.car_num_editText)).setText("");
		add.findViewById(R.id.car_add_button).performClick();
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

		// a car with two records, one opened
		// the engine and frame number rules come from the server first
		AppRunner.waitFor(() -> String.valueOf(((TextView) add.findViewById(R.id.eng_num_editText)).getHint()).contains("6位"), 5000);
		((TextView) add.findViewById(R.id.car_num_editText)).setText("A12345");
		((TextView) add.findViewById(R.id.eng_num_editText)).setText("123456");
		((TextView) add.findViewById(R.id.vin_num_editText)).setText("654321");
		add.findViewById(R.id.car_add_button).performClick();
		final Activity rec = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> shown(rec).contains("车牌：A12345"), 5000);
		assertTrue(shown(rec).contains("[未处理, -200, -3, 人民路与中山路口, 闯红灯, 2026-12-01 08:30][已处理, -50, 0, 解放路, 违停, 2026-11-20 17:10]"));
		assertTrue(AppRunner.clickText(rec.getWindow().getDecorView(), "闯红灯"));
		final Activity detail = AppRunner.awaitNext(5000);
		assertEquals("[违章详情, 2026-12-01 08:30, 人民路与中山路口, 200, 3, 未处理, 闯红灯]", shown(detail));

		// back on the main screen, which was covered meanwhile (it pauses and resumes): the car stays listed
		new android.app.Instrumentation().callActivityOnPause(main);
		new android.app.Instrumentation().callActivityOnResume(main);
		AppRunner.waitFor(() -> shown(main).contains("粤A12345, 未处理违章1次"), 5000);
	}
}
