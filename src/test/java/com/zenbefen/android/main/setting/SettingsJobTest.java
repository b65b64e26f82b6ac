/*
 * Checks the settings screens of three app templates, each test starting the app with a named
 * configuration through AppRunner.startWith. open and tap click a text, retrying until it appears;
 * open returns the activity that starts, and tap waits briefly afterwards. row and subscribed
 * build the subscription list's rows from its adapter to find a module and read its switch. bar
 * and rightMenu find the shown action bar with a given title and press its tag-1 button. Settings
 * are checked to persist by rebuilding WelcomeActivity, which leads to a fresh main screen.
 */
package com.zenbefen.android.main.setting;

import static com.zenbefen.android.main.AppRunner.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.actionbar.HogeActionBar;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.MainMetroActivity;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screens open from their menus, a switched option and a module's
 * subscription stay, the update check reports its answer. Each template gets a sandbox of its
 * own (the app parses configures.xml once per process).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	/** Taps the text and returns the screen it opens. */
	static Activity open(Activity from, String text) throws Exception {
		// The click is retried for up to five seconds while the text is not yet on screen.
		AppRunner.waitFor(() -> AppRunner.clickText(from.getWindow().getDecorView(), text), 5000);
		return AppRunner.awaitNext(5000);
	}

	static void tap(Activity a, String text) throws Exception {
		AppRunner.waitFor(() -> AppRunner.clickText(a.getWindow().getDecorView(), text), 5000);
		AppRunner.waitFor(() -> true, 300);
	}

	static boolean shows(Activity a, String text) {
		return AppRunner.texts(a.getWindow().getDecorView()).contains(text);
	}

	/** The row of the module in the subscription list. */
	static View row(Activity subscription, String module) {
		// Rows are built from the adapter with no convertView, so every module can be read even if
		// it is not laid out.
		ListView list = (ListView) subscription.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (module.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				return row;
			}
		}
		// A missing module fails the test with its name instead of a NullPointerException.
		throw new AssertionError("no row " + module);
	}

	/** The module's subscription switch shows added (a tick) or not (a plus). */
	static boolean subscribed(Activity subscription, String module) {
		ImageView sw = (ImageView) row(subscription, module).findViewById(R.id.iv_select);
		// Only the tick drawable counts as subscribed; any other image, such as the plus, gives
		// false.
		return shadowOf(sw.getDrawable()).getCreatedFromResId() == R.drawable.zaker_rss_confirm;
	}

	@Test
	@Config(instrumentedPackages = "settings.magazine")
	public void magazineSettingsAndSubscriptions() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with a card
		Activity main = AppRunner.startWith("magazine");
		Activity settings = open(main, "设置");
		assertEquals(SettingForZakerActivity.class, settings.getClass());
		CheckBox push = (CheckBox) settings.findViewById(R.id.setting_push);
		// Push starts off, and tapping its row's text switches the box.
		assertFalse(push.isChecked());
		tap(settings, "推送通知");
		assertTrue(push.isChecked());

		// The update check answers with a toast.
		tap(settings, "检查更新");
		AppRunner.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000);

		Activity about = open(settings, "关于我们");
		assertEquals(AboutActivity.class, about.getClass());
		// The about page is loaded with loadDataWithBaseURL, which stays null until the page's
		// text has come.
		AppRunner.waitFor(() -> {
			WebView web = find(about.getWindow().getDecorView(), WebView.class);
			return shadowOf(web).getLastLoadDataWithBaseURL() != null
					&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("本地新闻客户端，提供本地新闻资讯和城市服务。");
		}, 5000);
		// The settings activity still exists underneath about, so its text can be tapped directly.
		tap(settings, "清除缓存");
		AppRunner.waitFor(() -> "清除完成".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// the backgrounds to choose: the default and the two the stand-in offers
		Activity bg = open(settings, "背景设置");
		assertEquals(BgManagerActivity.class, bg.getClass());
		// The grid's adapter may be set late, so it is checked for null before counting.
		AppRunner.waitFor(() -> {
			GridView grid = (GridView) bg.findViewById(R.id.gridView);
			return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
		}, 5000);

		Activity subscription = open(main, "订阅");
		assertEquals(SubscriptionActivity.class, subscription.getClass());
		// "网页" starts subscribed; clicking its switch unsubscribes it.
		assertTrue(subscribed(subscription, "网页"));
		row(subscription, "网页").findViewById(R.id.iv_select).performClick();
		AppRunner.pressBack(subscription);

		// a restart: the switched option and the subscription stay
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The welcome screen leads to a new MainMetroActivity, allowed up to 15 seconds.
		Activity again = AppRunner.awaitNext(15000);
		assertEquals(MainMetroActivity.class, again.getClass());
		// Another module showing means the menu has loaded, so the absence of "网页" below reflects
		// the unsubscription.
		AppRunner.waitFor(() -> shows(again, "长途汽车"), 5000);
		assertFalse(shows(again, "网页"));
		assertTrue(((CheckBox) open(again, "设置").findViewById(R.id.setting_push)).isChecked());
		// The push choice is stored under "is_receive_notify".
		assertTrue(SharedPreferenceService.getInstance(again).get("is_receive_notify", false));
		assertFalse(subscribed(open(again, "订阅"), "网页"));
	}

	@Test
	@Config(instrumentedPackages = "settings.tabbed")
	public void tabbedSettingsOpenFromTheMoreTab() throws Exception {
		Activity main = AppRunner.startWith("tabbed");
		// The more tab's action bar carries the settings button as the view tagged 1.
		tap(main, "更多");
		AppRunner.waitFor(() -> {
			HogeActionBar bar = bar(main.getWindow().getDecorView(), "更多");
			// The bar and its button appear only after the tab switch, so both are waited for.
			return bar != null && bar.findViewWithTag(1) != null;
		}, 5000);
		bar(main.getWindow().getDecorView(), "更多").findViewWithTag(1).performClick();
		Activity settings = AppRunner.awaitNext(5000);
		assertEquals(SettingForTabActivity.class, settings.getClass());
		assertTrue(shows(settings, "推送通知"));
		assertTrue(shows(settings, "清除缓存"));
	}

	@Test
	@Config(instrumentedPackages = "settings.drawer")
	public void drawerSecondRightMenuSettingsRecommendingAndInviting() throws Exception {
		// a configuration with the second user template, whose right menu lists the settings
		Activity main = AppRunner.startWith("drawer1", "userTemplateSet", "templateset1");
		// rightMenu returns main with the drawer's right menu open, so open finds "设置" in main's
		// window.
		Activity settings = open(rightMenu(main), "设置");
		assertEquals(SettingForNewActivity.class, settings.getClass());
		// The layout under push is hidden while push is off and shows once it is switched on.
		assertFalse(settings.findViewById(R.id.btn_on_layout).isShown());
		tap(settings, "推送通知");
		assertTrue(settings.findViewById(R.id.btn_on_layout).isShown());
		tap(settings, "检查更新");
		AppRunner.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000);

		// inviting is offered to a signed-in user: sign in, and start again
		Activity login = open(main, "登录账号");
		((EditText) login.findViewById(R.id.login_name_et)).setText("demo");
		((EditText) login.findViewById(R.id.login_pwd_et)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// A successful login finishes the login activity.
		AppRunner.waitFor(() -> login.isFinishing(), 8000);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The restart gives a new main activity, whose right menu is opened again.
		Activity again = rightMenu(AppRunner.awaitNext(15000));
		// The push setting made before the restart is still on.
		assertTrue(open(again, "设置").findViewById(R.id.btn_on_layout).isShown());

		Activity recommend = open(again, "推荐人");
		assertEquals(RecommendPersonActivity.class, recommend.getClass());
		((EditText) recommend.findViewById(R.id.user_tel)).setText("13800000009");
		tap(recommend, "提交");
		AppRunner.waitFor(() -> "推荐人已提交".equals(ShadowToast.getTextOfLatestToast()), 5000);

		Activity invite = open(again, "邀请好友");
		assertEquals(InvitePersonActivity.class, invite.getClass());
		// The invite screen's submit button shows once the screen has loaded.
		AppRunner.waitFor(() -> invite.findViewById(R.id.edit_ok_recom_btn).isShown(), 5000);
		((EditText) invite.findViewById(R.id.user_tel)).setText("A100");
		tap(invite, "提交");
		AppRunner.waitFor(() -> "邀请码已设置".equals(ShadowToast.getTextOfLatestToast()), 5000);
		Activity reopened = open(again, "邀请好友");
		// Reopening the invite screen shows the set code, with its prefix, in the same field.
		AppRunner.waitFor(() -> "您的推广码是：A100".equals(((EditText) reopened.findViewById(R.id.user_tel)).getText().toString()), 5000);
	}

	/** Opens the drawer's right menu by the bar's menu button. */
	static Activity rightMenu(Activity main) throws Exception {
		// The drawer's bar is titled "本地新闻"; its tag-1 button opens the right menu.
		AppRunner.waitFor(() -> bar(main.getWindow().getDecorView(), "本地新闻") != null, 5000);
		bar(main.getWindow().getDecorView(), "本地新闻").findViewWithTag(1).performClick();
		return main;
	}

	static HogeActionBar bar(View v, String title) {
		// Only shown bars match, so a hidden bar with the same title elsewhere in the tree is
		// skipped.
		if (v instanceof HogeActionBar && v.isShown() && AppRunner.findText(v, title) != null) {
			return (HogeActionBar) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				HogeActionBar found = bar(((ViewGroup) v).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
