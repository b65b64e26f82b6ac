/*
 * Inflates every layout resource listed in R.layout against a plain activity and fails if any of
 * them throws, reporting all failures together.
 */
package com.zenbefen.android.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;

import com.zenbefen.android.jmtv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	/** Every layout of the program inflates, with the view classes it names. */
	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> failed = new ArrayList<String>();
		// Reflection over the generated fields reaches each layout id; failures are collected
		// rather than thrown so one run names every layout that fails.
		for (Field f : R.layout.class.getFields()) {
			try {
				inflater.inflate(f.getInt(null), null);
			} catch (Exception e) {
				failed.add(f.getName() + ": " + e);
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
