package com.zenbefen.android.main.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The module grid lists modules and opens one; the card pages page through their cards.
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
}
