package com.zenbefen.android.main.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.pub_module.PhotoViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gallery module's item opens its gallery, which pages through the pictures with their captions. */
@RunWith(RobolectricTestRunner.class)
public class PhotosJobTest {

	@Test
	public void aGalleryPagesThroughItsPicturesWithTheirCaptions() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "图集"));
		AppRunner.waitFor(() -> AppRunner.clickText(root, "图集：初雪中的老街"), 8000);
		Activity gallery = AppRunner.awaitNext(3000);
		assertTrue(gallery instanceof PhotosDetailActivity);
		final TextView index = (TextView) gallery.findViewById(R.id.photo_pager_index);
		final TextView caption = (TextView) gallery.findViewById(R.id.photo_pager_description);
		AppRunner.waitFor(() -> "1/3".equals(index.getText().toString()), 5000);
		assertEquals("图集：初雪中的老街", ((TextView) gallery.findViewById(R.id.photo_pager_title)).getText().toString());
		assertEquals("青石板上的雪", caption.getText().toString());

		PhotoViewPager pager = (PhotoViewPager) gallery.findViewById(R.id.photo_pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		AppRunner.waitFor(() -> "2/3".equals(index.getText().toString()), 2000);
		assertEquals("屋檐下的冰凌", caption.getText().toString());
		pager.setCurrentItem(2);
		AppRunner.waitFor(() -> "3/3".equals(index.getText().toString()), 2000);
		assertEquals("雪中行人", caption.getText().toString());
	}
}
