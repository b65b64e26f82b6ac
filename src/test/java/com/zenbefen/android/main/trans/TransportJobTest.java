/*
 * These tests open the "出行" module from the main menu and use the three entries of its trip
 * layout: 0 opens flights, 1 opens trains and 2 opens coaches. openTrip waits for all three
 * entries before it taps one. openSearch also waits until the departure field reads "本市".
 * pickDestination and pickDeparture both go through pickCity, which types a prefix and taps the
 * one suggestion that matches. The tests check the toast that refuses an empty destination, the
 * city or airport codes in the result screen's intent, and which runs the result screen lists.
 * Other tests hand a running trip screen a new intent, and leave screens before failAfter makes
 * their loads fail.
 */
package com.zenbefen.android.main.trans;

import static com.zenbefen.android.main.AppRunner.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Transport: coach, train and flight queries from the 出行 module of the main menu. */
@RunWith(RobolectricTestRunner.class)
public class TransportJobTest {

	private static Activity openTrip(Activity main, int index) throws Exception {
		final View root = main.getWindow().getDecorView();
		// The entries arrive after the module opens. Tapping before there are three of them could
		// miss the entry at the given index, or hit a different one.
		AppRunner.waitFor(() -> ((ViewGroup) root.findViewById(R.id.trip_layout)).getChildCount() == 3, 10000);
		((ViewGroup) root.findViewById(R.id.trip_layout)).getChildAt(index).performClick();
		return AppRunner.awaitNext(5000);
	}

	/** Opens the train (1) or flight (0) search, once its departure field shows 本市. */
	private static Activity openSearch(Activity main, int index) throws Exception {
		final Activity search = openTrip(main, index);
		// "本市" in the departure field shows that the search screen has filled its default
		// departure, so later picks are not overwritten by it.
		AppRunner.waitFor(() -> "本市".equals(((TextView) search.findViewById(R.id.tvDeparture)).getText().toString()), 10000);
		return search;
	}

	/** Types the start of a city as the destination and taps the city's row in the filtered list, as a user does. */
	private static void pickDestination(Activity screen, String typed, String city) throws Exception {
		final AutoCompleteTextView from = screen.findViewById(R.id.tvDeparture);
		AppRunner.waitFor(() -> from.getAdapter() != null, 10000); // the departure's own look-up has answered
		pickCity(screen.findViewById(R.id.etTerminal), typed, city);
	}

	/** Types the start of a city as the departure and taps the city's row in the filtered list. */
	private static void pickDeparture(Activity screen, String typed, String city) throws Exception {
		pickCity(screen.findViewById(R.id.tvDeparture), typed, city);
	}

	/**
	 * Picks a city as a user would. The test types the prefix, then waits until the popup is
	 * showing with exactly one suggestion equal to the city, so the tap cannot land on another
	 * city. For example, "上" must narrow the suggestions to "上海" alone.
	 */
	private static void pickCity(final AutoCompleteTextView field, String typed, final String city) throws Exception {
		field.setText(typed);
		AppRunner.waitFor(() -> field.isPopupShowing() && field.getAdapter().getCount() == 1
				&& city.equals(field.getAdapter().getItem(0)), 10000);
		// The suggestion list lives in the AutoCompleteTextView's own popup and not in the
		// activity's view tree, so its private mPopup field is read to reach its ListView.
		ListPopupWindow list = ReflectionHelpers.getField(field, "mPopup");
		assertTrue(AppRunner.clickText(list.getListView(), city));
		// Choosing the suggestion must replace the typed prefix with the full city name.
		assertEquals(city, field.getText().toString());
	}

