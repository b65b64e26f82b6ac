package com.zenbefen.android.main.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zenbefen.android.jmtv.R;

/**
 * The app's ImageLoader display options: def_50 shows the small default logo while loading and on
 * failure, def_trans shows nothing in the meantime; both cache in memory and on disc.
 */
public class ImageOption {

	public static DisplayImageOptions def_50 = create(R.drawable.default_logo_50);

	public static DisplayImageOptions def_trans = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Options that show the drawable resId while loading, for an empty URL and on failure.
	 */
	public static DisplayImageOptions create(int resId) {
		return new DisplayImageOptions.Builder().showStubImage(resId)
				.showImageForEmptyUri(resId).showImageOnFail(resId)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
