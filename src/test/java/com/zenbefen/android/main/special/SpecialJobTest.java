package com.zenbefen.android.main.special;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.detail.TextDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 24: the topics list, one topic's sections with their items, and an item opening its article. */
@RunWith(RobolectricTestRunner.class)
public class SpecialJobTest {

	@Test
	public void topicsListATopicsSectionsAndAnItemOpensItsArticle() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "专题"));
		try { AppRunner.waitFor(() -> AppRunner.findText(root, "冬季安全") != null, 8000); } finally { System.out.println("SP1 " + AppRunner.texts(root)); }
		assertNotNull(AppRunner.findText(root, "城市更新"));
		assertTrue(AppRunner.clickText(root, "城市更新"));
		Activity topic = AppRunner.awaitNext(3000);
		assertTrue(topic instanceof SpecialDetailActivity);
		final View page = topic.getWindow().getDecorView();
		try { AppRunner.waitFor(() -> AppRunner.findText(page, "地铁二号线延长段试运行") != null, 8000); } finally { System.out.println("SP2 " + AppRunner.texts(page)); }
		assertNotNull(AppRunner.findText(page, "报道"));
		assertNotNull(AppRunner.findText(page, "提示"));
		assertNotNull(AppRunner.findText(page, "冬季供暖服务热线开通"));
		assertTrue(AppRunner.clickText(page, "城东新公园今日开放"));
		Activity article = AppRunner.awaitNext(3000);
		assertTrue(article instanceof TextDetailActivity);
	}
}
