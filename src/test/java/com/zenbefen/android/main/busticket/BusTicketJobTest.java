/*
 * Exercises the coach ticket module from the main screen: the notice panel opened and closed by
 * swipes, a departure load that fails after the module is left, a search through login, booking
 * and the order list, a route with no runs, and editing a passenger's ticket type. openBusTicket
 * starts every test but one from the same point, the departure field reading 东站. nextController
 * turns the last started intent into a controller so a test can pause, resume and destroy that
 * screen itself. tapDay walks the view tree depth-first, and swipe sends a single down and up
 * pair.
 */
package com.zenbefen.android.main.busticket;

import static com.zenbefen.android.main.AppRunner.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.bean.BusTicketPassengerBean;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** Coach tickets: search, book with a passenger, the unpaid order, from the 汽车票 module. */
@RunWith(RobolectricTestRunner.class)
public class BusTicketJobTest {

	/** Shows the activity the app started last and hands back its controller, to drive its life. */
	private static ActivityController<?> nextController() throws Exception {
		// A one-element array lets the lambda keep the intent it polled, since
		// getNextStartedActivity hands each started intent out only once.
		final Intent[] next = new Intent[1];
		AppRunner.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
		// The class is loaded from the intent's component name, and setup runs create, start and
		// resume; unlike awaitNext, this hands back the controller.
		return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup();
	}

