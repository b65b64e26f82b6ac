package com.zenbefen.android.main.user.e;

import static com.zenbefen.android.main.user.LoginJobTest.click;
import static com.zenbefen.android.main.user.LoginJobTest.idle;
import static com.zenbefen.android.main.user.LoginJobTest.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 35: the shop user module registers and logs a user in; the user centre then shows them. */
@RunWith(RobolectricTestRunner.class)
public class ShopUserJobTest {

	@Test
	public void registerAndLogIn() throws Exception {
		final Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		AppRunner.waitFor(() -> AppRunner.clickText(root, "用户中心"), 10000);
		AppRunner.waitFor(() -> main.findViewById(R.id.register_btn) != null && main.findViewById(R.id.register_btn).isShown(), 5000);
		click(main.findViewById(R.id.register_btn));
		Activity register = AppRunner.awaitNext(5000);
		String mobile = "139" + (10000000 + System.nanoTime() % 90000000);
		type(register, R.id.register_mobile_et, mobile);
		click(register.findViewById(R.id.register_send_verify));
		AppRunner.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		type(register, R.id.register_verify_et, "1234");
		type(register, R.id.register_pwd_et, "secret12");
		click(register.findViewById(R.id.register_btn));
		AppRunner.waitFor(() -> register.isFinishing(), 5000);

		type(main, R.id.login_user_name, mobile);
		type(main, R.id.login_pwd, "");
		click(main.findViewById(R.id.login_btn));
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(main, R.id.login_pwd, "secret12");
		click(main.findViewById(R.id.login_btn));
		idle(1500);
		// the drawer template keeps the module's login page until the next start of the app
		main.finish();

		final Activity next = AppRunner.startApp();
		final View root2 = next.getWindow().getDecorView();
		AppRunner.waitFor(() -> AppRunner.clickText(root2, "用户中心"), 10000);
		AppRunner.waitFor(() -> {
			TextView name = (TextView) next.findViewById(R.id.sild_menu).findViewById(R.id.user_center_name);
			return name != null && name.isShown() && mobile.equals(name.getText().toString());
		}, 5000);
	}
}
