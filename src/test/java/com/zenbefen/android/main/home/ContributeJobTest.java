/*
 * Exercises the news-tip form against the local content server. The tests cover an empty tip, a
 * tip sent with a gallery photo and a phone number, the photo slot after a send, the phrases
 * offered for each kind, and a kind that requires sign-in. A photo is supplied by catching the
 * gallery request and answering it with a generated bitmap. Sending goes through the phone-number
 * dialog and then waits for the upload toast. Each test restarts the app and finds the form's
 * views in the main activity's decor view, where the form is shown inside the menu content.
 */
package com.zenbefen.android.main.home;

import static com.zenbefen.android.main.AppRunner.awaitNext;
import static com.zenbefen.android.main.AppRunner.clickText;
import static com.zenbefen.android.main.AppRunner.findText;
import static com.zenbefen.android.main.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.SubmitSendActivity;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.ConfigureUtils;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** News tips: an empty tip is refused; a tip with a picture is sent and shows in the list and its detail. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // sendTip reads back the third stored tip, so it sends first
public class ContributeJobTest {

	@Test
	public void sendTip() throws Exception {
		final Activity main = AppRunner.startApp();
		final View menu = main.getWindow().getDecorView();
		assertTrue(clickText(menu, "我要爆料"));
		waitFor(() -> findText(menu, "交通出行") != null, 10000);
		// Tag 1 marks the send control, and with no content it only raises the prompt toast.
		withTag(menu, 1).performClick();
		assertEquals("请输入爆料内容", ShadowToast.getTextOfLatestToast());

		((EditText) menu.findViewById(R.id.submit_content_edit)).setText("幸福路南段积水严重。");
		// The gallery choice must start an ACTION_GET_CONTENT request, checked on the same intent
		// that pickPhoto answered.
		assertEquals(Intent.ACTION_GET_CONTENT, pickPhoto(main, menu).getAction());
		// The first photo slot is shown only after the result has been handled.
		waitFor(() -> menu.findViewById(R.id.submit_send_photo1).isShown(), 10000);

		sendWithPhoneNumber(menu);

		assertTrue(clickText(menu, "爆料"));
		waitFor(() -> findText(menu, "幸福路南段积水严重。") != null, 10000);
		View row = findText(menu, "幸福路南段积水严重。");
		// Climbs from the matched text to the first ancestor that contains an image slot, so the
		// check reads this tip's row and not another row.
		while (row.findViewById(R.id.submit_list_img_1) == null) {
			row = (View) row.getParent();
		}
		assertTrue(row.findViewById(R.id.submit_list_img_1).isShown());
		assertTrue(clickText(menu, "幸福路南段积水严重。"));
		// Opening the row starts the detail activity, whose image area must be shown for a tip
		// with a picture.
		final View d = awaitNext(5000).getWindow().getDecorView();
		waitFor(() -> findText(d, "幸福路南段积水严重。") != null, 10000);
		assertTrue(d.findViewById(R.id.submit_detail_img_layout).isShown());

		// Reads the stored tip straight from the local server to prove the text was saved and its
		// index picture points at the server's upload path.
		InputStream in = new URL("http://127.0.0.1:8088/contribute/contribute_detail?id=3").openStream();
		// The \A delimiter makes the scanner return the whole response as a single token.
		String stored = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		assertTrue(stored, stored.contains("幸福路南段积水严重。") && stored.contains("\"indexPic\":\"http://127.0.0.1:8088/upload/"));
	}

	@Test
	public void tipSentThenAPhotoTakesTheFirstPlace() throws Exception {
		final Activity main = AppRunner.startApp();
		final View menu = main.getWindow().getDecorView();
		assertTrue(clickText(menu, "我要爆料"));
		waitFor(() -> findText(menu, "交通出行") != null, 10000);
		((EditText) menu.findViewById(R.id.submit_content_edit)).setText("公园路路灯不亮。");
		pickPhoto(main, menu);
		waitFor(() -> menu.findViewById(R.id.submit_send_photo1).isShown(), 10000);
		sendWithPhoneNumber(menu);
		// After a send the first photo slot is hidden again.
		assertTrue(!menu.findViewById(R.id.submit_send_photo1).isShown());

		// the next tip's photo takes the first place again
		pickPhoto(main, menu);
		// Waits for either slot to show, then checks that it was the first one and not the second.
		waitFor(() -> menu.findViewById(R.id.submit_send_photo1).isShown() || menu.findViewById(R.id.submit_send_photo2).isShown(), 10000);
		assertTrue(menu.findViewById(R.id.submit_send_photo1).isShown());
		assertTrue(!menu.findViewById(R.id.submit_send_photo2).isShown());
	}

