package com.zenbefen.android.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.detail.RoadDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Road conditions: the reports of a kind from the menu; one opens with its text and picture. */
@RunWith(RobolectricTestRunner.class)
public class RoadJobTest {

	/** The shown texts and those of every row of the lists, shown or not. */
	static List<String> allTexts(View v) {
		List<String> out = new ArrayList<String>(AppRunner.texts(v));
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				out.addAll(AppRunner.texts(adapter.getView(i, null, (ViewGroup) v)));
			}
		} else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(allTexts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	static void waitForTexts(final View root, final String... texts) throws Exception {
		try {
			AppRunner.waitFor(() -> allTexts(root).containsAll(Arrays.asList(texts)), 10000);
		} catch (AssertionError e) {
			throw new AssertionError("wanted " + Arrays.asList(texts) + " in " + allTexts(root));
		}
	}

	@Test
	public void reportsListedAndOneOpens() throws Exception {
		Activity main = AppRunner.startApp();
		View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "路况"));
		waitForTexts(root, "拥堵", "施工", "人民路与中山路口", "早高峰车多缓行。", "建设路高架入口", "车辆排队约500米。");

		assertTrue(AppRunner.clickText(root, "车辆排队约500米。"));
		Activity detail = AppRunner.awaitNext(5000);
		assertEquals(RoadDetailActivity.class, detail.getClass());
		waitForTexts(detail.getWindow().getDecorView(), "路况详情", "拥堵", "建设路高架入口", "车辆排队约500米。", "2026-12-15 08:30");
		ImageView pic = (ImageView) detail.findViewById(R.id.road_list_item_pic_img);
		assertTrue(pic.isShown());
		assertEquals("http://127.0.0.1:8088/pic/road3.png", pic.getTag());
	}
}
