// Stand-in for the Vitamio logger: writes to android.util.Log.
package io.vov.utils;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
