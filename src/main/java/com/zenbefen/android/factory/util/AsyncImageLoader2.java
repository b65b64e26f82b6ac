/*
 * Loads images off the calling thread into ImageViews, caching each download as a file named by
 * the MD5 of its URL. A five-thread pool runs every load: a non-empty cached file is shown at
 * once, otherwise the image is fetched over HTTP and progress is reported to one shared callback.
 * The file is decoded as a GifDrawable on the worker, and the result is posted through a Handler,
 * optionally with a fade-in.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.main.util.Util;
import android.content.Context;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;

public class AsyncImageLoader2 {
	private ExecutorService _service;
	public String path = null;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the loader;
	 * build the loader on the UI thread so views are updated there.
	 */
	private Handler handler;
	private GifDrawable gd = null;
	/**
	 * One callback serves every load, and its methods run on pool threads, not through the
	 * handler.
	 */
	public loadPercentCallBack mPercentCallBack;

	private boolean isShowAnim;
	private Animation fade_in_anim;

	public void setmPercentCallBack(loadPercentCallBack mPercentCallBack) {
		this.mPercentCallBack = mPercentCallBack;
	}

	public AsyncImageLoader2(Context context) {
		_service = Executors.newFixedThreadPool(5);
		handler = new Handler();
		path = StorageUtils.getPath(context);
	}

	public AsyncImageLoader2(Context context, int duration) {
		_service = Executors.newFixedThreadPool(5);
		handler = new Handler();
		path = StorageUtils.getPath(context);
		isShowAnim = true;
		// Fades from transparent to opaque, and setFillAfter keeps the final opacity; the same
		// instance is shared by every view it animates.
		fade_in_anim = new AlphaAnimation(0, 1);
		fade_in_anim.setDuration(duration);
		fade_in_anim.setFillAfter(true);
		fade_in_anim.setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void loadImageView(final String imgUrl, final ImageView imageView) {
		_service.submit(new Runnable() {
			@Override
			public void run() {
				// Interned strings with equal content are the same object, so two loads of one URL
				// take the same lock; the second waits and then finds the file the first wrote, if
				// the first succeeded.
				synchronized (Util.md5(imgUrl).intern()) {
				FileOutputStream os = null;
				HttpURLConnection conn = null;
				File file = null;
				try {
					final File dir = new File(path);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					file = new File(path, Util.md5(imgUrl));
					// An empty placeholder is created first, and only a non-empty file counts as
					// cached, so an empty file left by a non-200 response is downloaded again next
					// time.
					if (!file.exists()) {
						file.createNewFile();
					}
					if (file.exists() && file.length() > 0) {
						if (mPercentCallBack != null)
							mPercentCallBack.setPercent(100);
						setBitmapToImageView(imageView, imgUrl);
						return;
					}
					if (!Util.isConnected()) {
						if (mPercentCallBack != null)
							mPercentCallBack.onFailure();
						return;
					}
					os = new FileOutputStream(file);
					URL url = new URL(imgUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(60000);
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200) {
						final InputStream is = conn.getInputStream();
						float count = 0;
						int len = -1;
						int percent = 0;
						final float totalLen = (float) conn.getContentLength();
						final byte[] buffer = new byte[2048];
						while ((len = is.read(buffer)) != -1) {
							os.write(buffer, 0, len);
							count += (float) len;
							// With 10000 bytes announced, for example, percent is 20 after the
							// first 2048-byte read.
							percent = (int) (100.0F * count / totalLen);
							if (mPercentCallBack != null)
								mPercentCallBack.setPercent(percent);
						}
						setBitmapToImageView(imageView, imgUrl);
					} else if (mPercentCallBack != null)
						mPercentCallBack.onFailure();
				} catch (Exception e) {
					e.printStackTrace();
					// Deleting on error keeps a partial file from being taken as a complete cached
					// image later.
					if (file != null)
						file.delete();
					if (mPercentCallBack != null) {
						mPercentCallBack.onFailure();
					}
				}finally{
					if (conn != null)
						conn.disconnect();
					if(os!=null){
						try {
						    os.close();
						} catch (IOException e) {
						    e.printStackTrace();
						}
					}
				}
				}
			}
		});
	}

	private void setBitmapToImageView(final ImageView imageView,
			final String imgUrl) {
		try {
			final GifDrawable drawable = new GifDrawable(path + Util.md5(imgUrl));
			gd = drawable;
			handler.post(new Runnable() {
				@Override
				public void run() {
					imageView.setImageDrawable(drawable);
					if (isShowAnim)
						imageView.startAnimation(fade_in_anim);
				}
			});
		} catch (IOException e) {
			if (mPercentCallBack != null)
				mPercentCallBack.onFailure();
		}
	}

	public interface loadPercentCallBack {
		public void setPercent(int p);

		public void onFailure();
	}

}
