package com.zenbefen.android.main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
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

/**
 * Reads a laid-out window as a user sees it: which controls and texts have no size, lie off the
 * screen, lie under another view, have no word or picture, or have the colour of their background.
 */
public final class ScreenCheck {

	private ScreenCheck() {
	}

	/** A line per fault of the shown controls and texts under the root (empty when none). */
	public static List<String> problems(View root) {
		List<String> out = new ArrayList<String>();
		check(root, root, settle(root), false, out);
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

	/** Each shown view's class, id, size and place on the screen, indented by depth. */
	public static String dump(View root) {
		StringBuilder sb = new StringBuilder();
		dump(root, 0, sb);
		return sb.toString();
	}

	private static void dump(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		sb.append(describe(v)).append(' ').append(v.getWidth()).append('x').append(v.getHeight())
				.append(" @").append(at[0]).append(',').append(at[1]).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), depth + 1, sb);
			}
		}
	}

	static String describe(View v) {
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

	private static void check(View root, View v, Bitmap drawn, boolean inScroller, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (isControl(v)) {
			String name = describe(v);
			Rect seen = new Rect();
			boolean any = v.getGlobalVisibleRect(seen);
			if (v.getWidth() <= 0 || v.getHeight() <= 0) {
				out.add(name + " is " + v.getWidth() + "x" + v.getHeight() + " px");
			} else if (!inScroller && (!any || seen.width() * seen.height() < v.getWidth() * v.getHeight() / 2)) {
				out.add(name + " is off the screen (" + (any ? seen.toShortString() : "not shown") + ")");
			} else if (any) {
				View top = topAt(root, seen.centerX(), seen.centerY());
				if (top != null && !within(top, v) && !within(v, top)) {
					out.add(name + " is under " + describe(top));
				}
			}
			if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0) {
				if (any && near(mostDrawn(drawn, seen), ((TextView) v).getCurrentTextColor())) {
					out.add(name + " has the colour of its background");
				}
			}
			boolean blank = v instanceof TextView ? ((TextView) v).getText().length() == 0 && !(v instanceof EditText)
					&& ((TextView) v).getCompoundDrawables()[0] == null && ((TextView) v).getCompoundDrawables()[1] == null
					: v instanceof ImageView && ((ImageView) v).getDrawable() == null;
			if (blank && v.getBackground() == null) {
				out.add(name + " has no word or picture");
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				check(root, ((ViewGroup) v).getChildAt(i), drawn, inScroller || scrolls(v), out);
			}
		}
	}

	/** Whether inner is the view outer or lies inside it. */
	private static boolean within(View inner, View outer) {
		for (View p = inner; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p == outer) {
				return true;
			}
		}
		return false;
	}

	/** The topmost shown view at the screen point that draws something there. */
	private static View topAt(View v, int x, int y) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		Rect r = new Rect();
		if (!v.getGlobalVisibleRect(r) || !r.contains(x, y)) {
			return null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View found = topAt(g.getChildAt(i), x, y);
				if (found != null) {
					return found;
				}
			}
		}
		return draws(v) ? v : null;
	}

	private static boolean draws(View v) {
		Integer back = colourOf(v.getBackground());
		if (v.getBackground() != null && (back == null || Color.alpha(back) > 0)) {
			return true;
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().length() > 0 || v instanceof EditText;
		}
		return v instanceof ImageView && ((ImageView) v).getDrawable() != null;
	}

	private static Integer colourOf(Drawable d) {
		if (d instanceof StateListDrawable) {
			d = d.getCurrent();
		}
		if (d instanceof ColorDrawable) {
			return ((ColorDrawable) d).getColor();
		}
		if (d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null) {
			return ((GradientDrawable) d).getColor().getDefaultColor();
		}
		return null;
	}

	/** The colour that covers most of the area in the drawn window: a text's background. */
	private static int mostDrawn(Bitmap drawn, Rect area) {
		java.util.Map<Integer, Integer> counts = new java.util.HashMap<Integer, Integer>();
		int best = 0;
		int most = 0;
		for (int y = Math.max(0, area.top); y < Math.min(drawn.getHeight(), area.bottom); y += 2) {
			for (int x = Math.max(0, area.left); x < Math.min(drawn.getWidth(), area.right); x += 2) {
				int c = drawn.getPixel(x, y);
				Integer seen = counts.get(c);
				int count = seen == null ? 1 : seen + 1;
				counts.put(c, count);
				if (count > most) {
					most = count;
					best = c;
				}
			}
		}
		return best;
	}

	/** Whether text of one colour can hardly be read on the other: a contrast ratio under 2. */
	private static boolean near(int a, int b) {
		double la = Color.luminance(a | 0xFF000000);
		double lb = Color.luminance(b | 0xFF000000);
		return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05) < 2;
	}
}
