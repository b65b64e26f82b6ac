package com.zenbefen.android.main.common;

import java.io.Serializable;

/**
 * One picture of a content item: its full URL (host + dir + filepath + filename of the server's
 * image object), its pixel size when the server gives it, and its caption.
 */
public class ImageData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String url;
	public int width;
	public int height;
	public String content;
	public String title;

	public String getUrl() {
		return url;
	}
}
