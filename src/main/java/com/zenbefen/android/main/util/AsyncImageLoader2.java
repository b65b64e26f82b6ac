package com.zenbefen.android.main.util;

import android.content.Context;

/**
 * The program's name for the GIF loader of the factory classes
 * (com.zenbefen.android.factory.util.AsyncImageLoader2): downloads an animated GIF into the cache,
 * reporting the percent loaded, and shows it in an ImageView.
 */
public class AsyncImageLoader2 extends com.zenbefen.android.factory.util.AsyncImageLoader2 {

	public AsyncImageLoader2(Context context) {
		super(context);
	}

	/** The callers import the callback under this class's name. */
	public interface loadPercentCallBack extends com.zenbefen.android.factory.util.AsyncImageLoader2.loadPercentCallBack {
	}
}
