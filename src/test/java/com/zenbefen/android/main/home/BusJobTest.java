/*
 * Tests the bus module from the main menu through its three query kinds on one main activity:
 * line, then stop, then transfer. Each query fills an input, clicks its button and reads the
 * result activity through AppRunner.shown. The result is compared as runs of bracketed row texts,
 * so both order and adjacency are checked. The empty-input toasts are checked before the inputs
 * are filled. Each query button is found by id on the main activity, and every tab switch waits
 * for that button to be shown before it is clicked.
 */
package com.zenbefen.android.main.home;

import static com.zenbefen.android.main.AppRunner.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** City buses: line, stop and transfer queries from the 公交 module of the main menu. */
@RunWith(RobolectricTestRunner.class)
public class BusJobTest {

	@Test
	public void lineStopAndTransfer() throws Exception {
		final Activity main = AppRunner.startApp();
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "公交"));
		// The line button may not exist right after the menu click, so the test polls for it for
		// up to five seconds.
		AppRunner.waitFor(() -> main.findViewById(R.id.bus_line_query_btn) != null, 5000);

		// line: an empty name is refused, "1路" shows its stops both ways
		main.findViewById(R.id.bus_line_query_btn).performClick();
		assertEquals("线路名不可以为空", ShadowToast.getTextOfLatestToast());
		((TextView) main.findViewById(R.id.bus_line_input)).setText("1路");
		main.findViewById(R.id.bus_line_query_btn).performClick();
		// The line result opens a new activity, and ten seconds are allowed for the query to
		// answer.
		final Activity line = AppRunner.awaitNext(10000);
		// Waiting for the heading toward the last stop makes sure the stop rows are drawn before
		// they are compared.
		AppRunner.waitFor(() -> shown(line).contains("开往  体育中心"), 5000);
		// The expected text is four consecutive bracketed rows, so the stops must appear in this
		// exact order.
		assertTrue(shown(line).contains("[1, 火车站][2, 人民路][3, 市政府][4, 体育中心]"));

		// stop: "人民路" shows its lines
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "站台"));
		AppRunner.waitFor(() -> main.findViewById(R.id.bus_station_query_btn).isShown(), 5000);
		((TextView) main.findViewById(R.id.bus_station_input)).setText("人民路");
		AppRunner.waitFor(() -> main.findViewById(R.id.bus_station_query_btn).isShown(), 5000);
		main.findViewById(R.id.bus_station_query_btn).performClick();
		final Activity stop = AppRunner.awaitNext(10000);
		// The stop's two lines must appear as adjacent rows.
		assertTrue(shown(stop).contains("[1路][5路]"));

		// transfer: 火车站 to 西湖 lists plans; a plan shows its steps
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "换乘"));
		AppRunner.waitFor(() -> main.findViewById(R.id.bus_transfer_query_btn).isShown(), 5000);
		main.findViewById(R.id.bus_transfer_query_btn).performClick();
		// The transfer button is first pressed with both station inputs empty.
		assertEquals("站点名不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) main.findViewById(R.id.bus_transfer_start_input)).setText("火车站");
		((TextView) main.findViewById(R.id.bus_transfer_end_input)).setText("西湖");
		AppRunner.waitFor(() -> main.findViewById(R.id.bus_transfer_query_btn).isShown(), 5000);
		main.findViewById(R.id.bus_transfer_query_btn).performClick();
		final Activity plans = AppRunner.awaitNext(10000);
		// Each plan row shows its first leg with its stop count, and clicking a later leg's text
		// opens that plan's steps.
		assertTrue(shown(plans).contains("从 火车站 坐 1路 到 人民路(1站)"));
		assertTrue(AppRunner.clickText(plans.getWindow().getDecorView(), "步行至 中山路"));
		final Activity steps = AppRunner.awaitNext(5000);
		// The whole step screen is compared as one list in view order: a header, both ends, then
		// each station followed by the leg that leaves it.
		assertTrue(shown(steps).contains("[换乘方案, 火车站,  → , 西湖, 火车站, 坐 1路 (2站);, 市政府, 步行至 中山路 换乘 5路 (1站);, 西湖]"));
	}
}
