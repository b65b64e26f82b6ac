/*
 * Covers the nearby-places module. The first test checks the two sorts, each sort's places with
 * rank, number and address, a place's detail and picture viewer, and the map of a sort's places.
 * The second test checks a place's phone and address. The phone tap opens a list dialog whose
 * first item starts ACTION_CALL, and the address tap opens a route screen. On that screen, each
 * travel mode must draw a route with two markers. Screen contents are matched as substrings of
 * AppRunner.shown. Marker counts are read by reflection through BaiduMap's declared getMarkers
 * method, made accessible because the tests cannot call it directly.
 */
package com.zenbefen.android.main.detail.lbs;

import static com.zenbefen.android.main.AppRunner.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Nearby places: two sorts with their places, a place with its picture and the map, from the 周边 module. */
@RunWith(RobolectricTestRunner.class)
public class LBSJobTest {

	@Test
	public void sortsPlacesAndMap() throws Exception {
		final Activity main = AppRunner.startApp();
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "周边"));
		AppRunner.waitFor(() -> shown(main).contains("[美食, 酒店]"), 10000);

		// two sorts, two places each
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "酒店"));
		final Activity hotels = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> shown(hotels).contains("[2.湖滨大酒店, 1800, 湖滨路1号]"), 10000);
		assertTrue(shown(hotels).contains("[1.站前快捷酒店, 2000, 火车站东侧]"));
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "美食"));
		final Activity food = AppRunner.awaitNext(5000);
		// The food sort's two places must appear together in this order, followed by an empty
		// group.
		AppRunner.waitFor(() -> shown(food).contains("[1.老街面馆, 500, 人民路12号][2.巷口小笼, 1200, 中山路3号][]"), 10000);

		// a place's detail
		assertTrue(AppRunner.clickText(food.getWindow().getDecorView(), "1.老街面馆"));
		final Activity place = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> shown(place).contains("百年老店，招牌拌川。"), 10000);
		assertTrue(shown(place).contains("0571-1000001"));
		// The place has one picture, so the viewer shows "1/1".
		place.findViewById(R.id.lbs_detail_indexpic).performClick();
		Activity viewer = AppRunner.next();
		assertTrue(viewer instanceof ImageViewerActivity);
		assertTrue(shown(viewer).contains("1/1"));

		// the map with the sort's places as markers
		assertTrue(AppRunner.clickText(food.getWindow().getDecorView(), "地图查看"));
		final Activity map = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> shown(map).contains("人民路12号"), 5000);
		map.onWindowFocusChanged(true); // the window gets the focus, as on a device
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		Method markers = BaiduMap.class.getDeclaredMethod("getMarkers");
		markers.setAccessible(true);
		// 2 is one marker per place of the food sort, the same two places listed above.
		assertEquals(2, ((List<?>) markers.invoke(baiduMap)).size());
	}

	@Test
	public void aPlacesPhoneCallsAndItsAddressShowsRoutes() throws Exception {
		final View root = AppRunner.startApp().getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "周边"));
		AppRunner.waitForTexts(root, "美食");
		assertTrue(AppRunner.clickText(root, "美食"));
		final View food = AppRunner.awaitNext(5000).getWindow().getDecorView();
		AppRunner.waitForTexts(food, "1.老街面馆");
		assertTrue(AppRunner.clickText(food, "1.老街面馆"));
		final View place = AppRunner.awaitNext(5000).getWindow().getDecorView();
		AppRunner.waitForTexts(place, "0571-1000001", "人民路12号");

		// a tap on the phone offers its numbers; the picked one is called
		assertTrue(AppRunner.clickText(place, "0571-1000001"));
		// Item 0 is the first number offered by the dialog, which is the one the call intent must
		// carry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-1000001", call.getDataString());

		// a tap on the address opens the route to the place; each mode draws its route, start and end
		assertTrue(AppRunner.clickText(place, "人民路12号"));
		final Activity nav = AppRunner.awaitNext(5000);
		final BaiduMap map = ((MapView) nav.findViewById(R.id.map_view)).getMap();
		final Method markers = BaiduMap.class.getDeclaredMethod("getMarkers");
		markers.setAccessible(true);
		for (String mode : new String[] { "驾车", "公交", "步行" }) {
			AppRunner.findText(nav.getWindow().getDecorView(), mode).performClick();
			// Each mode's route is redrawn with exactly a start and an end marker, so the count
			// returns to 2 after every mode tap.
			AppRunner.waitFor(() -> ((List<?>) markers.invoke(map)).size() == 2, 5000);
		}
	}
}
