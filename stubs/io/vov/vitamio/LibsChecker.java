// Stand-in for the Vitamio library check: the stand-in player needs no native libraries.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	/** The stand-in player needs no native libraries, so they are always ready. */
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
