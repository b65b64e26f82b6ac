package com.zenbefen.android.main.util;

/**
 * Base64 decoding of the picture data that the server sends inline ("data:...;base64,<data>").
 */
public class Base64 {

	/**
	 * The bytes of Base64 text; characters outside the Base64 alphabet (line breaks) are skipped.
	 */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
