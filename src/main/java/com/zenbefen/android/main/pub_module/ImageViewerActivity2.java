/*
 * Shows a swipeable gallery of images from intent extras, loading each page straight from its URL
 * through ImageLoader. onCreate takes the "urls" array or a single "url" extra, finishing when
 * neither is present, and keeps the "n/total" label in step with the pager. Every page uses the
 * PhotoView only, with no GIF handling, progress display or long-press menu, and a tap closes the
 * activity.
 */
package com.zenbefen.android.main.pub_module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.component.ProgressView;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.widget.fimg.zoom.PhotoView;
import com.zenbefen.android.widget.fimg.zoom.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obdelin.pager.MyViewPager;

public class ImageViewerActivity2 extends Activity {

	private MyViewPager viewpager;
	private String[] urls;
	private TextView tv_index;
	private String url;
	private Animation animation;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This runs before super.onCreate; it must precede setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer_layout);
		// Only the array form of "urls" is read here; a list extra is ignored.
		urls = getIntent().getStringArrayExtra("urls");
		int position = getIntent().getIntExtra("position", 0);
		url = getIntent().getStringExtra("url");
		if (urls == null || urls.length == 0) {
			if (TextUtils.isEmpty(url)) {
				finish();
				return;
			} else {
				urls = new String[] { url };
			}
		}

		// A transparent drawable is shown while loading, for an empty URI and on failure, so a
		// broken page stays blank. RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, and
		// results are kept in memory and on disk.
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.transparence)
				.showImageForEmptyUri(R.drawable.transparence).showImageOnFail(R.drawable.transparence)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		viewpager = (MyViewPager) findViewById(R.id.viewpager);
		tv_index = (TextView) findViewById(R.id.tv_index);
		animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		viewpager.setAdapter(new MyPhotoAdapter());

		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tv_index.setText(position + 1 + "/" + urls.length);
			}
		});
		// Zero-based position, so page 0 of 3 reads "1/3"; onPageSelected does not fire when the
		// pager is already on that page.
		tv_index.setText(position + 1 + "/" + urls.length);
		viewpager.setCurrentItem(position);
	}

	public class MyPhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls == null ? 0 : urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			Util.log("url:" + urls[position]);
			// The full URL is used, query string included, and appending "" turns a null entry
			// into "null".
			final String picUrl = urls[position] + "";
			View view = getLayoutInflater().inflate(R.layout.image_viewer_item, null);
			view.setOnClickListener(onclickListener);
			final ProgressView progressView = (ProgressView) view.findViewById(R.id.progressView);
			final PhotoView image_viewer_img = (PhotoView) view.findViewById(R.id.image_viewer_img);
			final GifView image_viewer_gif = (GifView) view.findViewById(R.id.image_viewer_gif);

			ImageLoader.getInstance().displayImage(picUrl, image_viewer_img, mOptions);
			// ImageLoader handles loading and stub images itself, so the GIF view and progress bar
			// are hidden.
			image_viewer_img.setVisibility(View.VISIBLE);
			image_viewer_gif.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);

			// Taps on the PhotoView come through its attacher, so this closes the viewer like the
			// root view's click listener.
			image_viewer_img.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});

			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
