/*
 * Keeps one lazily built Volley request queue for the whole process and an ImageLoader that shares
 * it. Callers reach both through getInstance, and images loaded through the loader stay in a small
 * in-memory cache keyed by URL.
 */
package com.zenbefen.android.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, and an image loader over it with a small memory cache.
 */
public class VolleyRequestUtil {

	private static VolleyRequestUtil mInstance;

	private final RequestQueue mRequestQueue;
	private final ImageLoader mImageLoader;

	private VolleyRequestUtil(Context context) {
		// The application context is used so the queue does not hold on to whichever activity made
		// the first call.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			// With the default sizeOf each bitmap counts as one entry, so this keeps at most 20
			// images and drops the least recently used.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized VolleyRequestUtil getInstance(Context context) {
		// Only the context of the first call is used; later calls get the same instance whatever
		// context they pass.
		if (mInstance == null) {
			mInstance = new VolleyRequestUtil(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
