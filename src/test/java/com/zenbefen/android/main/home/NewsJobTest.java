/*
 * Runs the news module against the local content server. It covers columns and slides, paging a
 * column with load-more, opening an article whose picture leads to the image viewer, recovering
 * from a failed list request, and a first column that is a link. Rows are read by finding the
 * shown DataListView whose tab title matches a column and asking its adapter for each row between
 * the headers and footers. The server's API map and stores are reached by reflection on
 * ContentServer's static fields and changed in place. The changes are undone in finally blocks, so
 * later tests get the normal data.
 */
package com.zenbefen.android.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.AppRunner;
import com.zenbefen.android.main.detail.TextDetailActivity;
import com.zenbefen.android.main.detail.WebActivity;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The news module's columns, slides, rows, load-more, article and its picture, and the retry after a failure. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

	@Test
	public void newsColumnsPageAndOpenAnArticleWithItsPicture() throws Exception {
		// External storage is reported as mounted before the app starts, ahead of the picture
		// download later in this test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "新闻"));
		AppRunner.waitFor(() -> rows(root, "要闻").contains("市政府召开常务会议"), 8000);
		assertNotNull(AppRunner.findText(root, "要闻"));
		assertNotNull(AppRunner.findText(root, "民生"));
		assertNotNull("slide title", AppRunner.findText(root, "城东新公园今日开放"));
		// The first page holds twenty rows, and the slide title is not counted among them.
		assertEquals(20, rows(root, "要闻").size());
		assertFalse(rows(root, "要闻").contains("城东新公园今日开放")); // a slide, not a row

		// load-more brings the next page
		XListView list = list(root, "要闻");
		// Selecting the last item scrolls the list's end into view, and the load-more click is
		// then retried until it succeeds.
		list.setSelection(list.getCount() - 1);
		AppRunner.waitFor(() -> AppRunner.clickText(root, "查看更多"), 3000);
		// The twenty rows of the first page plus the three of the next page make 23.
		AppRunner.waitFor(() -> rows(root, "要闻").size() == 23, 5000);
		assertTrue(rows(root, "要闻").contains("菜价保持平稳"));

		// the second column
		assertTrue(AppRunner.clickText(root, "民生"));
		AppRunner.waitFor(() -> rows(root, "民生").containsAll(Arrays.asList("冬季供暖服务热线开通", "图集：初雪中的老街")), 5000);

		// an article with its title, body and picture; the picture opens the viewer
		assertTrue(AppRunner.clickText(root, "要闻"));
		AppRunner.waitFor(() -> rows(root, "要闻").contains("市政府召开常务会议"), 5000);
		assertTrue(AppRunner.clickText(root, "市政府召开常务会议"));
		Activity detail = AppRunner.awaitNext(3000);
		assertTrue(detail instanceof TextDetailActivity);
		final WebView page = (WebView) detail.findViewById(R.id.webView);
		// A last loaded URL equal to the getBody call shows that the page has been asked for its
		// body.
		AppRunner.waitFor(() -> "javascript:getBody()".equals(shadowOf(page).getLastLoadedUrl()), 5000);
		// The interface registered under the name news is read back so that the title and body can
		// be checked directly.
		TextDetailActivity.MyJavaScriptInterface news = (TextDetailActivity.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("news");
		assertEquals("市政府召开常务会议", news.getTitle());
		String body = news.getBody();
		assertTrue(body, body.contains("会议研究了冬季保供工作。") && body.contains("openImageUrl('http://127.0.0.1:8088/pic/news121a.png')"));
		final String picture = "http://127.0.0.1:8088/pic/news121a.png";
		// The open is repeated on each poll until a started activity is queued.
		AppRunner.waitFor(() -> {
			news.openImageUrl(picture); // opens the viewer once the picture is downloaded
			return shadowOf(detail).peekNextStartedActivity() != null;
		}, 5000);
		Activity viewer = AppRunner.next();
		assertTrue(viewer instanceof ImageViewerActivity);
		assertNotNull(AppRunner.findText(viewer.getWindow().getDecorView(), "1/1"));
	}

	@Test
	public void aFailedRequestShowsTheFailureViewAndItsRetryLoads() throws Exception {
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		// The first column is loaded before the API entry is removed, so only the second column's
		// request fails.
		AppRunner.waitFor(() -> rows(root, "要闻").size() > 0, 8000);
		Map<String, Object> api = newsApi();
		// The removed value is kept so that finally can restore it even when an assertion fails.
		Object content = api.remove("list_url"); // the server now answers 404
		try {
			assertTrue(AppRunner.clickText(root, "民生"));
			AppRunner.waitFor(() -> failureView(root, "民生").isShown(), 5000);
			assertTrue(rows(root, "民生").isEmpty());
		} finally {
			api.put("list_url", content);
		}
		// performClick returns true only when the view has a click listener, so this also checks
		// that the retry is wired up.
		assertTrue(failureView(root, "民生").performClick()); // retry
		AppRunner.waitFor(() -> rows(root, "民生").contains("冬季供暖服务热线开通"), 5000);
		assertFalse(failureView(root, "民生").isShown());
	}

	@Test
	public void aFirstColumnThatIsALinkOpensItsPageOnce() throws Exception {
		// The server is started before the app so that its column store can be edited first.
		AppRunner.startServer();
		@SuppressWarnings("unchecked")
		Map<String, Object> first = (Map<String, Object>) newsStore("columns").get(0);
		first.put("linkUrl", "http://127.0.0.1:8088/pages/about.html"); // the server's first column is a link
		try {
			Activity main = AppRunner.startApp();
			AppRunner.waitFor(() -> AppRunner.findText(main.getWindow().getDecorView(), "民生") != null, 8000);
			// Idles the main looper for two more seconds, so any repeated handling of the link has
			// already happened before the starts are counted.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		} finally {
			first.remove("linkUrl");
		}
		int pages = 0;
		android.content.Intent started;
		// Drains the application's queue of started activities, counting only WebActivity starts,
		// each of which must carry the link.
		while ((started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (WebActivity.class.getName().equals(started.getComponent().getClassName())) {
				assertEquals("http://127.0.0.1:8088/pages/about.html", started.getStringExtra("url"));
				pages++;
			}
		}
		// A count of exactly one shows that the link column's page was opened only once.
		assertEquals(1, pages);
	}

	private static List<Object> newsStore(String name) {
		// The returned list belongs to the server's static stores map, so changes to it are seen
		// by the server.
		return ReflectionHelpers.<Map<String, List<Object>>>getStaticField(server.ContentServer.class, "stores").get(name);
	}

	private static View failureView(View root, String column) {
		// The failure view is looked up under the same parent as the column's list.
		return ((View) list(root, column).getParent()).findViewById(R.id.loading_failure_layout);
	}

	private static Map<String, Object> newsApi() {
		return ReflectionHelpers.<Map<String, Map<String, Object>>>getStaticField(server.ContentServer.class, "apis").get("news");
	}

	/** The texts of every row of the column's list, as its adapter draws them. */
	static List<String> rows(View root, String column) {
		List<String> out = new ArrayList<String>();
		XListView list = list(root, column);
		if (list != null && list.getAdapter() != null) {
			// Header and footer views are excluded by index, so load-more footers are not counted
			// as rows.
			for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
				List<String> texts = AppRunner.texts(list.getAdapter().getView(i, null, list));
				// A row view with no text is skipped, and only the first text of each row, its
				// title, is kept.
				if (!texts.isEmpty()) {
					out.add(texts.get(0));
				}
			}
		}
		return out;
	}

	/** The shown list of the column (the tab) of that name. */
	static XListView list(View v, String column) {
		// A tab's list may exist while hidden, so the isShown check selects the column that is on
		// screen.
		if (v instanceof DataListView && v.isShown() && ((DataListView) v).getTab() != null
				&& column.equals(((DataListView) v).getTab().getTitle())) {
			return (XListView) ((DataListView) v).getListView();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				XListView l = list(((ViewGroup) v).getChildAt(i), column);
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
