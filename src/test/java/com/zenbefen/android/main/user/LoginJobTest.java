package com.zenbefen.android.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.common.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log out and log in again from the right menu's user entry. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@Test
	public void registerLogoutLogin() throws Exception {
		final Activity main = AppRunner.startApp();
		openUserMenu(main);
		View head = main.findViewById(R.id.user_center_head_img);
		assertTrue(head.isShown());
		head.performClick();
		Activity login = AppRunner.awaitNext(5000);
		assertEquals(LoginActivity.class, login.getClass());

		login.findViewById(R.id.register_btn).performClick();
		Activity register = AppRunner.awaitNext(5000);
		String user = "u" + System.nanoTime() % 1000000;
		type(register, R.id.user_name_et, user);
		type(register, R.id.user_email_et, "newbie@example.com");
		type(register, R.id.user_pwd_et, "secret1");
		register.findViewById(R.id.submit).performClick();
		AppRunner.waitFor(() -> login.isFinishing() && register.isFinishing(), 5000);
		final TextView name = (TextView) main.findViewById(R.id.user_center_name);
		back(main);
		assertEquals(user, name.getText().toString());

		main.findViewById(R.id.user_center_logout_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(300);
		assertEquals("", name.getText().toString());

		head.performClick();
		final Activity login2 = AppRunner.awaitNext(5000);
		type(login2, R.id.login_name_et, user);
		login2.findViewById(R.id.login_btn).performClick();
		assertEquals("用户名密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login2, R.id.login_pwd_et, "wrong");
		login2.findViewById(R.id.login_btn).performClick();
		AppRunner.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
		type(login2, R.id.login_pwd_et, "secret1");
		login2.findViewById(R.id.login_btn).performClick();
		AppRunner.waitFor(() -> login2.isFinishing(), 5000);
		back(main);
		AppRunner.waitFor(() -> user.equals(name.getText().toString()), 5000);
	}

	/** The login screen and the user centre module show each listed platform; each stand-in refuses and the screen says so. */
	@Test
	@Config(instrumentedPackages = "user.platforms")
	public void platformSignInsAnswerAndNobodySignsIn() throws Exception {
		final Activity main = AppRunner.startApp();
		Activity login = openLogin(main, R.id.user_center_head_img);
		AppRunner.waitForTexts(login.getWindow().getDecorView(), "手机登录");
		refused(login.getWindow().getDecorView(), "新浪微博登录", "授权失败", "腾讯微博登录", "授权失败", "QQ登录", "验证失败");
		assertFalse(login.isFinishing());
		login.finish();

		AppRunner.waitFor(() -> AppRunner.clickText(main.getWindow().getDecorView(), "用户中心"), 10000);
		AppRunner.waitForTexts(main.getWindow().getDecorView(), "手机登录");
		refused(main.getWindow().getDecorView(), "新浪微博登录", "授权失败", "腾讯微博登录", "授权失败", "QQ登录", "验证失败");
		assertTrue(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN));
	}

	/** The second user template's login grid: WeChat is not installed, so its tap answers nothing. */
	@Test
	@Config(instrumentedPackages = "user.templateset2")
	public void secondTemplateLoginGridAnswers() throws Exception {
		Activity login = openLogin(AppRunner.startWith("drawer1", "userTemplateSet", "templateset2"), R.id.user_info_layout);
		View root = login.getWindow().getDecorView();
		AppRunner.waitForTexts(root, "手机号登录", "腾讯微博登录", "微博登录", "QQ登录", "微信登录");
		refused(root, "微博登录", "授权失败", "腾讯微博登录", "授权失败", "QQ登录", "验证失败");
		assertTrue(AppRunner.clickText(root, "微信登录"));
		idle(500);
		assertFalse(login.isFinishing());
		assertTrue(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN));
	}

	/**
	 * The login screen's receiver of the WeChat sign-in result is registered for this app alone:
	 * another app's broadcast of that action does not reach it.
	 */
	@Test
	@Config(instrumentedPackages = "user.receivers")
	public void loginScreenTakesTheWeChatResultFromThisAppOnly() throws Exception {
		Activity login = openLogin(AppRunner.startApp(), R.id.user_center_head_img);
		assertEquals(LoginActivity.class, login.getClass());
		int found = 0;
		for (ShadowApplication.Wrapper w : Shadows.shadowOf(login.getApplication()).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction(login.getPackageName() + ".wxlogin")) {
				found++;
				assertTrue((w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
			}
		}
		assertEquals(1, found);
	}

	/** The right menu's user entry opens the login screen. */
	private static Activity openLogin(Activity main, int entry) throws Exception {
		openUserMenu(main);
		click(main.findViewById(entry));
		return AppRunner.awaitNext(5000);
	}

	/** Taps each button in turn and waits for the toast that follows it. */
	private static void refused(View root, String... buttonThenToast) throws Exception {
		for (int i = 0; i < buttonThenToast.length; i += 2) {
			final String toast = buttonThenToast[i + 1];
			ShadowToast.reset();
			assertTrue(AppRunner.clickText(root, buttonThenToast[i]));
			AppRunner.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000);
		}
	}

	/** The user is back on the main screen: it pauses and resumes as when the screen above closes. */
	public static void back(Activity main) throws Exception {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		idle(1000);
	}

	/** Lets the screen run for a while (answers of the server stand-in arrive meanwhile). */
	public static void idle(long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		AppRunner.waitFor(() -> System.currentTimeMillis() > end, millis + 5000);
	}

	/** The news module's bar button opens the right (user) menu. */
	public static void openUserMenu(final Activity main) throws Exception {
		AppRunner.waitFor(() -> findTag(main.getWindow().getDecorView(), 1) != null, 10000);
		click(findTag(main.getWindow().getDecorView(), 1));
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(View v) {
		assertTrue(v != null && v.performClick());
	}

	/** The shown item of a screen's action bar that reports the id. */
	public static View findTag(View v, Object tag) {
		if (v instanceof com.lib.actionbar.HogeActionBar) {
			return findIn(v, tag);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findTag(((ViewGroup) v).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View findIn(View v, Object tag) {
		if (v.isShown() && tag.equals(v.getTag())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findIn(((ViewGroup) v).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
