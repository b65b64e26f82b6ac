package com.zenbefen.android.main.user.e;

import static com.zenbefen.android.main.user.LoginJobTest.click;
import static com.zenbefen.android.main.user.LoginJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.home.MyCouponListFragment;
import com.zenbefen.android.main.home.MyOrderListFragment;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the shipped (tabbed) start, the shop user module registers a user, who is
 * then signed in; logging out brings back the login form, which refuses a wrong password and signs
 * the user in with the right one; the user centre's rows open the order and coupon modules.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopUserJobTest {

	@Test
	public void registerLogOutLogInAndOpenRows() throws Exception {
		final FragmentActivity main = (FragmentActivity) AppRunner.startShipped();
		final View root = main.getWindow().getDecorView();
		String mobile = register(main, root, "secret12");

		assertTrue(AppRunner.clickText(root, "退出"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.waitFor(() -> main.findViewById(R.id.login_btn) != null && main.findViewById(R.id.login_btn).isShown(), 5000);
		type(main, R.id.login_user_name, mobile);
		type(main, R.id.login_pwd, "");
		click(main.findViewById(R.id.login_btn));
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(main, R.id.login_pwd, "wrong12");
		click(main.findViewById(R.id.login_btn));
		AppRunner.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
		type(main, R.id.login_pwd, "secret12");
		click(main.findViewById(R.id.login_btn));
		showsUser(main, mobile);

		// its rows open the order and coupon modules over the tabs
		AppRunner.waitFor(() -> AppRunner.clickText(root, "我的订单"), 5000);
		assertTrue(module(AppRunner.awaitNext(5000)) instanceof MyOrderListFragment);
		assertTrue(AppRunner.clickText(root, "我的优惠券"));
		assertTrue(module(AppRunner.awaitNext(5000)) instanceof MyCouponListFragment);
	}

	/**
	 * Registering and resetting the password (忘记密码) send it in the request body: no URL that the
	 * app opens carries it; the reset password then signs the user in.
	 */
	@Test
	@Config(instrumentedPackages = "user.reset")
	public void registerAndResetKeepThePasswordOutOfUrls() throws Exception {
		final List<String> urls = new ArrayList<String>();
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				synchronized (urls) {
					urls.add(uri.toString());
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			final FragmentActivity main = (FragmentActivity) AppRunner.startShipped();
			final View root = main.getWindow().getDecorView();
			String mobile = register(main, root, "first123");

			assertTrue(AppRunner.clickText(root, "退出"));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRunner.waitFor(() -> main.findViewById(R.id.forget_btn) != null && main.findViewById(R.id.forget_btn).isShown(), 5000);
			click(main.findViewById(R.id.forget_btn));
			Activity reset = AppRunner.awaitNext(5000);
			type(reset, R.id.register_mobile_et, mobile);
			ShadowToast.reset();
			click(reset.findViewById(R.id.register_send_verify));
			AppRunner.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
			type(reset, R.id.register_verify_et, "1234");
			type(reset, R.id.register_pwd_et, "second45");
			click(reset.findViewById(R.id.register_btn));
			AppRunner.waitFor(() -> "重置密码成功".equals(ShadowToast.getTextOfLatestToast()) && reset.isFinishing(), 5000);

			type(main, R.id.login_user_name, mobile);
			type(main, R.id.login_pwd, "second45");
			click(main.findViewById(R.id.login_btn));
			showsUser(main, mobile);
		} finally {
			ProxySelector.setDefault(old);
		}
		synchronized (urls) {
			assertTrue(urls.toString(), urls.toString().contains("m_register") && urls.toString().contains("m_mobile_rebind_retrieve"));
			for (String url : urls) {
				assertFalse(url, url.contains("first123") || url.contains("second45"));
			}
		}
	}

	/** Registers a new phone number from the user centre's tab; registered, the user is signed in. */
	private static String register(final FragmentActivity main, View root, String password) throws Exception {
		AppRunner.waitFor(() -> AppRunner.clickText(root, "用户中心"), 10000);
		AppRunner.waitFor(() -> main.findViewById(R.id.register_btn) != null && main.findViewById(R.id.register_btn).isShown(), 5000);
		click(main.findViewById(R.id.register_btn));
		Activity register = AppRunner.awaitNext(5000);
		String mobile = "139" + (10000000 + System.nanoTime() % 90000000);
		type(register, R.id.register_mobile_et, mobile);
		click(register.findViewById(R.id.register_send_verify));
		AppRunner.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		type(register, R.id.register_verify_et, "1234");
		type(register, R.id.register_pwd_et, password);
		click(register.findViewById(R.id.register_btn));
		AppRunner.waitFor(() -> register.isFinishing(), 5000);
		// the user centre's tab shows them in place of the login form
		showsUser(main, mobile);
		return mobile;
	}

	static void showsUser(final Activity main, final String mobile) throws Exception {
		AppRunner.waitFor(() -> {
			TextView name = (TextView) main.findViewById(R.id.user_center_name);
			return name != null && name.isShown() && mobile.equals(name.getText().toString());
		}, 5000);
	}

	/** The module fragment that a ModuleActivity shows. */
	static Fragment module(Activity a) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(android.R.id.content);
	}
}
