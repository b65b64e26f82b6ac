package com.zenbefen.android.main.home;

import static com.zenbefen.android.main.AppRunner.lists;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.detail.TextDetailActivity;
import com.zenbefen.android.main.detail.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The card, order and coupon modules list their rows and open a row's detail. */
@RunWith(RobolectricTestRunner.class)
public class CardOrderCouponJobTest {

	/** A shown list that holds the first text and none of the others. */
	static boolean listed(View v, String text, String... not) {
		for (List<String> l : lists(v)) {
			boolean ok = l.contains(text);
			for (String n : not) ok &= !l.contains(n);
			if (ok) return true;
		}
		return false;
	}

	@Test
	public void cardsOrdersAndCouponsListAndOpenTheirDetails() throws Exception {
		final Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();

		// cards: two cards with their items; an item opens the detail of its module
		assertTrue(AppRunner.clickText(root, "卡券"));
		AppRunner.waitFor(() -> listed(root, "视频推荐") && listed(root, "今日要闻"), 10000);
		assertTrue(listed(root, "地铁二号线延长段试运行"));
		assertTrue(AppRunner.clickText(root, "城东新公园今日开放"));
		Activity detail = AppRunner.awaitNext(5000);
		assertEquals(TextDetailActivity.class, detail.getClass());
		assertEquals("101", detail.getIntent().getStringExtra("id"));

		// orders: all of them under the first tab, the unpaid one alone under 待付款; a row opens its page
		assertTrue(AppRunner.clickText(root, "我的订单"));
		AppRunner.waitFor(() -> listed(root, "温泉门票"), 10000);
		assertTrue(listed(root, "自助餐双人券") && listed(root, "电影票单人") && listed(root, "总价：128"));
		assertTrue(AppRunner.clickText(root, "待付款"));
		AppRunner.waitFor(() -> listed(root, "电影票单人", "自助餐双人券", "温泉门票"), 10000);
		assertTrue(listed(root, "待付款", "已付款"));
		assertTrue(AppRunner.clickText(root, "电影票单人"));
		Activity page = AppRunner.awaitNext(5000);
		assertEquals(WebActivity.class, page.getClass());

		// coupons: two unused ones, the used one under 已使用
		assertTrue(AppRunner.clickText(root, "优惠券"));
		AppRunner.waitFor(() -> listed(root, "券号：C003", "券号：C002"), 10000);
		assertTrue(listed(root, "券号：C001", "券号：C002"));
		assertTrue(AppRunner.clickText(root, "已使用"));
		AppRunner.waitFor(() -> listed(root, "券号：C002", "券号：C001"), 10000);
		assertTrue(AppRunner.clickText(root, "洗车一次"));
		assertEquals(WebActivity.class, AppRunner.awaitNext(5000).getClass());
	}
}
