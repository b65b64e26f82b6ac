/*
 * Drives the comment flow end to end under Robolectric. It opens the first slide's article from
 * the main screen and waits for its comment count. It then opens the comment list through a tagged
 * bar button and posts a comment through the create screen. Finally it checks that the new text
 * reaches the list and that the article's count goes from 2 to 3. The helpers slide and count read
 * the view tree inside AppRunner.waitFor polls, because screens fill in asynchronously. Each
 * awaitNext is called right after the tap that should open the next screen, so the steps must keep
 * this order.
 */
package com.zenbefen.android.main.comment;

import static com.zenbefen.android.main.user.LoginJobTest.back;
import static com.zenbefen.android.main.user.LoginJobTest.click;
import static com.zenbefen.android.main.user.LoginJobTest.findTag;
import static com.zenbefen.android.main.user.LoginJobTest.idle;
import static com.zenbefen.android.main.user.LoginJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An article's comments are listed, a new one is posted and counted; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobTest {

	@Test
	public void postAComment() throws Exception {
		final Activity main = AppRunner.startApp();
		// Index 0 is the first clickable picture found in depth-first order under the pager, which
		// is the first slide.
		click(slide(main, 0));
		final Activity article = AppRunner.awaitNext(5000);
		// The article starts with 2 comments. The final wait expects 3, so the count proves the
		// new comment was added.
		AppRunner.waitFor(() -> "2".equals(count(article)), 5000);
		idle(2000); // the article is read before its bar buttons are used
		click(findTag(article.getWindow().getDecorView(), 4));
		final Activity list = AppRunner.awaitNext(5000);
		assertEquals(CommentListActivity.class, list.getClass());
		AppRunner.waitFor(() -> AppRunner.findText(list.getWindow().getDecorView(), "步道很适合跑步。") != null, 5000);

		click(list.findViewById(R.id.comment_img));
		final Activity create = AppRunner.awaitNext(5000);
		// With the input still empty, submit must only show the screen's own prompt string and
		// post nothing.
		click(create.findViewById(R.id.comment_submit));
		assertEquals(create.getString(R.string.create_comment_content), ShadowToast.getTextOfLatestToast());
		type(create, R.id.comment_edit_input, "公园的灯光很漂亮。");
		click(create.findViewById(R.id.comment_submit));
		// The create screen finishing is the sign that the post went through.
		AppRunner.waitFor(() -> create.isFinishing(), 5000);
		assertTrue(ShadowToast.showedToast("评论成功"));

		back(list);
		AppRunner.waitFor(() -> AppRunner.findText(list.getWindow().getDecorView(), "公园的灯光很漂亮。") != null, 5000);
		// The list is finished directly, so the article is brought back to the front to show its
		// refreshed count.
		list.finish();
		back(article);
		AppRunner.waitFor(() -> "3".equals(count(article)), 5000);
	}

	/** The picture of the news module's slide (the app's own order: first article first), once shown. */
	public static View slide(final Activity main, final int index) throws Exception {
		final List<View> found = new ArrayList<View>();
		AppRunner.waitFor(() -> {
			// Cleared on every poll so that views collected by an earlier, incomplete walk are not
			// counted twice.
			found.clear();
			pictures(main.getWindow().getDecorView(), false, found);
			return found.size() > index;
		}, 10000);
		return found.get(index);
	}

	/**
	 * inPager turns true once any ancestor is a ViewPager and stays true for its whole subtree.
	 * Only shown ImageViews with click listeners under a pager are added, in child order.
	 */
	private static void pictures(View v, boolean inPager, List<View> out) {
		if (inPager && v instanceof ImageView && v.hasOnClickListeners() && v.isShown()) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				pictures(((ViewGroup) v).getChildAt(i), inPager || v instanceof ViewPager, out);
			}
		}
	}

	static String count(Activity article) {
		TextView count = (TextView) article.findViewById(R.id.comment_list_count);
		// A hidden count yields an empty string, so waits comparing against "2" or "3" keep
		// polling until the view is shown.
		return count.isShown() ? count.getText().toString() : "";
	}
}
