package com.zenbefen.android.main.share;

import static com.zenbefen.android.main.comment.CommentJobTest.slide;
import static com.zenbefen.android.main.user.LoginJobTest.click;
import static com.zenbefen.android.main.user.LoginJobTest.findTag;
import static com.zenbefen.android.main.user.LoginJobTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 13: an article's share screen shows its title, link and the configured platforms; failures are reported. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

	@Test
	public void shareAnArticle() throws Exception {
		final Activity main = AppRunner.startApp();
		click(slide(main, 0));
		Activity article = AppRunner.awaitNext(5000);
		idle(2000);
		click(findTag(article.getWindow().getDecorView(), 3));
		final Activity share = AppRunner.awaitNext(5000);
		assertEquals(ShareActivity.class, share.getClass());
		View root = share.getWindow().getDecorView();
		assertNotNull(AppRunner.findText(root, "新浪微博"));
		assertNotNull(AppRunner.findText(root, "QQ好友"));

		assertTrue(AppRunner.clickText(root, "新浪微博"));
		String text = ((EditText) share.findViewById(R.id.comment_share_input_et)).getText().toString();
		assertTrue(text.startsWith("城东新公园今日开放"));
		assertTrue(text.contains("http://127.0.0.1:8088/pages/news101.html"));
		// the Weibo stand-in cannot be reached: its error is shown and the screen stays
		click(share.findViewById(R.id.share_submit_btn));
		assertEquals("Weibo sharing is not available", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());

		click(share.findViewById(R.id.share_close_btn));
		assertTrue(AppRunner.clickText(root, "QQ好友"));
		// QQ answers through its error callback: the screen reports the failure and closes
		AppRunner.waitFor(() -> share.isFinishing(), 5000);
	}
}
