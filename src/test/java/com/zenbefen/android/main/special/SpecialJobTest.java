package com.zenbefen.android.main.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.detail.TextDetailActivity;

import org.junit.Test;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The topics list, one topic's sections with their items, and an item opening its article. */
@RunWith(RobolectricTestRunner.class)
public class SpecialJobTest {

	@Test
	public void topicsListATopicsSectionsAndAnItemOpensItsArticle() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "专题"));
		AppRunner.waitFor(() -> AppRunner.findText(root, "冬季安全") != null, 8000);
		assertNotNull(AppRunner.findText(root, "城市更新"));
		assertTrue(AppRunner.clickText(root, "城市更新"));
		Activity topic = AppRunner.awaitNext(3000);
		assertTrue(topic instanceof SpecialDetailActivity);
		final View page = topic.getWindow().getDecorView();
		AppRunner.waitFor(() -> rowTexts(page).contains("图集：初雪中的老街")
				&& AppRunner.findText(page, "老城区改造系列报道。") != null, 8000);
		// the topic's summary, then its sections ("报道", "提示"), each with its title above its items
		assertEquals(Arrays.asList("报道", "城东新公园今日开放", "老厂区变公园。", "地铁二号线延长段试运行", "新线连接新城。",
				"提示", "冬季供暖服务热线开通", "有问题打热线。", "图集：初雪中的老街"), rowTexts(page));
		int[] title = new int[2], item = new int[2];
		AppRunner.findText(page, "报道").getLocationInWindow(title);
		AppRunner.findText(page, "城东新公园今日开放").getLocationInWindow(item);
		assertTrue(title[1] < item[1]);
		assertTrue(AppRunner.clickText(page, "城东新公园今日开放"));
		Activity article = AppRunner.awaitNext(3000);
		assertTrue(article instanceof TextDetailActivity);
		assertEquals("101", article.getIntent().getStringExtra("id"));
	}

	/** The texts of every row of the lists under v, as their adapters draw them. */
	static List<String> rowTexts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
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
