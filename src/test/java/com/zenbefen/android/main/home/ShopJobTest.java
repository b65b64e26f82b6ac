/*
 * Drives the shipped tabbed app under Robolectric through the shop home, search and all-goods
 * flows, checking list contents by adapter rows rather than by what happens to be laid out on
 * screen. listOf walks the view tree depth first for the AdapterView whose adapter is of a given
 * class, and rows builds every position's view afresh and collects its texts. The single test
 * keeps the main activity and its fragment container across all three stages, so each stage starts
 * from the screen the one before left. The home tab must be chosen first, and the search field on
 * the home is tapped twice.
 */
package com.zenbefen.android.main.home;

import static com.zenbefen.android.main.AppRunner.lists;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.WrapperListAdapter;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.adapter.HomeAdvGridAdapter;
import com.zenbefen.android.main.adapter.HomeGoodsListAdapter;
import com.zenbefen.android.main.adapter.HomeGridAdapter;
import com.zenbefen.android.main.detail.WebActivity;
import com.zenbefen.android.main.detail.SearchGoodsActivity;
import com.zenbefen.android.main.detail.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * From the shipped (tabbed) start, the shop home shows adverts and goods, a search
 * finds goods and keeps its word, and the home's "all goods" opens the goods list, which filters by type.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {

	/** The list or grid whose adapter is of the given class, anywhere under v. */
	static AdapterView<?> listOf(View v, Class<?> adapter) {
		// Only views that already have an adapter can match; a header/footer wrapper is unwrapped
		// first, so the test matches the app's own adapter class and not the ListView's wrapper.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			if (adapter.isInstance(a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a)) return (AdapterView<?>) v;
		}
		// Children are searched in order and the first match wins, so if two lists use the same
		// adapter class the earlier one in the tree is returned.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> found = listOf(((ViewGroup) v).getChildAt(i), adapter);
				if (found != null) return found;
			}
		// A missing list gives null, which rows turns into an empty result, so a waitFor on rows
		// keeps polling instead of failing while the screen is still loading.
		return null;
	}

	/**
	 * Each row is built with a null convertView, so every call creates a new row view and reads
	 * its texts, whether or not the list has been laid out.
	 */
	static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		// The null check sits in the loop condition, so a list that is not found yields an empty
		// list rather than a NullPointerException.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
			out.addAll(AppRunner.texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	@Test
	public void homeSearchAllGoodsAndFilter() throws Exception {
		final Activity main = AppRunner.startShipped();
		final View root = main.getWindow().getDecorView();
		final View content = main.findViewById(R.id.fragment_container);

		// The click is retried inside waitFor until the "首页" tab text exists and the click
		// succeeds.
		AppRunner.waitFor(() -> AppRunner.clickText(root, "首页"), 5000);
		// the shop home: adverts (two pictures a row), the service grid, and the goods
		AppRunner.waitFor(() -> rows(listOf(content, HomeGoodsListAdapter.class)).containsAll(Arrays.asList("自助餐双人券", "电影票单人", "洗车一次")), 10000);
		// The advert grid has exactly one adapter row, which carries both pictures.
		assertEquals(1, listOf(content, HomeAdvGridAdapter.class).getAdapter().getCount());
		assertTrue(rows(listOf(content, HomeGridAdapter.class)).containsAll(Arrays.asList("年末特惠", "新店开业")));
		// The row is built with no parent, and its picture view may have no listener of its own,
		// so the nearest ancestor that has one is found before clicking.
		View ad = listOf(content, HomeAdvGridAdapter.class).getAdapter().getView(0, null, null).findViewById(R.id.order_grid_item_pic02);
		while (!ad.hasOnClickListeners()) ad = (View) ad.getParent();
		ad.performClick();
		// The advert starts a new activity; its class and the "title" extra are what the advert
		// chose.
		Activity adPage = AppRunner.awaitNext(5000);
		assertEquals(WebActivity.class, adPage.getClass());
		assertEquals("会员日", adPage.getIntent().getStringExtra("title"));

		// search: the goods that hold the word, and the word kept in the history
		root.findViewById(R.id.order_home_search_ed).performClick();
		// Tapping the home's search field does not take typing in place: it opens a separate
		// search screen, which has its own field with the same id.
		Activity search = AppRunner.awaitNext(5000);
		assertEquals(SearchGoodsActivity.class, search.getClass());
		EditText word = (EditText) search.findViewById(R.id.order_home_search_ed);
		word.setText("电影");
		// The search is sent as the keyboard's search action on the field, just as the IME would
		// send it.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final Activity result = AppRunner.awaitNext(5000);
		assertEquals(SearchResultActivity.class, result.getClass());
		// Matching on the string form of all lists accepts the goods name in any row of any list
		// on the result screen.
		AppRunner.waitFor(() -> lists(result.getWindow().getDecorView()).toString().contains("电影票单人"), 10000);
		// Absence is checked only after the wait above has seen the results arrive, so an empty,
		// still-loading screen cannot pass it.
		assertTrue(!lists(result.getWindow().getDecorView()).toString().contains("洗车一次"));
		// This is the home's field again (root belongs to main), which opens a fresh search screen
		// where the history should show.
		root.findViewById(R.id.order_home_search_ed).performClick();
		final Activity again = AppRunner.awaitNext(5000);
		// The check passes only when some list's texts are exactly the one searched word.
		AppRunner.waitFor(() -> lists(again.getWindow().getDecorView()).contains(Arrays.asList("电影")), 5000);

		// all goods: the shop's goods list (its tab), by type
		main.findViewById(R.id.allgoods_listitem_saled).performClick();
		// The all-goods view replaces the home inside the same fragment container; its filter bar
		// is the sign that it is showing.
		AppRunner.waitFor(() -> content.findViewById(R.id.search_allgoods_rl) != null, 5000);
		// Before any filter, all three goods are listed, as on the home.
		AppRunner.waitFor(() -> rows(listOf(content, HomeGoodsListAdapter.class)).containsAll(Arrays.asList("自助餐双人券", "电影票单人", "洗车一次")), 10000);
		content.findViewById(R.id.search_allgoods_rl).performClick();
		// The filter opens a popup window, which the application shadow reports as the latest one.
		View types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Types are picked in two levels, a type and then a kind within it; clickText returns
		// false if the text is not in the popup.
		assertTrue(AppRunner.clickText(types, "电影"));
		assertTrue(AppRunner.clickText(types, "影院"));
		// The filtered list may arrive asynchronously, so the wait lasts until only the cinema
		// ticket is left.
		AppRunner.waitFor(() -> {
			List<String> shown = rows(listOf(content, HomeGoodsListAdapter.class));
			return shown.contains("电影票单人") && !shown.contains("自助餐双人券") && !shown.contains("洗车一次");
		}, 10000);
	}
}
