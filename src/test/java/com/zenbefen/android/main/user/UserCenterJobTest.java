/*
 * These tests sign a user in through the right menu and check the user-centre screen that each
 * user template opens. The first test signs in as "demo", checks the name and phone in
 * UserCenterActivity, and checks that the edit screen refuses two different new passwords. With
 * the password fields cleared, the edit screen instead saves the nickname "demo2", which a
 * reopened centre then shows. Starting with "templateset2" or "templateset1" leads to
 * UserCenterActivity3 or UserCenterActivity2. With set 2, the phone login and a pulled-down
 * refresh of the messages list are checked, along with the points log. The tests reuse the helpers
 * in LoginJobTest for typing, tapping and finding action-bar items.
 */
package com.zenbefen.android.main.user;

import static com.zenbefen.android.main.user.LoginJobTest.back;
import static com.zenbefen.android.main.user.LoginJobTest.click;
import static com.zenbefen.android.main.user.LoginJobTest.openUserMenu;
import static com.zenbefen.android.main.user.LoginJobTest.findTag;
import static com.zenbefen.android.main.user.LoginJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.setting.UserCenterActivity;
import com.zenbefen.android.main.setting.UserCenterActivity2;
import com.zenbefen.android.main.setting.UserCenterActivity3;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.zenbefen.android.main.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The right menu's user centre shows the user; its edit screen changes the name and checks passwords.
 * The user templates' centres show the user; the second one's lists the messages (once each, pulled
 * down again too) and the points log.
 */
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
		// back pauses and resumes main, so main runs its resume code again with the user now
		// signed in before the head image is tapped again.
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
		// Tag 3 selects the shown action-bar item of the edit screen with that tag, the one this
		// test taps to save the changes.
		click(findTag(edit.getWindow().getDecorView(), 3));
		// The toast is checked at once, with no waiting, so the mismatch is refused at once.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// With all three password fields cleared, only the new nickname is sent with the save.
		type(edit, R.id.update_pwd_et, "");
		type(edit, R.id.update_repwd_et, "");
		type(edit, R.id.update_old_pwd_et, "");
		type(edit, R.id.update_nick_et, "demo2");
		click(findTag(edit.getWindow().getDecorView(), 3));
		AppRunner.waitFor(() -> edit.isFinishing(), 5000);
		// The old centre is finished, so the next tap opens a new centre that loads the name
		// afresh.
		centre.finish();

		click(main.findViewById(R.id.user_center_head_img));
		final Activity again = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> "demo2".equals(text(again, R.id.user_center_name)), 5000);
	}

	@Test
	@Config(instrumentedPackages = "user.templateset2")
	public void newUserCentreListsMessagesAndPoints() throws Exception {
		Activity main = AppRunner.startWith("drawer1", "userTemplateSet", "templateset2");
		openUserMenu(main);
		click(main.findViewById(R.id.user_info_layout));
		Activity login = AppRunner.awaitNext(5000);
		// The tap is retried until the login screen shows the R.string.login_tel label, so the
		// phone login is opened only once that label exists.
		AppRunner.waitFor(() -> AppRunner.clickText(login.getWindow().getDecorView(), login.getString(R.string.login_tel)), 5000);
		// next is used instead of awaitNext because the click that started the phone screen has
		// already returned.
		Activity phone = AppRunner.next();
		type(phone, R.id.tel_login_input_et, "13800000002");
		click(phone.findViewById(R.id.tel_login_ok_btn));
		Activity pwd = AppRunner.awaitNext(5000);
		type(pwd, R.id.login_tel_pwd_et, "abcdef");
		click(pwd.findViewById(R.id.login_tel_login_btn));
		// Sign-in is detected through the static Variable.SETTING_USER_TOKEN, which must become
		// "token-reader".
		AppRunner.waitFor(() -> "token-reader".equals(Variable.SETTING_USER_TOKEN), 5000);

		click(main.findViewById(R.id.user_info_layout));
		Activity centre = AppRunner.awaitNext(5000);
		assertEquals(UserCenterActivity3.class, centre.getClass());
		AppRunner.waitFor(() -> "reader".equals(text(centre, R.id.user_center_name_tv)), 5000);
		AppRunner.waitFor(() -> AppRunner.clickText(centre.getWindow().getDecorView(), "我的消息"), 5000);
		Activity messages = AppRunner.awaitNext(5000);
		assertEquals(MessageActivity.class, messages.getClass());
		AppRunner.waitFor(() -> rows(messages) == 2, 5000);
		final XListView list = find(messages.getWindow().getDecorView()).getListView();
		AppRunner.waitFor(() -> AppRunner.findText(list, "下拉刷新") != null, 5000);

		// the user pulls the list down from its top and lets go: the first page comes again
		long now = SystemClock.uptimeMillis();
		// The drag presses at y=10 and moves in 30-pixel steps from y=40 to y=400, which makes 13
		// moves. Each event is timestamped y ms after the press, and the drag is released at
		// y=400, pulling the header far enough to start a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 450, MotionEvent.ACTION_UP, 100, 400, 0));
		// Right after the release, the header reads "正在加载...", before the refresh has answered.
		assertNotNull(AppRunner.findText(list, "正在加载..."));
		AppRunner.waitFor(() -> AppRunner.findText(list, "下拉刷新") != null, 10000);
		// After the refresh there are still 2 rows. A refresh that added the first page again
		// would give 4.
		assertEquals(2, rows(messages));

		// The action-bar item tagged 102 on the centre opens the points log.
		click(findTag(centre.getWindow().getDecorView(), 102));
		Activity points = AppRunner.awaitNext(5000);
		assertEquals(MyJiFenActivity.class, points.getClass());
		AppRunner.waitFor(() -> rows(points) == 2, 5000);
	}

	@Test
	@Config(instrumentedPackages = "user.templateset1")
	public void firstUserTemplateCentreShowsTheUser() throws Exception {
		Activity main = AppRunner.startWith("drawer1", "userTemplateSet", "templateset1");
		openUserMenu(main);
		click(main.findViewById(R.id.user_info_layout));
		Activity login = AppRunner.awaitNext(5000);
		type(login, R.id.login_name_et, "reader");
		type(login, R.id.login_pwd_et, "abcdef");
		click(login.findViewById(R.id.login_btn));
		AppRunner.waitFor(() -> login.isFinishing(), 8000);
		click(main.findViewById(R.id.user_info_layout));
		Activity centre = AppRunner.awaitNext(5000);
		assertEquals(UserCenterActivity2.class, centre.getClass());
		AppRunner.waitFor(() -> "reader".equals(text(centre, R.id.user_center_name_tv)), 5000);
		assertEquals("13800000002", text(centre, R.id.user_center_bind_tel_tv));
	}

	/**
	 * Returns -1 while there is no ListViewLayout or it has no adapter yet, so a wait for a count
	 * such as 2 keeps waiting instead of failing early.
	 */
	static int rows(Activity a) {
		ListViewLayout list = find(a.getWindow().getDecorView());
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/**
	 * Searches depth first: the view itself is checked first, then its children in order, so the
	 * first list found wins. A view that is not a ViewGroup ends the loop at once.
	 */
	static ListViewLayout find(View v) {
		if (v instanceof ListViewLayout) {
			return (ListViewLayout) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListViewLayout found = find(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * id must name a TextView on a's screen.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
