package com.zenbefen.android.main.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: the welcome screen's ad picture, and theme files that ThemeUtil reads.
 */
public class FileHelper {

	public static boolean fileExist(String dir, String name) {
		return dir != null && new File(dir, name).exists();
	}

	/**
	 * Copies dir/name to toDir/toName, making toDir when needed; false when it fails.
	 */
	public static boolean copyFile(String dir, String name, String toDir, String toName) {
		try {
			File to = new File(toDir);
			to.mkdirs();
			InputStream in = new FileInputStream(new File(dir, name));
			OutputStream out = new FileOutputStream(new File(to, toName));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			Util.log("copyFile error : " + e);
			return false;
		}
	}

	/** The picture in the file at path; null when there is none. */
	public static Bitmap readBitmapFromSDCard(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** The text (UTF-8) of the file at path; null when it cannot be read. */
	public static String readFromSDCard(String path) {
		try {
			return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
