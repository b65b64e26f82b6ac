/*
 * Tests weather from the main menu. It shows the configured city's forecast, then opens city
 * management and adds a city, then restarts the app and checks that the added city's forecast
 * shows. clickMenu and findMenu locate an action bar item. They walk up from a starting view and
 * search each ancestor's subtree for a view that is inside a HogeActionBar, carries the item id as
 * its tag and has a click listener. Robolectric does not pass results between activities by
 * itself, so the test hands the add screen's result to city management with receiveResult.
 */
package com.zenbefen.android.main.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lib.actionbar.HogeActionBar;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Weather: the configured city's forecast from the menu; a city added in city management stays. */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobTest {

	/** Taps the menu item of the first action bar found going up from the view. */
	static void clickMenu(View from, int id) {
		// Each step up widens the search to a larger subtree. The loop stops above the root, whose
		// parent is not a View.
		for (View p = from; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			View item = findMenu(p, id, false);
			if (item != null) {
				assertTrue(item.performClick());
				return;
			}
		}
		// The item was not found in any ancestor's subtree.
		throw new AssertionError("no menu " + id);
	}

	private static View findMenu(View v, int id, boolean inBar) {
		// Once the search passes a HogeActionBar, inBar stays true for all of that bar's
		// descendants, so matching tags outside any bar are ignored.
		inBar |= v instanceof HogeActionBar;
		// The tag is compared as a boxed Integer, so a null tag or a tag of another type never
		// matches. hasOnClickListeners skips tagged views that cannot be tapped.
		if (inBar && Integer.valueOf(id).equals(v.getTag()) && v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findMenu(((ViewGroup) v).getChildAt(i), id, inBar);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void forecastOfTheCityAndAnAddedCity() throws Exception {
		Activity main = AppRunner.startApp();
		View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "天气"));
		// the configured city: today in the header, then a cell for each day
		AppRunner.waitForTexts(root, "本市", "多云", "8~15℃", "晴", "5~14℃", "小雨", "6~11℃");

		// Item 1 on the weather pager's bar opens city management; item 1 on that screen starts
		// the add screen for a result.
		clickMenu(main.findViewById(R.id.weather_pager), 1);
		Activity cities = AppRunner.awaitNext(5000);
		assertEquals(WeatherCityActivity.class, cities.getClass());
		clickMenu(cities.getWindow().getDecorView(), 1);
		ShadowActivity.IntentForResult search = shadowOf(cities).getNextStartedActivityForResult();
		Activity add = AppRunner.next();
		assertEquals(WeatherAddCityActivity.class, add.getClass());
		AppRunner.waitForTexts(add.getWindow().getDecorView(), "本市", "北京", "上海");
		assertTrue(AppRunner.clickText(add.getWindow().getDecorView(), "北京"));
		// Tapping a city finishes the add screen immediately, and its result code and intent are
		// then handed back through receiveResult.
		assertTrue(add.isFinishing());
		shadowOf(cities).receiveResult(search.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		AppRunner.waitForTexts(cities.getWindow().getDecorView(), "城市管理", "北京");

		// after a restart the added city's own forecast shows
		Activity again = AppRunner.startApp();
		View root2 = again.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root2, "天气"));
		// The added city's values must show after the restart, so the choice has to be kept across
		// startApp.
		AppRunner.waitForTexts(root2, "北京", "-5~4℃", "西北风4级", "-4~3℃", "小雪");
	}
}
