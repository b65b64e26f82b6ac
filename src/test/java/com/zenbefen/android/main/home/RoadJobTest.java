/*
 * Checks the road-conditions module opened from the main menu. The list shows reports of each
 * kind, and clicking one opens RoadDetailActivity with its kind, place, text, time and picture. A
 * second test builds the detail activity straight from an intent holding only an id and the road
 * module data. The detail must then get the report's texts without the list, by its id.
 */
package com.zenbefen.android.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.RoadDetailActivity;
import com.zenbefen.android.main.util.ConfigureUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Road conditions: the reports of a kind from the menu; one opens with its text and picture. */
@RunWith(RobolectricTestRunner.class)
public class RoadJobTest {

	@Test
	public void reportsListedAndOneOpens() throws Exception {
		Activity main = AppRunner.startApp();
		View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "路况"));
		// All six texts must appear: two kinds and two reports with their descriptions.
		AppRunner.waitForTexts(root, "拥堵", "施工", "人民路与中山路口", "早高峰车多缓行。", "建设路高架入口", "车辆排队约500米。");

		assertTrue(AppRunner.clickText(root, "车辆排队约500米。"));
		Activity detail = AppRunner.awaitNext(5000);
		assertEquals(RoadDetailActivity.class, detail.getClass());
		AppRunner.waitForTexts(detail.getWindow().getDecorView(), "路况详情", "拥堵", "建设路高架入口", "车辆排队约500米。", "2026-12-15 08:30");
		ImageView pic = (ImageView) detail.findViewById(R.id.road_list_item_pic_img);
		assertTrue(pic.isShown());
		// The image view's tag is compared with the expected picture URL, which shows which
		// picture the detail loaded.
		assertEquals("http://127.0.0.1:8088/pic/road3.png", pic.getTag());
	}

	@Test
	public void reportOpenedByIdIsFetched() throws Exception {
		Activity main = AppRunner.startApp();
		Intent intent = new Intent(main, RoadDetailActivity.class);
		// Only the id is passed, so the texts checked below must be fetched by that id.
		intent.putExtra("id", "3");
		intent.putExtra(Variable.MODULE_DATE, ConfigureUtils.getModuleData("road"));
		Activity detail = Robolectric.buildActivity(RoadDetailActivity.class, intent).setup().get();
		AppRunner.waitForTexts(detail.getWindow().getDecorView(), "路况详情", "建设路高架入口", "车辆排队约500米。");
	}
}