	@Test
	public void tipFormShowsThePhrasesOfThePickedKind() throws Exception {
		final Activity main = AppRunner.startApp();
		final View menu = main.getWindow().getDecorView();
		assertTrue(clickText(menu, "我要爆料")); // the menu's own form
		AppRunner.waitForTexts(menu, "交通出行", "路灯不亮");
		// Picking a kind replaces the phrases, so a phrase of the other kind must be gone
		// afterwards.
		assertTrue(clickText(menu, "交通出行"));
		AppRunner.waitForTexts(menu, "道路拥堵", "公交晚点");
		assertTrue(findText(menu, "路灯不亮") == null);

		assertTrue(clickText(menu, "爆料"));
		AppRunner.waitForTexts(menu, "人民路站的站牌被撞坏了。");
		// In the tip list, the tag-1 control opens the form as an activity of its own, and it must
		// offer the same kinds and phrases.
		withTag(menu, 1).performClick();
		final Activity form = awaitNext(5000);
		assertEquals(SubmitSendActivity.class, form.getClass());
		final View root = form.getWindow().getDecorView();
		AppRunner.waitForTexts(root, "城市管理", "交通出行", "路灯不亮", "井盖缺失");

		assertTrue(clickText(root, "交通出行"));
		AppRunner.waitForTexts(root, "道路拥堵", "公交晚点");
		assertTrue(findText(root, "路灯不亮") == null);
	}

	@Test
	public void tipOfAKindThatNeedsASignInOpensTheLogin() throws Exception {
		final Activity main = AppRunner.startApp();
		Variable.SETTING_USER_TOKEN = ""; // signed out, as a sign-out leaves it (a sign-in of an earlier test stays)
		// The sign-in flag is set on the copy returned by AppRunner.copyOf, not on the module data
		// held by ConfigureUtils.
		ModuleData needsLogin = AppRunner.copyOf(ConfigureUtils.getModuleData("contribute"));
		needsLogin.setNeed_contribute_login(1);
		Intent intent = new Intent(main, SubmitSendActivity.class).putExtra(Variable.MODULE_DATE, needsLogin);
		// The form is built directly with the changed module data, without going through the menu.
		final Activity form = Robolectric.buildActivity(SubmitSendActivity.class, intent).setup().get();
		final View root = form.getWindow().getDecorView();
		AppRunner.waitForTexts(root, "城市管理");
		((EditText) form.findViewById(R.id.submit_content_edit)).setText("公园路井盖缺失。");

		// With content present and an empty token, sending must open the login screen.
		withTag(root, 1).performClick();
		assertEquals(LoginActivity.class, awaitNext(5000).getClass());
	}

	/** Adds a photo from the gallery choice of the photo button; returns the gallery request. */
	private static Intent pickPhoto(Activity main, View menu) {
		menu.findViewById(R.id.submit_send_photo_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The gallery intent is taken from the started-for-result queue and reused to deliver the
		// result, so the result matches the pending request.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// A 64 by 48 bitmap filled with blue is returned under the data extra as the picked photo.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		return pick;
	}

	/** Sends the tip with a phone number and waits for the upload to be confirmed. */
	private static void sendWithPhoneNumber(View menu) throws Exception {
		withTag(menu, 1).performClick();
		// Sending opens the phone-number dialog, which is taken as the latest alert dialog.
		AlertDialog tel = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) tel.findViewById(R.id.input_tel_et)).setText("13800000009");
		tel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Up to fifteen seconds are allowed for the upload to be confirmed by the success toast.
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	/**
	 * A depth-first search for the first shown view whose tag equals the given one. Hidden matches
	 * are skipped, so only the control on screen is returned, and null is returned when there is
	 * none.
	 */
	private static View withTag(View v, Object tag) {
		if (tag.equals(v.getTag()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withTag(((ViewGroup) v).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
