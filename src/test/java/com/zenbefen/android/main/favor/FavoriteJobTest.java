/*
 * Drives the running app under Robolectric to check favourites end to end. The first two passes
 * open an article from slide indexes 0 and 1, favourite it through its tag-2 view, and close it.
 * The user menu's favourites button then opens the list, where one entry opens its article and
 * another is deleted through a confirm dialog. A second opening of the list checks that the
 * deletion is kept and the other entry remains. Each started activity is awaited with
 * AppRunner.awaitNext before its views are read.
 */
package com.zenbefen.android.main.favor;

import static com.zenbefen.android.main.comment.CommentJobTest.slide;
import static com.zenbefen.android.main.user.LoginJobTest.click;
import static com.zenbefen.android.main.user.LoginJobTest.findTag;
import static com.zenbefen.android.main.user.LoginJobTest.idle;
import static com.zenbefen.android.main.user.LoginJobTest.openUserMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.detail.TextDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Two articles favourited from their screens are listed, open, and one is removed. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobTest {

	@Test
	public void favouriteTwoArticles() throws Exception {
		final Activity main = AppRunner.startApp();
		// Each article is finished before the next pass, so the main activity is in front again
		// when the next slide is clicked.
		for (int i = 0; i < 2; i++) {
			click(slide(main, i));
			Activity article = AppRunner.awaitNext(5000);
			// The idle lets the article settle before the view tagged 2 is searched for and
			// clicked.
			idle(2000);
			click(findTag(article.getWindow().getDecorView(), 2));
			assertEquals(article.getString(R.string.add_favor_success), ShadowToast.getTextOfLatestToast());
			article.finish();
		}

		openUserMenu(main);
		click(main.findViewById(R.id.setting_faver_btn));
		final Activity favourites = AppRunner.awaitNext(5000);
		View root = favourites.getWindow().getDecorView();
		assertNotNull(AppRunner.findText(root, "地铁二号线延长段试运行"));
		assertTrue(AppRunner.clickText(root, "城东新公园今日开放"));
		Activity opened = AppRunner.awaitNext(5000);
		assertEquals(TextDetailActivity.class, opened.getClass());
		// The entry must open the text detail screen with id 101.
		assertEquals("101", opened.getIntent().getStringExtra("id"));
		opened.finish();

		ListView list = (ListView) favourites.findViewById(R.id.favorite_list);
		// Row 1 of the list's children is the second visible row, and its delete control raises a
		// dialog that the positive button confirms.
		click(list.getChildAt(1).findViewById(R.id.favorite_item_delete));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		favourites.finish();

		// The favourites button is clicked again without reopening the user menu.
		click(main.findViewById(R.id.setting_faver_btn));
		final Activity again = AppRunner.awaitNext(5000);
		idle(300);
		assertNotNull(AppRunner.findText(again.getWindow().getDecorView(), "地铁二号线延长段试运行"));
		// One title must remain and the other must be gone, which also shows that row 1 held the
		// second title.
		assertNull(AppRunner.findText(again.getWindow().getDecorView(), "城东新公园今日开放"));
	}
}
