package com.zenbefen.android.main.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.detail.VideoPlayerActivity2;
import com.zenbefen.android.main.detail.VodDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Video on demand: the four list styles from the menu, a programme's episodes, and play. */
@RunWith(RobolectricTestRunner.class)
public class VodJobTest {

	static void waitForTexts(final View root, final String... texts) throws Exception {
		try {
			AppRunner.waitFor(() -> AppRunner.texts(root).containsAll(Arrays.asList(texts)), 10000);
		} catch (AssertionError e) {
			throw new AssertionError("wanted " + Arrays.asList(texts) + " in " + AppRunner.texts(root));
		}
	}

	@Test
	public void listsShowProgrammesAndAnEpisodePlays() throws Exception {
		Activity main = AppRunner.startApp();
		View root = main.getWindow().getDecorView();
		// vodlist: the columns under the recommended programme
		assertTrue(AppRunner.clickText(root, "点播"));
		waitForTexts(root, "新闻", "综艺", "《晚间新闻》 更新至12月15日");
		// vodlist2: each column with its programmes
		assertTrue(AppRunner.clickText(root, "点播二"));
		waitForTexts(root, "晚间新闻", "早间新闻", "周末综艺秀", "美食天天");
		// vodlist4: recommended programmes, and all channels
		assertTrue(AppRunner.clickText(root, "点播四"));
		waitForTexts(root, "节目推荐", "全部频道", "晚间新闻", "周末综艺秀");
		// vodlist5: programmes of every column with their briefs
		assertTrue(AppRunner.clickText(root, "点播五"));
		waitForTexts(root, "每晚七点 本地要闻", "周末晚间 综艺精选");

		assertTrue(AppRunner.clickText(root, "每晚七点 本地要闻"));
		Activity detail = AppRunner.awaitNext(5000);
		assertEquals(VodDetailActivity.class, detail.getClass());
		View d = detail.getWindow().getDecorView();
		waitForTexts(d, "晚间新闻", "晚间新闻 12月14日", "晚间新闻 12月15日");

		assertTrue(AppRunner.clickText(d, "晚间新闻 12月15日"));
		Activity player = AppRunner.awaitNext(5000);
		assertEquals(VideoPlayerActivity2.class, player.getClass());
		waitForTexts(player.getWindow().getDecorView(), "晚间新闻 12月15日", "暂停");
	}
}
