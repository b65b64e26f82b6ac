package com.zenbefen.android.main;

import static com.zenbefen.android.main.AppRunner.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.guide.GuideActivity;
import com.zenbefen.android.main.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

/**
 * Each template, from a configures.xml that names it, shows its menu and opens a module
 * from it (the shipped tabbed one in MainScreenTest); the guide shows on the first open only. The app parses configures.xml once per process
 * (ConfigureUtils keeps it in static fields), so each template test gets a sandbox of its own
 * (another instrumentedPackages value gives a new class loader), as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensJobTest {

	static final String WEB_PAGE = "http://127.0.0.1:8088/pages/about.html";

	/** Taps the texts in turn, then waits for the web module's page to load. */
	static void opensWebModule(final Activity main, String... taps) throws Exception {
		for (String tap : taps) {
			// a row of a list counts too, shown or scrolled away
			AppRunner.waitFor(() -> AppRunner.clickText(main.getWindow().getDecorView(), tap), 5000);
		}
		AppRunner.waitFor(() -> {
			WebView web = find(main.getWindow().getDecorView(), WebView.class);
			return web != null && WEB_PAGE.equals(shadowOf(web).getLastLoadedUrl());
		}, 8000);
	}

	static void shows(Activity main, String... names) {
		List<String> texts = AppRunner.texts(main.getWindow().getDecorView());
		for (String name : names) {
			assertTrue(name + " not in " + texts, texts.contains(name));
		}
	}

	@Test
	@Config(instrumentedPackages = "template.drawer")
	public void drawerListsModulesInTheLeftMenu() throws Exception {
		Activity main = AppRunner.startWith("drawer1");
		assertEquals(MainSlideActivity.class, main.getClass());
		List<String> menu = AppRunner.rowTexts(main.findViewById(R.id.menu_frame_left_listview));
		for (String name : MainScreenTest.configuredModuleNames(main)) {
			assertTrue("menu lacks " + name + ": " + menu, menu.contains(name));
		}
		// the module is a row of the left menu (tapped as a user would, beyond the screen too)
		opensWebModule(main, "网页");
	}

	@Test
	@Config(instrumentedPackages = "template.magazine")
	public void magazineShowsTiles() throws Exception {
		Activity main = AppRunner.startWith("magazine");
		assertEquals(MainMetroActivity.class, main.getClass());
		shows(main, "设置", "网页");
		opensWebModule(main, "网页");
	}

	@Test
	@Config(instrumentedPackages = "template.aihangzhou")
	public void secondMagazineShowsTiles() throws Exception {
		Activity main = AppRunner.startWith("aihangzhou");
		assertEquals(MainMetroActivity2.class, main.getClass());
		shows(main, "设置", "网页");
		opensWebModule(main, "网页");
	}

	@Test
	@Config(instrumentedPackages = "template.wifisz")
	public void gridShowsEveryModule() throws Exception {
		Activity main = AppRunner.startWith("wifisz");
		assertEquals(MainGridActivity.class, main.getClass());
		AppRunner.waitFor(() -> AppRunner.findText(main.getWindow().getDecorView(), "医院挂号") != null, 5000);
		shows(main, "新闻", "网页", "便民电话", "医院挂号");
		opensWebModule(main, "网页");
	}

	@Test
	public void guideOnFirstOpenOnlyAndTheConfigurationIsDownloaded() throws Exception {
		AppRunner.startServer();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Activity first = AppRunner.awaitNext(15000);
		assertEquals(GuideActivity.class, first.getClass());
		AppRunner.pressBack(first);
		assertEquals(MainTabActivity.class, AppRunner.awaitNext(5000).getClass());

		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Activity second = AppRunner.awaitNext(15000);
		assertEquals(MainTabActivity.class, second.getClass());
		// the first module opens on the second start too (its bar shows the title)
		AppRunner.waitFor(() -> AppRunner.findText(second.getWindow().getDecorView(), "本地新闻") != null, 5000);

		// what the next start reads instead of the asset: the stand-in's configures.xml
		File saved = new File(StorageUtils.getPath(RuntimeEnvironment.getApplication()), "configures.xml");
		String served = new Scanner(new URL("http://127.0.0.1:8088/configures.xml").openStream(), "UTF-8").useDelimiter("\\A").next();
		AppRunner.waitFor(() -> saved.length() == served.getBytes("UTF-8").length, 5000);
		assertEquals(served, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	@Test
	@Config(instrumentedPackages = "splash.resumed")
	public void splashPausedAndResumedOpensTheNextScreenOnce() throws Exception {
		AppRunner.startServer();
		Robolectric.buildActivity(WelcomeActivity.class).setup().pause().resume();
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		AppRunner.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 15000);
		assertEquals(GuideActivity.class.getName(), started[0].getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
