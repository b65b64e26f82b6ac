/*
 * Walks the phone directory from the main menu. A plain sort lists its numbers, while a sort with
 * sub-sorts lists those sub-sorts instead. An entry's detail shows its name and number. Tapping
 * the number opens a confirm dialog whose positive button starts ACTION_DIAL with a tel: URI.
 * Finally a correction is sent from the entry's correction screen. The test reads the stored
 * comments for that content back over HTTP from the local test server and checks for both the
 * correction text and the entry name. Lookups on the menu's decor view keep working after other
 * screens open, because the main activity's views stay in memory.
 */
package com.zenbefen.android.main.detail;

import static com.zenbefen.android.main.AppRunner.awaitNext;
import static com.zenbefen.android.main.AppRunner.clickText;
import static com.zenbefen.android.main.AppRunner.findText;
import static com.zenbefen.android.main.AppRunner.texts;
import static com.zenbefen.android.main.AppRunner.waitFor;
import static com.zenbefen.android.main.AppRunner.withTag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

/** Phone directory: sorts, a sort's numbers, a sort's sub-sorts, an entry with its dial dialog, and a correction the stand-in keeps. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobTest {

	@Test
	public void directory() throws Exception {
		Activity main = AppRunner.startApp();
		final View menu = main.getWindow().getDecorView();
		assertTrue(clickText(menu, "便民电话"));
		waitFor(() -> findText(menu, "公共服务") != null, 10000);
		assertTrue(clickText(menu, "公共服务"));
		final View water = awaitNext(5000).getWindow().getDecorView();
		waitFor(() -> findText(water, "供电热线") != null, 10000);
		assertTrue(texts(water).containsAll(Arrays.asList("自来水热线", "96390", "95598")));

		// a sort with sorts under it lists those, not the top ones
		assertTrue(clickText(menu, "生活服务"));
		final View subs = awaitNext(5000).getWindow().getDecorView();
		waitFor(() -> findText(subs, "交通出行") != null, 10000);
		// One sub-sort present and a top-level sort absent together prove the list shows the
		// children rather than the top sorts.
		assertTrue(findText(subs, "医疗卫生") != null && findText(subs, "紧急求助") == null);

		assertTrue(clickText(menu, "紧急求助"));
		final View list = awaitNext(5000).getWindow().getDecorView();
		waitFor(() -> findText(list, "急救电话") != null, 10000);
		assertTrue(clickText(list, "报警电话"));
		final Activity detail = awaitNext(5000);
		final View d = detail.getWindow().getDecorView();
		waitFor(() -> findText(d, "110") != null, 10000);
		assertTrue(texts(d).containsAll(Arrays.asList("报警电话", "公安报警")));

		assertTrue(clickText(d, "110"));
		// The latest alert dialog is the one opened by the tap on the number just before.
		AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认拨打报警电话?", shadowOf(dial).getMessage().toString());
		dial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] call = new Intent[1];
		// getNextStartedActivity removes the intent it returns from Robolectric's queue, so the
		// poll keeps the first started activity after the dial confirmation.
		waitFor(() -> (call[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
		assertEquals(Intent.ACTION_DIAL, call[0].getAction());
		assertEquals("tel:110", call[0].getDataString());

		assertTrue(clickText(d, "纠错"));
		Activity correct = awaitNext(5000);
		((EditText) correct.findViewById(R.id.mobile_correct_edit)).setText("号码已停用");
		// The view tagged 0 serves as the send control. The screen finishing afterwards signals
		// the correction was sent.
		withTag(correct.getWindow().getDecorView(), 0).performClick();
		waitFor(correct::isFinishing, 10000);
		InputStream in = new URL("http://127.0.0.1:8088/comment/comment_url?contentid=11&mod_uniqueid=telephone").openStream();
		// The "\A" delimiter makes the Scanner return the whole response body as one token.
		String stored = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		// The body is passed as the failure message, so a failed check shows what was stored.
		assertTrue(stored, stored.contains("号码已停用") && stored.contains("报警电话"));
	}
}
