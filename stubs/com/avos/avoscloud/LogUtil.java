// Stand-in for the AVOS Cloud logger: writes to android.util.Log.
package com.avos.avoscloud;

public class LogUtil {
	public static class log {
		public static void d(String msg) {
			android.util.Log.d("AVOS", msg);
		}
	}
}
