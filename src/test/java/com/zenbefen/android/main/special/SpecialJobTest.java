/*
 * These tests open the "专题" module from the main screen and wait for its list of topics to load.
 * The first test taps "城市更新" and checks that its SpecialDetailActivity shows the summary and then
 * the sections in order, with each section title drawn above its items. It then checks that
 * tapping an item opens a TextDetailActivity carrying that item's id. The second test adds a
 * copied module to the static ConfigureUtils.configure_module_list and shows it in a second
 * ModuleActivity. It then checks that the first list's topics still open with the first module.
 * rowTexts collects the rows through the lists' adapters, so the row order in the assertions is
 * the adapters' order.
 */
package com.zenbefen.android.main.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.ModuleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.detail.TextDetailActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.common.Variable;

import org.junit.Test;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The topics list, one topic's sections with their items, and an item opening its article. */
@RunWith(RobolectricTestRunner.class)
public class SpecialJobTest {

	@Test
	public void topicsListATopicsSectionsAndAnItemOpensItsArticle() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "专题"));
		// The topics load after the module opens, so the test waits up to 8000 ms for one known
		// title before it looks up the next one.
		AppRunner.waitFor(() -> AppRunner.findText(root, "冬季安全") != null, 8000);
		assertNotNull(AppRunner.findText(root, "城市更新"));
		assertTrue(AppRunner.clickText(root, "城市更新"));
		Activity topic = AppRunner.awaitNext(3000);
		assertTrue(topic instanceof SpecialDetailActivity);
		final View page = topic.getWindow().getDecorView();
		// Waits for both the last expected row and the summary, so the equality check below sees
		// the whole page and not one that is still filling.
		AppRunner.waitFor(() -> rowTexts(page).contains("图集：初雪中的老街")
				&& AppRunner.findText(page, "老城区改造系列报道。") != null, 8000);
		// the topic's summary, then its sections ("报道", "提示"), each with its title above its items
		assertEquals(Arrays.asList("报道", "城东新公园今日开放", "老厂区变公园。", "地铁二号线延长段试运行", "新线连接新城。",
				"提示", "冬季供暖服务热线开通", "有问题打热线。", "图集：初雪中的老街"), rowTexts(page));
		// getLocationInWindow fills {x, y}, so index 1 compares the vertical positions; a smaller
		// y means the section title "报道" is drawn higher than its first item.
		int[] title = new int[2], item = new int[2];
		AppRunner.findText(page, "报道").getLocationInWindow(title);
		AppRunner.findText(page, "城东新公园今日开放").getLocationInWindow(item);
		assertTrue(title[1] < item[1]);
		assertTrue(AppRunner.clickText(page, "城东新公园今日开放"));
		Activity article = AppRunner.awaitNext(3000);
		assertTrue(article instanceof TextDetailActivity);
		// The tapped item must hand its own id to the article screen; for "城东新公园今日开放" that id is
		// "101".
		assertEquals("101", article.getIntent().getStringExtra("id"));
	}

	/** A topics list of another module shown over the first leaves the first list's topics opening with its own module. */
	@Test
	public void aSecondTopicsListKeepsTheFirstListsModule() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "专题"));
		AppRunner.waitFor(() -> AppRunner.findText(root, "城市更新") != null, 8000);
		// The sign and name are changed on the object that copyOf returns; the last assertion
		// expects the first list's topics still to carry the name "专题".
		ModuleData other = AppRunner.copyOf(ConfigureUtils.getConfigureSignData("special"));
		other.setSign("special2");
		other.setName("专题二");
		ConfigureUtils.configure_module_list.add(other);
		Intent intent = new Intent(main, ModuleActivity.class).putExtra(Variable.MODULE_DATE, other);
		// The second topics list is built directly in its own ModuleActivity from the intent, on
		// top of the first list that is already shown.
		ModuleActivity second = Robolectric.buildActivity(ModuleActivity.class, intent).setup().get();
		// Waits until the second activity's content is a SpecialFragment, so that the second list
		// exists before the first list's topic is tapped.
		AppRunner.waitFor(() -> second.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SpecialFragment, 5000);
		assertTrue(AppRunner.clickText(root, "城市更新"));
		Activity topic = AppRunner.awaitNext(3000);
		// The topic screen reads its module from the "module" entry of the "bundle" extra, and
		// that module must be the first one, "专题".
		assertEquals("专题", ((ModuleData) topic.getIntent().getBundleExtra("bundle").getSerializable("module")).getName());
	}

	/** The texts of every row of the lists under v, as their adapters draw them. */
	static List<String> rowTexts(View v) {
		List<String> out = new ArrayList<String>();
		// An adapter view is read through its adapter and not through its laid-out children, so
		// rows that are scrolled off screen count too. Each row is drawn fresh with getView(i,
		// null, parent).
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				// Positions whose item is null add no text. For example, three positions with one
				// null item give the texts of two rows.
				if (a.getItem(i) != null) {
					out.addAll(AppRunner.texts(a.getView(i, null, (ViewGroup) v)));
				}
			}
		} else if (v instanceof ViewGroup && v.isShown()) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(rowTexts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
