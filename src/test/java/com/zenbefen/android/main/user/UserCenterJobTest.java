package com.zenbefen.android.main.user;

import static com.zenbefen.android.main.user.LoginJobTest.back;
import static com.zenbefen.android.main.user.LoginJobTest.click;
import static com.zenbefen.android.main.user.LoginJobTest.openUserMenu;
import static com.zenbefen.android.main.user.LoginJobTest.findTag;
import static com.zenbefen.android.main.user.LoginJobTest.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.setting.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 42: the right menu's user centre shows the user; its edit screen changes the name and checks passwords. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobTest {

	@Test
	public void userCentreShowsAndChangesTheUser() throws Exception {
		final Activity main = AppRunner.startApp();
		openUserMenu(main);
		click(main.findViewById(R.id.user_center_head_img));
		Activity login = AppRunner.awaitNext(5000);
		type(login, R.id.login_name_et, "demo");
		type(login, R.id.login_pwd_et, "123456");
		click(login.findViewById(R.id.login_btn));
		AppRunner.waitFor(() -> login.isFinishing(), 5000);
		back(main);

		click(main.findViewById(R.id.user_center_head_img));
		final Activity centre = AppRunner.awaitNext(5000);
		assertEquals(UserCenterActivity.class, centre.getClass());
		AppRunner.waitFor(() -> "demo".equals(text(centre, R.id.user_center_name)), 5000);
		assertEquals("13800000001", text(centre, R.id.user_center_bind_tel));

		click(centre.findViewById(R.id.user_center_update_info_btn));
		final Activity edit = AppRunner.awaitNext(5000);
		type(edit, R.id.update_pwd_et, "abcdef1");
		type(edit, R.id.update_repwd_et, "abcdef2");
		type(edit, R.id.update_old_pwd_et, "123456");
		click(findTag(edit.getWindow().getDecorView(), 3));
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.update_pwd_et, "");
		type(edit, R.id.update_repwd_et, "");
		type(edit, R.id.update_old_pwd_et, "");
		type(edit, R.id.update_nick_et, "demo2");
		click(findTag(edit.getWindow().getDecorView(), 3));
		AppRunner.waitFor(() -> edit.isFinishing(), 5000);
		centre.finish();

		click(main.findViewById(R.id.user_center_head_img));
		final Activity again = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> "demo2".equals(text(again, R.id.user_center_name)), 5000);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
