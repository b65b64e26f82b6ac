package com.zenbefen.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.user.UserCenterJobTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** The module names that assets/configures.xml lists, read straight from the asset. */
	static List<String> configuredModuleNames(Activity a) throws Exception {
		InputStream in = a.getAssets().open("configures.xml");
		String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		String json = xml.substring(xml.indexOf("<![CDATA[", xml.indexOf("<module_list>")) + 9, xml.indexOf("]]></module_list>"));
		JSONObject modules = new JSONObject(json);
		List<String> names = new ArrayList<String>();
		for (Iterator<String> it = modules.keys(); it.hasNext();) {
			JSONObject m = modules.getJSONObject(it.next());
			if (!"more".equals(m.optString("ui"))) {
				names.add(m.getString("name"));
			}
		}
		return names;
	}

	@Test
	public void mainScreenOffersTheConfiguredModules() throws Exception {
		Activity main = AppRunner.startApp();
		assertEquals(MainSlideActivity.class, main.getClass());
		ListView menu = (ListView) main.findViewById(R.id.menu_frame_left_listview);
		ListAdapter adapter = menu.getAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, menu);
			shown.addAll(AppRunner.texts(row));
		}
		List<String> configured = configuredModuleNames(main);
		assertTrue(configured.size() > 10);
		for (String name : configured) {
			assertTrue("menu lacks " + name + ": " + shown, shown.contains(name));
		}
	}

	@Test
	public void theMenusScanReachesTheScannerWhichHasNoCamera() throws Exception {
		Activity main = AppRunner.startApp();
		assertTrue(AppRunner.clickText(main.getWindow().getDecorView(), "扫一扫"));
		assertTrue(UserCenterJobTest.byAction().isFinishing());
		assertEquals("没有可用的摄像头，无法扫码", ShadowToast.getTextOfLatestToast());
	}
}
