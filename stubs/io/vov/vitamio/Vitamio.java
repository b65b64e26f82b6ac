// Stand-in for the Vitamio player initializer: there are no native libraries to set up.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	/** Nothing to unpack: the stand-in player has no native libraries. */
	public static boolean initialize(Context context) {
		return true;
	}
}
