/*
 * Tests the Weibo module through the main menu. The first test shows the first group's posts,
 * switches to the second group's tab, opens a post's detail with its comments and picture viewer,
 * then uses the action bar switch to reach the users page and one user's posts. The second test
 * replaces the tab list with a single group after the second tab was chosen and checks that the
 * selection falls back. The third builds WeiboCommentActivity directly from an intent carrying
 * "weibo_id" and "token" and checks its submit and close buttons.
 */
package com.zenbefen.android.main.weibo;

import static com.zenbefen.android.main.AppRunner.awaitNext;
import static com.zenbefen.android.main.AppRunner.clickText;
import static com.zenbefen.android.main.AppRunner.rowTexts;
import static com.zenbefen.android.main.AppRunner.texts;
import static com.zenbefen.android.main.AppRunner.waitFor;
import static com.zenbefen.android.main.AppRunner.withTag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.obdelin.pager.TabData;
import com.obdelin.pager.TabLayout;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Weibo groups: two groups of posts, a post's detail and picture, the user list and a user's own posts; the comment screen's close and submit. */
@RunWith(RobolectricTestRunner.class)
public class WeiboJobTest {

	@Test
	public void groups() throws Exception {
		Activity main = AppRunner.startApp();
		final View menu = main.getWindow().getDecorView();
		assertTrue(clickText(menu, "微博"));
		// A post from the first group must appear before the tab titles and the other post are
		// checked, since the list fills in later.
		waitFor(() -> rowTexts(menu).contains("早高峰人民路车多，请绕行。"), 10000);
		assertTrue(texts(menu).containsAll(Arrays.asList("政务微博", "媒体微博", "今日起城东新公园开放。")));
		assertTrue(clickText(menu, "媒体微博"));
		waitFor(() -> rowTexts(menu).contains("地铁二号线延长段试运行。"), 10000);
		// The second group's list includes a repost, which the user page test below relies on.
		assertTrue(rowTexts(menu).contains("转发：早高峰路况提示。"));

		assertTrue(clickText(menu, "今日起城东新公园开放。"));
		Activity detail = awaitNext(5000);
		View d = detail.getWindow().getDecorView();
		assertTrue(texts(d).containsAll(Arrays.asList("本市发布", "今日起城东新公园开放。", "来自:新浪微博")));
		waitFor(() -> rowTexts(d).containsAll(Arrays.asList("周末就去。", "点赞。")), 10000);
		// The content image must have a click listener, and the viewer it opens carries the
		// picture's address as its "url" extra.
		assertTrue(d.findViewById(R.id.content_img).performClick());
		Activity viewer = awaitNext(5000);
		assertEquals("http://127.0.0.1:8088/pic/news101.png", viewer.getIntent().getStringExtra("url"));

		// the action bar's switch turns the pages over to the groups' users
		withTag(menu, 1).performClick();
		// On each poll the whole window is drawn into a 480×800 bitmap before the rows are read,
		// so the rows are checked after a draw pass over the switched pages.
		final Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		waitFor(() -> {
			menu.draw(new Canvas(frame));
			return rowTexts(menu).contains("交通台");
		}, 10000);
		assertTrue(clickText(menu, "交通台"));
		final View user = awaitNext(5000).getWindow().getDecorView();
		waitFor(() -> rowTexts(user).contains("转发：早高峰路况提示。"), 10000);
		// The user's page holds only that user's posts: the repost appears, and the other media
		// post does not.
		assertFalse(rowTexts(user).contains("地铁二号线延长段试运行。"));
	}

	@Test
	public void groupsSetAgainWithFewerAfterTheSecondIsChosen() throws Exception {
		Activity main = AppRunner.startApp();
		final View menu = main.getWindow().getDecorView();
		assertTrue(clickText(menu, "微博"));
		waitFor(() -> rowTexts(menu).contains("早高峰人民路车多，请绕行。"), 10000);
		assertTrue(clickText(menu, "媒体微博"));
		TabLayout tabs = AppRunner.find(menu, TabLayout.class);
		// getPostion, as it is named, reports 1 after the second tab is chosen.
		assertEquals(1, tabs.getPostion());
		// the groups come again with only one left, as a later answer would bring them
		tabs.setTags(Arrays.asList(new TabData("政务微博", null)));
		// Idling the main looper for 100 ms runs the work that setTags posted.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// With only one group left, the position is reset to 0 rather than left pointing past the
		// end.
		assertEquals(0, tabs.getPostion());
		assertTrue(texts(menu).contains("政务微博"));
	}

	@Test
	public void commentScreenClosesByItsCloseAndSendsByItsSubmit() throws Exception {
		AppRunner.startApp();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboCommentActivity.class)
				.putExtra("weibo_id", "101").putExtra("token", "token-demo");
		// submit with nothing typed: the comment is checked and the screen stays
		Activity comment = Robolectric.buildActivity(WeiboCommentActivity.class, intent).setup().get();
		// performClick returns true only when a listener ran, so the button must be wired even
		// when the input is empty.
		assertTrue(comment.findViewById(R.id.comment_submit).performClick());
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());
		// close with a comment typed: the screen goes, nothing is sent
		((TextView) comment.findViewById(R.id.comment_edit_input)).setText("周末就去。");
		// Close must finish the screen even though text has been typed.
		assertTrue(comment.findViewById(R.id.share_close_btn).performClick());
		assertTrue(comment.isFinishing());
	}
}
