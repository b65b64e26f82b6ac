/*
 * Walks the magazine reader reached from the "阅读" menu. openMagazine starts the app, picks a
 * magazine slot and waits for its download button, and downloadAndRead taps that button twice,
 * once to download and once to read, then returns the issue's article list. readArticle checks an
 * article's title and HTML body through the page's "news" bridge object. shareNextArticle moves on
 * to the issue's next article and checks the text it hands to the share screen.
 */
package com.zenbefen.android.main.read;

import static com.zenbefen.android.main.AppRunner.awaitNext;
import static com.zenbefen.android.main.AppRunner.clickText;
import static com.zenbefen.android.main.AppRunner.findText;
import static com.zenbefen.android.main.AppRunner.rowTexts;
import static com.zenbefen.android.main.AppRunner.texts;
import static com.zenbefen.android.main.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.interfaces.NewsDetailJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Magazine reading: two magazines, an issue downloaded and its articles, an article's text and picture. */
@RunWith(RobolectricTestRunner.class)
public class ReadJobTest {

	@Test
	public void readArticle() throws Exception {
		// The first magazine slot.
		final View m = openMagazine(R.id.item_layout01);
		// The issue line is matched whole, including the two spaces.
		assertTrue(texts(m).contains("2026年第12期  2026年12月01日"));
		final View list = downloadAndRead(m);
		// rowTexts reads the list's rows; texts below covers every text in the screen, such as the
		// magazine name in its title.
		waitFor(() -> rowTexts(list).contains("街角咖啡"), 5000);
		assertTrue(rowTexts(list).containsAll(java.util.Arrays.asList("封面故事", "老城新貌", "生活")));
		assertTrue(texts(list).contains("城市画报"));
		assertTrue(clickText(list, "老城新貌"));
		Activity article = awaitNext(5000);
		final WebView web = article.findViewById(R.id.article_detial_content);
		// The page calls getBody() once loaded, so this waits until the bridge holds the article.
		waitFor(() -> "javascript:getBody()".equals(shadowOf(web).getLastLoadedUrl()), 5000);
		NewsDetailJSCallback page = (NewsDetailJSCallback) shadowOf(web).getJavascriptInterface("news");
		assertEquals("老城新貌", page.getTitle());
		String body = page.getBody();
		// The body must carry both the text and the picture's markup; it is the failure message if
		// not.
		assertTrue(body, body.contains("老城改造一年间。") && body.contains("id='pic_0'") && body.contains("art111.png"));
	}

	@Test
	public void shareNextArticle() throws Exception {
		// The second slot is a different magazine.
		final View m = openMagazine(R.id.item_layout02);
		final View list = downloadAndRead(m);
		waitFor(() -> rowTexts(list).contains("冬日养生"), 5000);
		assertTrue(clickText(list, "冬日养生"));
		// The next button opens the following article as a new activity.
		awaitNext(5000).findViewById(R.id.read_next_btn).performClick();
		// the next article of the issue, shared: the share text names the magazine and its issue
		Activity next = awaitNext(5000);
		final WebView web = next.findViewById(R.id.article_detial_content);
		waitFor(() -> "javascript:getBody()".equals(shadowOf(web).getLastLoadedUrl()), 5000);
		next.findViewById(R.id.read_share_btn).performClick();
		// The share screen's intent is read from the activity's shadow; its "content" extra is the
		// share text.
		String content = shadowOf(next).getNextStartedActivity().getStringExtra("content");
		// The text begins with the next article's title, which shows that the next button moved
		// on.
		assertTrue(content, content.startsWith("周末去哪儿(《生活周刊》2026年50期)"));
	}

	/** Starts the app, opens 阅读 and the magazine in the given slot, shown with its download button. */
	private static View openMagazine(int slot) throws Exception {
		Activity main = AppRunner.startApp();
		final View menu = main.getWindow().getDecorView();
		assertTrue(clickText(menu, "阅读"));
		// The second slot being shown means the menu has loaded, so any slot can be tapped.
		waitFor(() -> menu.findViewById(R.id.item_layout02) != null && menu.findViewById(R.id.item_layout02).isShown(), 10000);
		menu.findViewById(slot).performClick();
		final View m = awaitNext(5000).getWindow().getDecorView();
		waitFor(() -> findText(m, "点击下载") != null, 10000);
		return m;
	}

	/** Downloads the magazine's issue, then opens it; returns its article list. */
	private static View downloadAndRead(final View m) throws Exception {
		// The first tap starts the download; the label turns to "点击阅读" when it is done, allowed up
		// to 15 seconds.
		m.findViewById(R.id.read_btn).performClick();
		waitFor(() -> findText(m, "点击阅读") != null, 15000);
		Thread.sleep(1000); // the button takes one tap a second
		// This second tap opens the downloaded issue.
		m.findViewById(R.id.read_btn).performClick();
		return awaitNext(5000).getWindow().getDecorView();
	}
}
