/*
 * Shows slides in a ViewPager built in code, with an optional overlay view inflated on top whose
 * visibility follows the show-title flag. setImages creates every image view up front, hands them
 * to a fresh adapter, resets the position and starts a timer that moves one page forward at a
 * time. The page-change listener keeps mCurrentPos and tells the selection callback, along with
 * the overlay, which slide came up. Call setLayoutId and setImageSelectedCallback before
 * setImages, because the first-slide report needs both. Leaving the window stops the timer.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Slide show of pictures: a pager of images with an overlay layout (setLayoutId) over it, such
 * as a title and position dots. The pictures advance by themselves every few seconds. The
 * overlay is hidden when the show-title flag is "0".
 */
public class SlideImageView extends FrameLayout {
	/**
	 * Milliseconds between automatic page changes.
	 */
	private static final int SLIDE_DELAY = 4000;

	/** Fills the image view of one slide. */
	public interface LoadImageCallback {
		void loadImage(int pos, ImageView imageView);
	}

	/** Called when slide posNext comes up; holder is the overlay view. */
	public interface ImageSelectedCallback {
		void imageSelected(int posCur, int posNext, View holder);
	}

	private ViewPager mPager;
	private View mHolder;
	private String mShowTitle = "1";
	private int mCurrentPos = 0;
	private ImageSelectedCallback mSelectedCallback;
	/**
	 * One view per slide, all created in setImages; the adapter adds and removes these same views
	 * instead of building new ones.
	 */
	private final List<ImageView> mImages = new ArrayList<ImageView>();

	private final Runnable mAutoSlide = new Runnable() {
		@Override
		public void run() {
			// With zero or one slide there is no page to move to, but the timer still posts itself
			// again.
			if (mImages.size() > 1) {
				// Wraps around after the last slide: with 3 slides, position 2 moves to (2+1)%3 =
				// 0, and the change reaches onPageSelected, which updates mCurrentPos.
				mPager.setCurrentItem((mCurrentPos + 1) % mImages.size(), true);
			}
			// Posting itself again keeps the show running until setImages or onDetachedFromWindow
			// removes it.
			postDelayed(this, SLIDE_DELAY);
		}
	};

	public SlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		// A unique id lets the pager save and restore its state with the view hierarchy.
		mPager.setId(View.generateViewId());
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The old position is kept so the callback gets both the slide left and the slide
				// shown.
				int old = mCurrentPos;
				mCurrentPos = position;
				if (mSelectedCallback != null && mHolder != null) {
					mSelectedCallback.imageSelected(old, position, mHolder);
				}
			}
		});
	}

	public SlideImageView(Context context, AttributeSet attrs, String showTitle) {
		this(context, attrs);
		setShowTitle(showTitle);
	}

	public void setSize(int width, int height) {
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
	}

	/**
	 * Inflates the overlay layout over the pictures.
	 */
	public void setLayoutId(int layoutId) {
		// Replaces an earlier overlay, so repeated calls do not stack overlays.
		if (mHolder != null) {
			removeView(mHolder);
		}
		// Inflated against this view for layout params but added by addView after the pager, so it
		// draws above the pictures.
		mHolder = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		addView(mHolder);
		// Only the exact string "0" hides the overlay; null or any other value shows it.
		mHolder.setVisibility("0".equals(mShowTitle) ? View.GONE : View.VISIBLE);
	}

	public void setShowTitle(String showTitle) {
		// Kept so that a later setLayoutId applies it to the overlay it inflates.
		mShowTitle = showTitle;
		if (mHolder != null) {
			mHolder.setVisibility("0".equals(mShowTitle) ? View.GONE : View.VISIBLE);
		}
	}

	public View findView(int id) {
		// Needs setLayoutId first, since mHolder stays null until then.
		return mHolder.findViewById(id);
	}

	public void setImageSelectedCallback(ImageSelectedCallback callback) {
		mSelectedCallback = callback;
	}

	/**
	 * Makes count slides, has the callback fill each picture and shows the first one.
	 */
	public void setImages(int count, LoadImageCallback callback) {
		// Replaces all slides; the callback runs once per position, in order, before the new
		// adapter is set.
		mImages.clear();
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			callback.loadImage(i, imageView);
			mImages.add(imageView);
		}
		// A new adapter starts at page 0, so the timer's next move goes to page 1.
		mCurrentPos = 0;
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The stored view itself is the page key, which isViewFromObject matches by
				// identity.
				View view = mImages.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The first slide is reported here as (0, 0); with no slides, no callback or no overlay,
		// nothing is sent.
		if (count > 0 && mSelectedCallback != null && mHolder != null) {
			mSelectedCallback.imageSelected(0, 0, mHolder);
		}
		// Removing first keeps a single timer when setImages runs again, instead of two that each
		// advance the page.
		removeCallbacks(mAutoSlide);
		postDelayed(mAutoSlide, SLIDE_DELAY);
	}

	public int getCurrentPos() {
		return mCurrentPos;
	}

	public ViewPager getPager() {
		return mPager;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer once the view leaves the window; only a new setImages call starts it
		// again.
		removeCallbacks(mAutoSlide);
		super.onDetachedFromWindow();
	}
}
