/*
 * Opens the gallery module and a named gallery, whose detail pages through three pictures. The
 * index text ("n/3") and the caption must follow each page change. The second test sets
 * ConfigureUtils.contentDetailStyle to 2 before opening the gallery, so the footer bar is used. It
 * saves the gallery with footer button 03, then reopens it. There it checks that the button's
 * drawable is the selected favour icon and that a second tap removes the save. Both tests poll for
 * the "1/3" index before reading captions, because pictures load asynchronously.
 */
package com.zenbefen.android.main.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.pub_module.PhotoViewPager;
import com.zenbefen.android.main.util.ConfigureUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gallery module's item opens its gallery, which pages through the pictures with their captions. */
@RunWith(RobolectricTestRunner.class)
public class PhotosJobTest {

	@Test
	public void aGalleryPagesThroughItsPicturesWithTheirCaptions() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "图集"));
		// clickText returns false until the gallery item is on screen, so the wait retries the tap
		// rather than failing at once.
		AppRunner.waitFor(() -> AppRunner.clickText(root, "图集：初雪中的老街"), 8000);
		Activity gallery = AppRunner.awaitNext(3000);
		assertTrue(gallery instanceof PhotosDetailActivity);
		final TextView index = (TextView) gallery.findViewById(R.id.photo_pager_index);
		final TextView caption = (TextView) gallery.findViewById(R.id.photo_pager_description);
		AppRunner.waitFor(() -> "1/3".equals(index.getText().toString()), 5000);
		assertEquals("图集：初雪中的老街", ((TextView) gallery.findViewById(R.id.photo_pager_title)).getText().toString());
		assertEquals("青石板上的雪", caption.getText().toString());

		PhotoViewPager pager = (PhotoViewPager) gallery.findViewById(R.id.photo_pager);
		// The adapter count of 3 matches the denominator of the index text.
		assertEquals(3, pager.getAdapter().getCount());
		// setCurrentItem goes through the pager's page change path, which updates the index and
		// caption that the next waits read.
		pager.setCurrentItem(1);
		AppRunner.waitFor(() -> "2/3".equals(index.getText().toString()), 2000);
		assertEquals("屋檐下的冰凌", caption.getText().toString());
		pager.setCurrentItem(2);
		AppRunner.waitFor(() -> "3/3".equals(index.getText().toString()), 2000);
		assertEquals("雪中行人", caption.getText().toString());
	}

	/** With the footer bar (detail style 2), a gallery saved before shows as saved and its favour button removes it. */
	@Test
	public void aSavedGalleryIsRemovedByTheFooterFavourButton() throws Exception {
		Activity main = AppRunner.startApp();
		// Set after startApp but before the gallery opens, so the detail screen is built with the
		// footer style.
		ConfigureUtils.contentDetailStyle = 2;
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "图集"));
		AppRunner.waitFor(() -> AppRunner.clickText(root, "图集：初雪中的老街"), 8000);
		Activity gallery = AppRunner.awaitNext(3000);
		final TextView index = (TextView) gallery.findViewById(R.id.photo_pager_index);
		AppRunner.waitFor(() -> "1/3".equals(index.getText().toString()), 5000);
		gallery.findViewById(R.id.detail_footer_btn_03).performClick();
		// The first tap saves, so the reopened gallery must show the saved state.
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		AppRunner.pressBack(gallery);

		assertTrue(AppRunner.clickText(root, "图集：初雪中的老街"));
		Activity again = AppRunner.awaitNext(3000);
		final TextView index2 = (TextView) again.findViewById(R.id.photo_pager_index);
		AppRunner.waitFor(() -> "1/3".equals(index2.getText().toString()), 5000);
		ImageView favour = (ImageView) again.findViewById(R.id.detail_footer_btn_03);
		// getCreatedFromResId tells which drawable resource the icon was built from, here the
		// selected favour icon.
		assertEquals(R.drawable.tabbar_icon_favor_selected_2x, shadowOf(favour.getDrawable()).getCreatedFromResId());
		favour.performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
	}
}
