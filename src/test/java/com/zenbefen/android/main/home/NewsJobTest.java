package com.zenbefen.android.main.home;

import static org.junit.Assert.assertEquals;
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
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Issue 9: the news module's columns, slides, rows, load-more, article and its picture, and the retry after a failure. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

	@Test
	public void newsColumnsPageAndOpenAnArticleWithItsPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = AppRunner.startApp();
		final View root = main.getWindow().getDecorView();
		System.out.println("BEFORE " + AppRunner.texts(root));
		assertTrue(AppRunner.clickText(root, "新闻"));
		try { AppRunner.waitFor(() -> rows(root).contains("市政府召开常务会议"), 8000); } catch (AssertionError e) { dump(root, ""); System.out.println("ROWS " + main.isFinishing() + " " + shadowOf(main).peekNextStartedActivity() + " " + root.getVisibility() + " " + rows(root) + " list " + shownList(root) + AppRunner.texts(root)); }
		AppRunner.waitFor(() -> rows(root).contains("市政府召开常务会议"), 8000);
		assertNotNull(AppRunner.findText(root, "要闻"));
		assertNotNull(AppRunner.findText(root, "民生"));
		assertNotNull("slide title", AppRunner.findText(root, "城东新公园今日开放"));
		assertEquals(20, rows(root).size());
		assertTrue(!rows(root).contains("城东新公园今日开放")); // a slide, not a row

		// load-more brings the next page
		XListView list = shownList(root);
		list.setSelection(list.getCount() - 1);
		AppRunner.waitFor(() -> AppRunner.clickText(root, "查看更多"), 3000);
		AppRunner.waitFor(() -> rows(root).size() == 23, 5000);
		assertTrue(rows(root).contains("菜价保持平稳"));

		// the second column
		assertTrue(AppRunner.clickText(root, "民生"));
		AppRunner.waitFor(() -> rows(root).contains("冬季供暖服务热线开通") && rows(root).contains("图集：初雪中的老街"), 5000);

		// an article with its title, body and picture; the picture opens the viewer
		assertTrue(AppRunner.clickText(root, "要闻"));
		AppRunner.waitFor(() -> rows(root).contains("市政府召开常务会议"), 5000);
		assertTrue(AppRunner.clickText(root, "市政府召开常务会议"));
		Activity detail = AppRunner.awaitNext(3000);
		assertTrue(detail instanceof TextDetailActivity);
		final WebView page = (WebView) detail.findViewById(R.id.webView);
		AppRunner.waitFor(() -> "javascript:getBody()".equals(shadowOf(page).getLastLoadedUrl()), 5000);
		TextDetailActivity.MyJavaScriptInterface news = (TextDetailActivity.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("news");
		assertEquals("市政府召开常务会议", news.getTitle());
		String body = news.getBody();
		assertTrue(body, body.contains("会议研究了冬季保供工作。") && body.contains("openImageUrl('http://127.0.0.1:8088/pic/news121a.png')"));
		final String picture = "http://127.0.0.1:8088/pic/news121a.png";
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
		AppRunner.startServer();
		Map<String, Object> api = newsApi();
		Object columns = api.remove("column_url"); // the server now answers 404
		Activity main;
		try {
			main = AppRunner.startApp();
			final View failure = main.findViewById(R.id.loading_failure_layout);
			AppRunner.waitFor(() -> failure.isShown(), 8000);
			assertNotNull(AppRunner.findText(failure, "加载失败，点击重试"));
		} finally {
			api.put("column_url", columns);
		}
		final View root = main.getWindow().getDecorView();
		assertTrue(AppRunner.clickText(root, "加载失败，点击重试"));
		AppRunner.waitFor(() -> rows(root).contains("市政府召开常务会议"), 8000);
		assertNotNull(AppRunner.findText(root, "民生"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> newsApi() throws Exception {
		java.lang.reflect.Field f = Class.forName("server.ContentServer").getDeclaredField("apis");
		f.setAccessible(true);
		return ((Map<String, Map<String, Object>>) f.get(null)).get("news");
	}

	/** The texts of every row of the shown list, as its adapter draws them. */
	static List<String> rows(View root) {
		List<String> out = new ArrayList<String>();
		XListView list = shownList(root);
		if (list != null && list.getAdapter() != null) {
			for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
				List<String> texts = AppRunner.texts(list.getAdapter().getView(i, null, list));
				if (!texts.isEmpty()) {
					out.add(texts.get(0));
				}
			}
		}
		return out;
	}

	static void dump(View v, String ind) {
		System.out.println("DUMP" + ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
		if (ind.length() > 24) return;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}

	static XListView shownList(View v) {
		if (v instanceof XListView && v.isShown()) {
			return (XListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				XListView l = shownList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
