// Stand-in for the Baidu map SDK icon: a bitmap for a marker.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptor {
	private Bitmap mBitmap;
	private final int mResId;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
		mResId = 0;
	}

	BitmapDescriptor(int resId) {
		mResId = resId;
	}

	/** The icon, decoded from its resource on first use; null when it cannot be had. */
	public Bitmap getBitmap(Context context) {
		if (mBitmap == null && mResId != 0) {
			Context c = SDKInitializer.getContext() != null ? SDKInitializer.getContext() : context;
			if (c != null) {
				mBitmap = BitmapFactory.decodeResource(c.getResources(), mResId);
			}
		}
		return mBitmap;
	}

	public void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