	@Test
	public void coachTrainAndFlights() throws Exception {
		Activity main = AppRunner.startApp();
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "出行"));

		// coach: the start station comes from the server; no destination is refused
		final Activity coach = openTrip(main, 2);
		// The coach start station comes from the server, so the screen is usable only once "东站" is
		// shown.
		AppRunner.waitFor(() -> shown(coach).contains("东站"), 10000);
		coach.findViewById(R.id.btnSearch).performClick();
		// An empty destination is refused with this toast before any result screen is started.
		assertEquals("请输入终点站", ShadowToast.getTextOfLatestToast());
		((TextView) coach.findViewById(R.id.etTerminal)).setText("西湖");
		coach.findViewById(R.id.btnSearch).performClick();
		final Activity coachRuns = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> shown(coachRuns).contains("K101"), 10000);
		assertTrue(shown(coachRuns).contains("K103"));

		// train: the departure city comes from the server
		final Activity train = openSearch(main, 1);
		train.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入终点站", ShadowToast.getTextOfLatestToast());
		pickDestination(train, "上", "上海");
		train.findViewById(R.id.btnSearch).performClick();
		final Activity trainRuns = AppRunner.awaitNext(5000);
		// The shown city "上海" is sent to the result screen as "shanghai" in "arrive_city".
		assertEquals("shanghai", trainRuns.getIntent().getStringExtra("arrive_city"));
		AppRunner.waitFor(() -> shown(trainRuns).contains("G7301"), 10000);
		assertTrue(shown(trainRuns).contains("G7305"));
		// D3102 must not be listed, which shows that the results are filtered by the query and do
		// not list every train.
		assertFalse(shown(trainRuns).contains("D3102"));

		// flights: the board of departures and arrivals, then a query to a picked city
		final Activity air = openSearch(main, 0);
		assertTrue(AppRunner.clickText(air.getWindow().getDecorView(), "快速查询"));
		final Activity board = AppRunner.awaitNext(5000);
		// The board's rows join the label and the flight number with three spaces, so the match
		// must be exact.
		AppRunner.waitFor(() -> shown(board).contains("航班号   CA1501"), 10000);
		assertTrue(shown(board).contains("航班号   MU5402"));

		// The flight search screen is still used after the board was opened over it.
		pickDestination(air, "北", "北京");
		air.findViewById(R.id.btnSearch).performClick();
		final Activity flights = AppRunner.awaitNext(5000);
		// The picked city "北京" reaches the result screen as the airport code "PEK".
		assertEquals("PEK", flights.getIntent().getStringExtra("arrive_aircode"));
		AppRunner.waitFor(() -> shown(flights).contains("航班号   CA1501"), 10000);
		assertTrue(shown(flights).contains("萧山机场-首都机场"));
		assertFalse(shown(flights).contains("MU5402"));
	}

	/** The trip screen, handed another trip (a new intent to the running screen), shows that trip's query. */
	@Test
	public void aTripScreenGivenAnotherTripShowsIt() throws Exception {
		Activity main = AppRunner.startApp();
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "出行"));
		final Activity coach = openTrip(main, 2);
		// Before the new intent, the screen shows the coach query, and its button reads "查询长途汽车".
		assertEquals("查询长途汽车", ((TextView) coach.findViewById(R.id.btnSearch)).getText().toString());
		android.content.Intent flights = new android.content.Intent(coach, TransportActivity.class)
				.putExtra("index", "airport").putExtra("name", "航班");
		// callActivityOnNewIntent delivers the flights intent to the coach activity that is
		// already running, instead of starting another activity.
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(coach, flights);
		// Waits for common_layout to hold a TransportAirportFragment, and then for a search
		// button. The button is looked up again because the old one belonged to the fragment that
		// was replaced.
		AppRunner.waitFor(() -> ((android.support.v4.app.FragmentActivity) coach).getSupportFragmentManager()
				.findFragmentById(R.id.common_layout) instanceof TransportAirportFragment, 5000);
		AppRunner.waitFor(() -> coach.findViewById(R.id.btnSearch) != null, 5000);
		assertEquals("查询航班", ((TextView) coach.findViewById(R.id.btnSearch)).getText().toString());
	}

	@Test
	public void flightWithoutStatusColour() throws Exception {
		Activity main = AppRunner.startApp();
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "出行"));
		final Activity air = openSearch(main, 0);
		assertTrue(AppRunner.clickText(air.getWindow().getDecorView(), "快速查询"));
		final Activity board = AppRunner.awaitNext(5000);
		// ZH9511's board row is still drawn, and its status text "延误" is shown.
		AppRunner.waitFor(() -> shown(board).contains("航班号   ZH9511"), 10000);
		assertTrue(shown(board).contains("延误"));
	}

	@Test
	public void aDeparturePickedAfterTheDestinationKeepsTheDestination() throws Exception {
		Activity main = AppRunner.startApp();
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "出行"));

		final Activity train = openSearch(main, 1);
		// The destination is picked first and the departure second. Both extras must then hold
		// their own codes, which shows that picking the departure leaves the destination as it
		// was.
		pickDestination(train, "上", "上海");
		pickDeparture(train, "南", "南京");
		train.findViewById(R.id.btnSearch).performClick();
		Activity trainRuns = AppRunner.awaitNext(5000);
		assertEquals("shanghai", trainRuns.getIntent().getStringExtra("arrive_city"));
		assertEquals("nanjing", trainRuns.getIntent().getStringExtra("depart_city"));

		final Activity air = openSearch(main, 0);
		pickDestination(air, "北", "北京");
		pickDeparture(air, "上", "上海");
		air.findViewById(R.id.btnSearch).performClick();
		Activity flights = AppRunner.awaitNext(5000);
		assertEquals("PEK", flights.getIntent().getStringExtra("arrive_aircode"));
		// The departure city "上海" reaches the result screen as "SHA", and the destination still
		// reaches it as "PEK".
		assertEquals("SHA", flights.getIntent().getStringExtra("depart_aircode"));
	}

	@Test
	public void tripsLeftBeforeTheirLoadFailsKeepTheAppRunning() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		// The block opens the trip module and then switches to "路况" before the trip_types load,
		// which failAfter makes fail, finishes. The test passes if the app keeps running through
		// that failure.
		AppRunner.failAfter("chuxing", "trip_types", () -> {
			assertTrue(AppRunner.clickText(root, "出行"));
			AppRunner.waitFor(() -> root.findViewById(R.id.trip_layout) != null, 10000);
			assertTrue(AppRunner.clickText(root, "路况"));
			// trip_layout disappears once the "路况" module replaces the trip module.
			AppRunner.waitFor(() -> root.findViewById(R.id.trip_layout) == null, 10000);
			return null;
		});
	}

	@Test
	public void coachStationsLeftBeforeTheirLoadFailsKeepTheAppRunning() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "出行"));
		AppRunner.waitFor(() -> ((ViewGroup) root.findViewById(R.id.trip_layout)).getChildCount() == 3, 10000);
		AppRunner.failAfter("chuxing", "bus_start_stations", () -> {
			((ViewGroup) root.findViewById(R.id.trip_layout)).getChildAt(2).performClick();
			// getNextStartedActivity only returns the intent that the tap recorded. buildActivity
			// then creates the coach screen from that intent's class name and takes it through
			// setup, pause, stop and destroy, all before its start-station load fails.
			Intent coach = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Robolectric.buildActivity(Class.forName(coach.getComponent().getClassName()).asSubclass(Activity.class), coach)
					.setup().pause().stop().destroy();
			return null;
		});
	}
}
