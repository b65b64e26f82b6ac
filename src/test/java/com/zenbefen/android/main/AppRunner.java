package com.zenbefen.android.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.welcome.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The host's part of a run: the content server stand-in, starting activities, idling, reading screens. */
public final class AppRunner {

	private AppRunner() {
	}

	/** Starts the content server stand-in on 127.0.0.1:8088 (once per process). */
	public static void startServer() throws Exception {
		try {
			server.ContentServer.main(new String[0]);
		} catch (BindException alreadyRunning) {
			// started by an earlier test of this run
		}
	}

	/**
	 * Takes the user's steps while the content server stand-in holds its answers, then has it fail
	 * the module's api (HTTP 500) and waits for the app's failure toast; the api's own answer is put
	 * back after.
	 */
	public static void failAfter(String module, String api, Callable<?> steps) throws Exception {
		Map<String, Map<String, Object>> apis = ReflectionHelpers.getStaticField(server.ContentServer.class, "apis");
		Map<String, Object> failing = new HashMap<String, Object>();
		failing.put("op", "same");
		failing.put("as", "none/none");
		Object own = apis.get(module).put(api, failing);
		try {
			synchronized (ReflectionHelpers.getStaticField(server.ContentServer.class, "stores")) {
				steps.call();
			}
			waitFor(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		} finally {
			apis.get(module).put(api, own);
		}
	}

	/** A copy of a configured module that a test may change without changing the app's own. */
	public static ModuleData copyOf(ModuleData module) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(module);
		return (ModuleData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/** Signs in on the login screen as the stand-in server's demo user and waits for the token. */
	public static void signInAsDemo(Activity login) throws Exception {
		((TextView) login.findViewById(R.id.login_name_et)).setText("demo");
		((TextView) login.findViewById(R.id.login_pwd_et)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> !TextUtils.isEmpty(Variable.SETTING_USER_TOKEN), 10000);
	}

	/** Idles the main looper until the condition holds, with a bound on the time. */
	public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Builds and shows the activity that the app started last, or null; an intent that names only
	 * an action starts the activity that the manifest resolves it to.
	 */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the app starts another activity, then shows it. */
	public static Activity awaitNext(long millis) throws Exception {
		final Activity[] found = new Activity[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = next();
				return found[0] != null;
			}
		}, millis);
		return found[0];
	}

	/** Starts the app in the drawer template, the one that most job tests drive (see startWith). */
	public static Activity startApp() throws Exception {
		return startWith("drawer1");
	}

	/**
	 * Puts a configures.xml naming the template (and the template attributes given) where
	 * WriteConfigures keeps the downloaded one, then starts the app, which prefers it to the asset.
	 */
	public static Activity startWith(String template, String... attrs) throws Exception {
		String more = "";
		for (int i = 0; i < attrs.length; i += 2) {
			more += "<attr><name>" + attrs[i] + "</name><value>" + attrs[i + 1] + "</value></attr>";
		}
		String xml = new String(Files.readAllBytes(new File("src/main/assets/configures.xml").toPath()), "UTF-8")
				.replaceFirst("<temp_name>[^<]*</temp_name>", "<temp_name>" + template + "</temp_name>")
				.replace("</attr_list>", more + "</attr_list>");
		File dir = new File(StorageUtils.getPath(RuntimeEnvironment.getApplication()));
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "configures.xml"));
		out.write(xml.getBytes("UTF-8"));
		out.close();
		return startShipped();
	}

	/**
	 * Starts the app from its launcher activity through the splash (and the guide, by back, on a
	 * first open), with the configuration that it has: on a first start, the shipped asset's.
	 */
	public static Activity startShipped() throws Exception {
		startServer();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Activity a = awaitNext(15000);
		if (a instanceof com.zenbefen.android.main.guide.GuideActivity) {
			pressBack(a);
			a = awaitNext(5000);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return a;
	}

	public static void pressBack(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The texts of the shown text views under the view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** The shown texts and those of every row of the lists, shown or not. */
	public static List<String> allTexts(View v) {
		List<String> out = new ArrayList<String>(texts(v));
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				out.addAll(texts(adapter.getView(i, null, (ViewGroup) v)));
			}
		} else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(allTexts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The texts on the screen and in every row of its lists, shown or scrolled off. */
	public static String shown(Activity a) {
		StringBuilder sb = new StringBuilder(texts(a.getWindow().getDecorView()).toString());
		rows(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void rows(View v, StringBuilder sb) {
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				sb.append(texts(adapter.getView(i, null, (ViewGroup) v)));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				rows(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The first shown view of the type under v, or null. */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.isShown()) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view under v that carries the tag, or null. */
	public static View withTag(View v, Object tag) {
		if (tag.equals(v.getTag())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withTag(((ViewGroup) v).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of every row of the lists under the view, shown or not. */
	public static List<String> rowTexts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				out.addAll(texts(a.getView(i, null, (ViewGroup) v)));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(rowTexts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The texts of each shown list, all its rows' texts in one list per list view. */
	public static List<List<String>> lists(View v) {
		List<List<String>> out = new ArrayList<List<String>>();
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			List<String> texts = new ArrayList<String>();
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				texts.addAll(AppRunner.texts(list.getAdapter().getView(i, null, (ViewGroup) v)));
			out.add(texts);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(lists(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	public static void waitForTexts(final View root, final String... texts) throws Exception {
		try {
			waitFor(() -> allTexts(root).containsAll(Arrays.asList(texts)), 10000);
		} catch (AssertionError e) {
			throw new AssertionError("wanted " + Arrays.asList(texts) + " in " + allTexts(root));
		}
	}

	/** The shown text view whose text is the given one, or null. */
	public static TextView findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Taps the text as a user would: the nearest clickable view that holds it, or the row of the
	 * list that holds it. Rows of lists are looked for in every row of the adapter, shown or not.
	 */
	public static boolean clickText(View root, String text) {
		TextView t = findText(root, text);
		if (t != null && click(t)) {
			return true;
		}
		return clickInLists(root, text);
	}

	private static boolean click(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p.getParent();
				int pos = list.getPositionForView(p);
				return list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
			}
			if (p.isClickable() && p.hasOnClickListeners()) {
				return p.performClick();
			}
		}
		return false;
	}

	private static boolean clickInLists(View v, String text) {
		if (v instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
			android.widget.Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, (ViewGroup) v);
				TextView t = findText(row, text);
				if (t == null) {
					continue;
				}
				for (View p = t; p != null && p != row.getParent(); p = p.getParent() instanceof View ? (View) p.getParent() : null) {
					if (p.isClickable() && p.hasOnClickListeners()) {
						return p.performClick();
					}
				}
				return list.performItemClick(row, i, adapter.getItemId(i));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (clickInLists(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Draws the activity's window, as the screen shows it once its animations have run, into a PNG file. */
	public static void screenshot(Activity a, String file) throws Exception {
		Bitmap bitmap = ScreenCheck.settle(a.getWindow().getDecorView());
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
