package com.zenbefen.android.main.share;

import static com.zenbefen.android.main.comment.CommentJobTest.slide;
import static com.zenbefen.android.main.user.LoginJobTest.click;
import static com.zenbefen.android.main.user.LoginJobTest.findTag;
import static com.zenbefen.android.main.user.LoginJobTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An article's share screen shows its title, link and the configured platforms; failures are reported. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

	@Test
	public void shareAnArticle() throws Exception {
		final Activity share = open(article());
		View root = share.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "新浪微博"));
		assertArticle(((EditText) share.findViewById(R.id.comment_share_input_et)).getText().toString());
		// the Weibo stand-in cannot be reached: its error is shown and the screen stays
		click(share.findViewById(R.id.share_submit_btn));
		assertEquals("Weibo sharing is not available", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());

		click(share.findViewById(R.id.share_close_btn));
		assertTrue(AppRunner.clickText(root, "QQ好友"));
		// QQ answers through its error callback: the screen reports the failure and closes
		AppRunner.waitFor(() -> share.isFinishing(), 5000);
	}

	/** Every configured tile shows and runs to its answer; SMS and e-mail get the article's text and link. */
	@Test
	public void everyTileRunsToItsAnswer() throws Exception {
		Activity article = article();
		final Activity share = open(article);
		assertEquals(Arrays.asList("新浪微博", "腾讯微博", "短信", "邮件", "QQ好友", "QQ空间", "微信好友", "微信朋友圈"),
				AppRunner.rowTexts(share.findViewById(R.id.grid)));
		// Tencent Weibo signs in first: its stand-in refuses, the screen says so and stays
		assertTrue(AppRunner.clickText(share.getWindow().getDecorView(), "腾讯微博"));
		AppRunner.waitFor(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertFalse(share.isFinishing());

		assertTrue(AppRunner.clickText(share.getWindow().getDecorView(), "短信"));
		assertTrue(share.isFinishing());
		assertArticle(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("sms_body"));
		assertTrue(AppRunner.clickText(open(article).getWindow().getDecorView(), "邮件"));
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertArticle(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// Qzone answers through its error callback; WeChat is not installed
		final Activity qzone = open(article);
		assertTrue(AppRunner.clickText(qzone.getWindow().getDecorView(), "QQ空间"));
		AppRunner.waitFor(() -> qzone.isFinishing(), 5000);
		for (String tile : new String[] {"微信好友", "微信朋友圈"}) {
			Activity wx = open(article);
			assertTrue(AppRunner.clickText(wx.getWindow().getDecorView(), tile));
			assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
			assertTrue(wx.isFinishing());
		}
	}

	/** With no text of its own, a share of an article whose picture link is long still opens, with both links. */
	@Test
	public void anArticleWithALongPictureLinkOpensItsShareScreen() throws Exception {
		Intent intent = new Intent(open(article()).getIntent());
		intent.removeExtra("content");
		String pic = "http://127.0.0.1:8088/material/news/img/2026/12/16/3f2a9c8e7b6d5a4f3e2d1c0b9a8f7e6d5c4b3a29.jpg?imageView2/2/w/640/h/360";
		intent.putExtra("pic_url", pic);
		Activity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		assertTrue(AppRunner.clickText(share.getWindow().getDecorView(), "短信"));
		String body = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("sms_body");
		assertTrue(body, body.contains("http://127.0.0.1:8088/pages/news101.html") && body.contains(pic));
	}

	/** The first slide of the start screen opens its article. */
	private static Activity article() throws Exception {
		click(slide(AppRunner.startApp(), 0));
		Activity article = AppRunner.awaitNext(5000);
		idle(2000);
		return article;
	}

	/** The article's share button opens the share screen. */
	private static Activity open(Activity article) throws Exception {
		click(findTag(article.getWindow().getDecorView(), 3));
		Activity share = AppRunner.awaitNext(5000);
		assertEquals(ShareActivity.class, share.getClass());
		return share;
	}

	private static void assertArticle(String text) {
		assertTrue(text, text.startsWith("城东新公园今日开放") && text.contains("http://127.0.0.1:8088/pages/news101.html"));
	}
}