	/** Taps the first day of that number that the calendar offers: today's, as the days before it are not offered. */
	private static boolean tapDay(View v, String day) {
		// The whole text must equal the day and the view must be clickable: on the 5th, "5"
		// matches but "15" does not, and a cell for 5 with no listener is passed over.
		if (v instanceof TextView && day.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) {
			return v.performClick();
		}
		// The instanceof test in the loop condition stops at leaves, and children are tried in
		// order, so the first match in layout order is tapped.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (tapDay(((ViewGroup) v).getChildAt(i), day)) {
				return true;
			}
		}
		return false;
	}

	/** Starts the app and opens the 汽车票 module, which shows its departure station. */
	private static Activity openBusTicket() throws Exception {
		final Activity main = AppRunner.startApp();
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "汽车票"));
		// The null check comes first because the module's views may not be in the window yet, and
		// the cast relies on busticket_start being a TextView.
		AppRunner.waitFor(() -> main.findViewById(R.id.busticket_start) != null
				&& "东站".equals(((TextView) main.findViewById(R.id.busticket_start)).getText().toString()), 10000);
		return main;
	}

	/** Drags a finger on the view from one height to another, as a swipe. */
	private static void swipe(View v, float fromY, float toY) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Both events share the same down time, and the up event lands at another height with no
		// move events between them.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
		AppRunner.waitFor(() -> true, 1000);
	}

	@Test
	public void noticeSwipedUpOpensAndSwipedDownCloses() throws Exception {
		final Activity main = openBusTicket();
		// The fragment is found by the sild_menu container id, and its noticeView field is read by
		// reflection once it has been set.
		Object fragment = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.sild_menu);
		AppRunner.waitFor(() -> ReflectionHelpers.getField(fragment, "noticeView") != null, 10000);
		View notice = ReflectionHelpers.getField(fragment, "noticeView");
		// A swipe up, from 400 to 100 on the web view, must attach the notice; a swipe down on the
		// notice's own layout must detach it again.
		swipe(main.findViewById(R.id.busticket_checkedweb_view), 400, 100);
		assertTrue(notice.isAttachedToWindow());
		swipe(notice.findViewById(R.id.busticket_checked_pop_rl), 100, 400);
		assertFalse(notice.isAttachedToWindow());
	}

	@Test
	public void departuresLeftBeforeTheirLoadFailsKeepTheAppRunning() throws Exception {
		final Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		// The lambda opens the module and then leaves it for 路况 before the departure load fails;
		// the test passes only if nothing throws.
		AppRunner.failAfter("busticket", "bus_start_stations", () -> {
			assertTrue(AppRunner.clickText(root, "汽车票"));
			AppRunner.waitFor(() -> main.findViewById(R.id.busticket_start) != null, 10000);
			assertTrue(AppRunner.clickText(root, "路况"));
			// A null departure field shows that the module's views have left the screen.
			AppRunner.waitFor(() -> main.findViewById(R.id.busticket_start) == null, 10000);
			return null;
		});
	}

	@Test
	public void searchBookAndOrder() throws Exception {
		final Activity main = openBusTicket();
		((TextView) main.findViewById(R.id.busticket_end)).setText("西湖");
		main.findViewById(R.id.busticket_date_ll).performClick();
		final Activity cal = AppRunner.awaitNext(5000);
		Calendar today = Calendar.getInstance();
		assertTrue(tapDay(cal.getWindow().getDecorView(), String.valueOf(today.get(Calendar.DAY_OF_MONTH))));
		// The expected date is built the same way, for example 16 December gives "12月16日";
		// startsWith allows text after the date.
		final String picked = new SimpleDateFormat("MM月dd日").format(today.getTime());
		AppRunner.waitFor(() -> ((TextView) main.findViewById(R.id.busticket_date)).getText().toString().startsWith(picked), 5000);
		main.findViewById(R.id.busticket_check_but).performClick();
		final Activity runs = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> shown(runs).contains("中型中级"), 10000);
		// A run's row is compared as the list of its shown texts, in order.
		assertTrue(shown(runs).contains("[14:00, 东站, 西湖, ￥30, 中型中级   余票:12]"));

		// a run asks for a login first
		assertTrue(AppRunner.clickText(runs.getWindow().getDecorView(), "14:00"));
		final Activity login = AppRunner.awaitNext(5000);
		((TextView) login.findViewById(R.id.login_name_et)).setText("demo");
		((TextView) login.findViewById(R.id.login_pwd_et)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		AppRunner.waitFor(() -> login.isFinishing(), 10000);
		// The first tap on the run led to the login screen, so the run is tapped again once login
		// has finished.
		assertTrue(AppRunner.clickText(runs.getWindow().getDecorView(), "14:00"));
		final Activity book = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> shown(book).contains("满30减5"), 5000);

		// no passenger: the code's own message
		book.findViewById(R.id.busticket_book_but).performClick();
		assertEquals("请选择乘车人", ShadowToast.getTextOfLatestToast());

		// a new passenger, added and picked in the passenger list
		assertTrue(AppRunner.clickText(book.getWindow().getDecorView(), "添加乘车人"));
		// A controller is needed here instead of awaitNext, because the list is later paused,
		// resumed and destroyed by the test.
		ActivityController<?> pick = nextController();
		final Activity list = (Activity) pick.get();
		AppRunner.waitFor(() -> shown(list).contains("张三"), 5000);
		pick.get().findViewById(R.id.busticket_passenger_add_but).performClick();
		final Activity info = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> "成人票".equals(((TextView) info.findViewById(R.id.busticket_passenger_tickettype)).getText().toString()), 5000);
		((TextView) info.findViewById(R.id.busticket_passenger_name)).setText("王五");
		((TextView) info.findViewById(R.id.busticket_passenger_id)).setText("110101199003072535");
		((TextView) info.findViewById(R.id.busticket_passenger_phone)).setText("13800000009");
		info.findViewById(R.id.busticket_passenger_save_but).performClick();
		AppRunner.waitFor(() -> info.isFinishing(), 5000);
		// The list shows the newly saved 王五 only after this pause and resume.
		pick.pause().resume();
		AppRunner.waitFor(() -> shown(list).contains("王五"), 5000);
		assertTrue(AppRunner.clickText(list.getWindow().getDecorView(), "王五"));
		AppRunner.pressBack(list);
		// The list is destroyed after back is pressed, so the booking screen is left showing the
		// picked passenger.
		pick.destroy();
		AppRunner.waitFor(() -> shown(book).contains("王五"), 5000);
		Thread.sleep(1000); // the button takes one tap a second (real time)
		book.findViewById(R.id.busticket_book_but).performClick();
		final Activity confirm = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> shown(confirm).contains("K103"), 5000);
		assertTrue(shown(confirm).contains("王五"));
		confirm.findViewById(R.id.busticket_orderconfirm_gopay).performClick();
		// The payment fails with this toast, which leaves the order unpaid for the check under
		// 我的车票.
		AppRunner.waitFor(() -> "获取支付流水号失败".equals(ShadowToast.getTextOfLatestToast()), 5000);

		// the order under 我的车票, unpaid, with its details
		// back on the main screen (it was covered while signed out): it pauses and resumes
		new android.app.Instrumentation().callActivityOnPause(main);
		new android.app.Instrumentation().callActivityOnResume(main);
		// The order row is matched whole, including the price written as ￥30.0 and the state 待支付.
		main.findViewById(R.id.busticket_myticket).performClick();
		AppRunner.waitFor(() -> shown(main).contains("[东站 → 西湖, 2026-12-16 14:00, 成人票1张, K103 车次, ￥30.0, 待支付]"), 5000);
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "K103 车次"));
		final Activity order = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> shown(order).contains("K103"), 5000);
		assertTrue(shown(order).contains("王五"));
		// K101 is an order this test did not create; it opens from the same list and shows its
		// number with its bus type.
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "K101 车次"));
		final Activity paid = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> shown(paid).contains("K101  大型高一"), 5000);
	}

	@Test
	public void routeWithoutRunsShowsNone() throws Exception {
		final Activity main = openBusTicket();
		((TextView) main.findViewById(R.id.busticket_end)).setText("西湖");
		main.findViewById(R.id.busticket_check_but).performClick();
		final Activity runs = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> shown(runs).contains("中型中级"), 10000);

		// another destination, which no run goes to
		runs.findViewById(R.id.busticket_end_rl).performClick();
		// The destination field on the runs screen opens a city list, which loads before 上海 can be
		// tapped.
		final Activity cities = AppRunner.awaitNext(5000);
		AppRunner.waitFor(() -> shown(cities).contains("上海"), 10000);
		assertTrue(AppRunner.clickText(cities.getWindow().getDecorView(), "上海"));
		// The header changes to the new route first; then the runs are reloaded, and none remain.
		AppRunner.waitFor(() -> shown(runs).contains("东站 至 上海"), 5000);
		AppRunner.waitFor(() -> !shown(runs).contains("中型中级"), 10000);
	}

	@Test
	public void editedPassengerKeepsTicketType() throws Exception {
		final Activity main = openBusTicket();
		// A passenger whose ticket type is 儿童票 is passed in as PASSENGERBEAN with
		// PassengerInfoType 0, so the screen opens to edit that passenger.
		BusTicketPassengerBean child = new BusTicketPassengerBean();
		child.setMdid("2");
		child.setRealname("李四");
		child.setTickettype("儿童票");
		child.setProvetype("身份证");
		child.setIdnum("110101201001011234");
		child.setMobile("13800000003");
		Intent edit = new Intent(main, PassengerInfoActivity.class).putExtra("PassengerInfoType", 0).putExtra("PASSENGERBEAN", child);
		final Activity info = Robolectric.buildActivity(PassengerInfoActivity.class, edit).setup().get();
		// The check waits for tecketTypeList to fill, so the shown type is read after the type
		// list loads and must still be 儿童票.
		AppRunner.waitFor(() -> !((List<?>) ReflectionHelpers.getField(info, "tecketTypeList")).isEmpty(), 5000);
		assertEquals("儿童票", ((TextView) info.findViewById(R.id.busticket_passenger_tickettype)).getText().toString());
	}
}
