package com.zenbefen.android.main.home;

import static com.zenbefen.android.main.user.LoginJobTest.click;
import static com.zenbefen.android.main.user.LoginJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.MainScreensJobTest;
import com.zenbefen.android.main.ModuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 37: the module grid lists modules and opens one; the card pages page through their cards;
 * in the tabbed template a module opened from the grid hands the next one to ModuleActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleGridJobTest {

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	/** Taps the text's nearest clickable view inside the given view (the module's content, not the menu). */
	static void tap(View in, String text) {
		View v = AppRunner.findText(in, text);
		while (!(v.isClickable() && v.hasOnClickListeners())) v = (View) v.getParent();
		v.performClick();
	}

	/** The texts of the pager's page that is on screen. */
	static List<String> shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return AppRunner.texts(pager.getChildAt(i));
		return new ArrayList<String>();
	}

	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.addAll(AppRunner.texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	@Test
	public void gridOpensAModuleAndCardsPage() throws Exception {
		final FragmentActivity main = (FragmentActivity) AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		final View content = main.findViewById(R.id.sild_menu);

		// the grid (ModuleFragment, app_list) shows its modules; a tap opens one
		assertTrue(AppRunner.clickText(root, "应用"));
		AppRunner.waitFor(() -> AppRunner.findText(content, "便民电话") != null, 10000);
		assertNotNull(AppRunner.findText(content, "路况"));
		assertNotNull(AppRunner.findText(content, "公交"));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.sild_menu) instanceof ModuleFragment);
		tap(content, "便民电话");
		AppRunner.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.sild_menu) instanceof MobileFragment, 5000);

		// single card: a pager of cards that pages on
		assertTrue(AppRunner.clickText(root, "卡片"));
		AppRunner.waitFor(() -> find(content, ViewPager.class) != null && find(content, ViewPager.class).getAdapter() != null
				&& find(content, ViewPager.class).getAdapter().getCount() >= 2, 10000);
		final ViewPager pager = find(content, ViewPager.class);
		AppRunner.waitFor(() -> !shown(pager).isEmpty(), 5000);
		final List<String> first = shown(pager);
		pager.setCurrentItem(1, false);
		AppRunner.waitFor(() -> !shown(pager).isEmpty() && !shown(pager).equals(first), 5000);
		final List<String> second = shown(pager);

		// list of cards: the same cards one under another in a list
		assertTrue(AppRunner.clickText(root, "卡片列表"));
		AppRunner.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.sild_menu) instanceof VerticalPagerFragment
				&& rows(find(content, ListView.class)).containsAll(Arrays.asList(first.get(0), second.get(0))), 10000);
	}

	/**
	 * The tabbed template lists the grid under "more" and opens its modules over the tabs; the user
	 * centre opened from it signs in, and the module it then shows runs in ModuleActivity.
	 */
	@Test
	@Config(instrumentedPackages = "template.tabbed")
	public void tabbedGridOpensTheUserCentreInModuleActivity() throws Exception {
		final FragmentActivity main = (FragmentActivity) MainScreensJobTest.startWith("tabbed");
		final View root = main.getWindow().getDecorView();
		AppRunner.waitFor(() -> AppRunner.clickText(root, "更多"), 5000);
		AppRunner.waitFor(() -> AppRunner.clickText(root, "应用"), 5000);
		AppRunner.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ModuleFragment
				&& AppRunner.findText(root, "路况") != null, 10000);
		// the user centre is a row further down the grid
		assertTrue(AppRunner.clickText(root, "用户中心"));
		AppRunner.waitFor(() -> main.findViewById(R.id.login_btn) != null && main.findViewById(R.id.login_btn).isShown(), 5000);
		type(main, R.id.login_user_name, "demo");
		type(main, R.id.login_pwd, "123456");
		click(main.findViewById(R.id.login_btn));
		final Activity centre = AppRunner.awaitNext(5000);
		assertEquals(ModuleActivity.class, centre.getClass());
		AppRunner.waitFor(() -> {
			TextView name = (TextView) centre.findViewById(R.id.user_center_name);
			return name != null && name.isShown() && "demo".equals(name.getText().toString());
		}, 5000);
	}
}
