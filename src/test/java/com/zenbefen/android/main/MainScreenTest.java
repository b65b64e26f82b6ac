/*
 * Drives the shipped app through AppRunner to check the tabbed main screen. The tests check that
 * every module configured in the asset appears as a tab or as a row under 更多, and that those rows
 * open their module even when a row view is reused for another position. They also check that the
 * scan entry reaches a scanner which closes for lack of a camera, that a running module screen
 * switches module on a new intent, and that recreating the screen keeps a single tab bar. Each
 * test starts from AppRunner.startShipped and, by idling the main looper, waits until 更多 can be
 * found or tapped before going on.
 */
package com.zenbefen.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.home.MyCouponListFragment;
import com.zenbefen.android.main.home.MyOrderListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** The module names that assets/configures.xml lists, read straight from the asset. */
	static List<String> configuredModuleNames(Activity a) throws Exception {
		InputStream in = a.getAssets().open("configures.xml");
		// The \\A delimiter makes next() return the whole stream as one token.
		String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Takes the JSON between the first CDATA start after <module_list> and the closing
		// ]]></module_list>; 9 is the length of <![CDATA[.
		String json = xml.substring(xml.indexOf("<![CDATA[", xml.indexOf("<module_list>")) + 9, xml.indexOf("]]></module_list>"));
		JSONObject modules = new JSONObject(json);
		List<String> names = new ArrayList<String>();
		for (Iterator<String> it = modules.keys(); it.hasNext();) {
			JSONObject m = modules.getJSONObject(it.next());
			// Modules whose ui is more are left out of the expected names.
			if (!"more".equals(m.optString("ui"))) {
				names.add(m.getString("name"));
			}
		}
		return names;
	}

	/** The shipped start: the tabbed main screen offers every configured module, as a tab or under "more". */
	@Test
	public void mainScreenOffersTheConfiguredModules() throws Exception {
		final Activity main = AppRunner.startShipped();
		assertEquals(MainTabActivity.class, main.getClass());
		final View root = main.getWindow().getDecorView();
		AppRunner.waitFor(() -> AppRunner.findText(root, "更多") != null, 5000);
		List<String> shown = new ArrayList<String>(AppRunner.texts(main.findViewById(R.id.tab_layout)));
		assertTrue(AppRunner.clickText(root, "更多"));
		AppRunner.waitFor(() -> AppRunner.rowTexts(main.findViewById(R.id.frameLayout)).contains("投票"), 5000);
		shown.addAll(AppRunner.rowTexts(main.findViewById(R.id.frameLayout)));
		List<String> configured = configuredModuleNames(main);
		// Guards against a parse that found few or no modules, which would let the loop below pass
		// without checking anything.
		assertTrue(configured.size() > 10);
		for (String name : configured) {
			assertTrue("main screen lacks " + name + ": " + shown, shown.contains(name));
		}
		// a module listed only under "more" opens over the tabs and shows its content
		assertTrue(AppRunner.clickText(main.findViewById(R.id.frameLayout), "投票"));
		AppRunner.waitForTexts(main.findViewById(R.id.fragment_container), "城市评选", "民意调查", "最美街道评选");
	}

	@Test
	public void aMoreRowShownAgainForAnotherModuleOpensThatModule() throws Exception {
		final Activity main = AppRunner.startShipped();
		final View root = main.getWindow().getDecorView();
		AppRunner.waitFor(() -> AppRunner.findText(root, "更多") != null, 5000);
		assertTrue(AppRunner.clickText(root, "更多"));
		AppRunner.waitFor(() -> AppRunner.rowTexts(main.findViewById(R.id.frameLayout)).contains("投票"), 5000);
		ListView list = AppRunner.find(main.findViewById(R.id.frameLayout), ListView.class);
		int vote = 0;
		// Each row is built fresh to find the position of 投票; the earlier wait ensures such a row
		// exists.
		while (AppRunner.findText(list.getAdapter().getView(vote, null, list), "投票") == null) {
			vote++;
		}
		// as the list scrolls, the row view of another module is bound again for 投票
		View row = list.getAdapter().getView(vote == 0 ? 1 : 0, null, list);
		// Passing the other position's row as convertView makes the adapter rebind it, so the
		// click must follow the new position, not the one the row was first made for.
		row = list.getAdapter().getView(vote, row, list);
		row.performClick();
		AppRunner.waitForTexts(main.findViewById(R.id.fragment_container), "城市评选", "民意调查", "最美街道评选");
	}

	@Test
	public void theMenusScanReachesTheScannerWhichHasNoCamera() throws Exception {
		Activity main = AppRunner.startShipped();
		// clickText returns false until the text is on screen, so waitFor retries the tap until it
		// succeeds.
		AppRunner.waitFor(() -> AppRunner.clickText(main.getWindow().getDecorView(), "更多"), 5000);
		AppRunner.waitFor(() -> AppRunner.clickText(main.findViewById(R.id.frameLayout), "扫一扫"), 5000);
		// next builds the scanner activity that the tap started; it is already finishing after
		// setup, and its toast gives the reason.
		assertTrue(AppRunner.next().isFinishing());
		assertEquals("没有可用的摄像头，无法扫码", ShadowToast.getTextOfLatestToast());
	}

	/** A module screen, handed another module (a new intent to the running screen), shows that module. */
	@Test
	public void aModuleScreenGivenAnotherModuleShowsThatModule() throws Exception {
		final MainTabActivity main = (MainTabActivity) AppRunner.startShipped();
		AppRunner.waitFor(() -> AppRunner.findText(main.getWindow().getDecorView(), "更多") != null, 5000);
		// the order module over the tabs, as the user centre's 我的订单 row opens it
		ModuleData order = new ModuleData();
		order.setSign("order");
		order.setUi("orderList");
		main.getTabFragment().switchModual(order);
		// The order module opens in a separate activity whose content is MyOrderListFragment.
		final FragmentActivity screen = (FragmentActivity) AppRunner.awaitNext(5000);
		assertTrue(screen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyOrderListFragment);
		ModuleData coupon = new ModuleData();
		coupon.setSign("myCoupon");
		coupon.setUi("couponList");
		Intent again = new Intent(main, ModuleActivity.class).putExtra(Variable.MODULE_DATE, coupon);
		// onNewIntent on the running screen, rather than a new activity, must swap the content
		// fragment for the coupon list.
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(screen, again);
		AppRunner.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyCouponListFragment, 5000);
	}

	/** The tabbed screen made again from its saved state, as after turning the phone, shows its tab bar once. */
	@Test
	public void oneTabBarAfterTheScreenIsMadeAgain() throws Exception {
		final Activity main = AppRunner.startShipped();
		AppRunner.waitFor(() -> AppRunner.findText(main.getWindow().getDecorView(), "更多") != null, 5000);
		// A second MainTabActivity from the same intent, so recreate runs through save and restore
		// on a controller the test owns.
		ActivityController<MainTabActivity> screen = Robolectric.buildActivity(MainTabActivity.class, main.getIntent()).setup();
		AppRunner.waitFor(() -> AppRunner.findText(screen.get().getWindow().getDecorView(), "更多") != null, 5000);
		screen.recreate();
		final View root = screen.get().getWindow().getDecorView();
		AppRunner.waitFor(() -> AppRunner.findText(root, "更多") != null, 5000);
		// Extra idling lets delayed work finish before counting, so that a second tab bar, if one
		// is added, is counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, Collections.frequency(AppRunner.texts(root), "更多"));
	}
}
