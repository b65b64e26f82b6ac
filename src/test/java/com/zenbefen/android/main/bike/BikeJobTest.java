/*
 * Drives the public bike module from the main screen: it opens the module by its label, filters
 * stations by region, opens a station's detail and then its notice, taking each new screen with
 * AppRunner.awaitNext. The second test starts the notice screen straight from an intent carrying a
 * notice id and checks the screen it settles on. Screen texts are checked with waitForTexts, which
 * waits for them rather than asserting at once.
 */
package com.zenbefen.android.main.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Public bikes: regions with their stations, a station's bikes and free docks, and its notice. */
@RunWith(RobolectricTestRunner.class)
public class BikeJobTest {

	@Test
	public void regionsStationsAndNotice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity main = AppRunner.startApp();
		View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "自行车"));
		// All three stations must be listed before filtering, so the later absence of 体育中心站 comes
		// from the region filter and not from a list still loading.
		AppRunner.waitForTexts(root, "人民路站", "中山路站", "体育中心站");
		// the module asks for the location settings as it opens
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		assertTrue(AppRunner.clickText(root, "区域筛选"));
		AppRunner.waitForTexts(root, "老城区", "新城区");
		assertTrue(AppRunner.clickText(root, "老城区"));
		// The region row opens a new activity rather than filtering in place, so the test follows
		// that screen from here on.
		Activity region = AppRunner.awaitNext(5000);
		assertEquals(BikeRegionDetailActivity.class, region.getClass());
		AppRunner.waitForTexts(region.getWindow().getDecorView(), "人民路站", "中山路站");
		// This absence check is only meaningful after the wait above, which has already shown this
		// region's stations.
		assertTrue(!AppRunner.allTexts(region.getWindow().getDecorView()).contains("体育中心站"));

		assertTrue(AppRunner.clickText(region.getWindow().getDecorView(), "人民路站"));
		Activity station = AppRunner.awaitNext(5000);
		assertEquals(BikeStationDetailActivity.class, station.getClass());
		View s = station.getWindow().getDecorView();
		// The counts and the address are matched as whole strings, label included, such as
		// "可借车数：8".
		AppRunner.waitForTexts(s, "人民路站", "地址:老城区人民路站", "可借车数：8", "可停车位：12", "人民路站维护通知");

		assertTrue(AppRunner.clickText(s, "人民路站维护通知"));
		Activity notice = AppRunner.awaitNext(5000);
		assertEquals(BikeNoticeDetailActivity.class, notice.getClass());
		AppRunner.waitForTexts(notice.getWindow().getDecorView(), "人民路站维护通知", "人民路站12月20日上午维护，暂停借还。");
	}

	@Test
	public void withdrawnNoticeOffersRetry() throws Exception {
		Activity main = AppRunner.startApp();
		View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "自行车"));
		AppRunner.waitForTexts(root, "人民路站");
		// Notice id "999" is not among the notices the station screens show, so this screen is
		// reached only through this intent.
		Intent intent = new Intent(main, BikeNoticeDetailActivity.class).putExtra("notice_id", "999");
		final Activity notice = Robolectric.buildActivity(BikeNoticeDetailActivity.class, intent).setup().get();
		AppRunner.waitFor(() -> notice.findViewById(R.id.loading_failure_layout).getVisibility() == View.VISIBLE, 5000);
		// Once the failure layout is shown, the request layout must be gone, so the two are never
		// visible together.
		assertEquals(View.GONE, notice.findViewById(R.id.request_layout).getVisibility());
	}
}
