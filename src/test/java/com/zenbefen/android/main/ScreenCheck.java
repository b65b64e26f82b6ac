package com.zenbefen.android.main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reads a laid-out window as a user sees it: which controls and texts have no size or lie off the screen. */
public final class ScreenCheck {

	private ScreenCheck() {
	}

	/**
	 * A line per shown control or text under the root that is 0 px or off the screen (empty when
	 * none), read once the window is drawn as a screen would draw it (scrolls and slides move on
	 * when drawn).
	 */
	public static List<String> problems(View root) {
		List<String> out = new ArrayList<String>();
		settle(root);
		check(root, false, out);
		return out;
	}

	/**
	 * Draws the window as the screen shows it once its animations have run: views that left with
	 * an animation are let go (the host draws no frames to end them), then the window is drawn.
	 */
	public static Bitmap settle(View root) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		endExits(root);
		Bitmap drawn = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(drawn));
		return drawn;
	}

	private static void endExits(View v) {
		if (v instanceof ViewGroup) {
			((ViewGroup) v).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				endExits(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static String describe(View v) {
		String id = "";
		if (v.getId() != View.NO_ID) {
			try {
				id = "#" + v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				id = "#" + v.getId();
			}
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		return v.getClass().getSimpleName() + id + text;
	}

	/** A view the user is meant to read or touch. */
	private static boolean isControl(View v) {
		if (v instanceof EditText || v instanceof Button) {
			return true;
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().length() > 0;
		}
		if (v instanceof ImageView) {
			return ((ImageView) v).getDrawable() != null || v.hasOnClickListeners();
		}
		return v.hasOnClickListeners() && !(v instanceof AdapterView);
	}

	private static boolean scrolls(View v) {
		return v instanceof AbsListView || v instanceof ScrollView || v instanceof HorizontalScrollView
				|| v instanceof android.support.v4.view.ViewPager || v.getClass().getName().contains("Gallery")
				|| v instanceof android.widget.ViewAnimator;
	}

	private static void check(View v, boolean inScroller, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (isControl(v)) {
			Rect seen = new Rect();
			boolean any = v.getGlobalVisibleRect(seen);
			if (v.getWidth() <= 0 || v.getHeight() <= 0) {
				out.add(describe(v) + " is " + v.getWidth() + "x" + v.getHeight() + " px");
			} else if (!inScroller && (!any || seen.width() * seen.height() < v.getWidth() * v.getHeight() / 2)) {
				out.add(describe(v) + " is off the screen (" + (any ? seen.toShortString() : "not shown") + ")");
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				check(((ViewGroup) v).getChildAt(i), inScroller || scrolls(v), out);
			}
		}
	}
}
