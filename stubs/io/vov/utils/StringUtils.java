// Stand-in for the Vitamio time formatter: milliseconds as a clock string.
package io.vov.utils;

import java.util.Locale;

public class StringUtils {
	/** Milliseconds as "mm:ss", or "hh:mm:ss" from an hour up. */
	public static String generateTime(long time) {
		long totalSeconds = time / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
