// Stand-in for the app's own patched copy of the image loader's StorageUtils: the library's cache
// directories, plus getPath, the app's storage folder (with a trailing slash) that its callers use.
package com.nostra13.universalimageloader.utils;

import android.content.Context;

import java.io.File;

public final class StorageUtils {

	private StorageUtils() {
	}

	public static File getCacheDirectory(Context context) {
		return context.getCacheDir();
	}

	public static File getIndividualCacheDirectory(Context context) {
		File dir = new File(getCacheDirectory(context), "uil-images");
		dir.mkdirs();
		return dir;
	}

	public static File getOwnCacheDirectory(Context context, String cacheDir) {
		File dir = new File(context.getFilesDir(), cacheDir);
		dir.mkdirs();
		return dir;
	}

	public static String getPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath() + "/";
	}
}
