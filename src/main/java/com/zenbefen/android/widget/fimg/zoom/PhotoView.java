/*
 * Shows a picture fitted and centred in the view and lets the user zoom and pan it by composing
 * two matrices: mBaseMatrix fits the drawable to the view, mSuppMatrix holds the user's zoom and
 * pan, and applyMatrix multiplies them into mDrawMatrix. Before drawing, applyMatrix adjusts the
 * zoom so a smaller picture stays centred and a larger one has no edge inside the view. Touches go
 * to the pinch detector and, when no pinch is under way, to the gesture detector, whose scroll,
 * double tap and confirmed single tap change mSuppMatrix or call the listeners. A new view size
 * rebuilds the base fit, and a new image also drops the zoom.
 */
package com.zenbefen.android.widget.fimg.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.zenbefen.android.widget.fimg.interfaces.OnImageViewHideListener;
import com.zenbefen.android.widget.fimg.interfaces.OnImageViewShowListener;

/**
 * ImageView showing its picture fitted to the view, that zooms with two fingers (1x to 3x),
 * pans when zoomed, and toggles between 1x and 2x on a double tap. A single tap calls the view
 * tap listener and alternately the hide and show listeners.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private PhotoViewAttacher.OnViewTapListener mViewTapListener;
	private OnImageViewShowListener mShowListener;
	private OnImageViewHideListener mHideListener;
	private boolean mBarsHidden = false;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Matrix scale type makes setImageMatrix decide how the picture is drawn.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector go on to report scrolls and taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getScale() > 1f) {
					mSuppMatrix.postTranslate(-dx, -dy);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1f) {
					mSuppMatrix.reset();
					applyMatrix();
				} else {
					zoomBy(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
				}
				if (mBarsHidden) {
					if (mShowListener != null) {
						mShowListener.show();
					}
				} else if (mHideListener != null) {
					mHideListener.hide();
				}
				mBarsHidden = !mBarsHidden;
				return true;
			}
		});
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public void setOnImageViewShowListener(OnImageViewShowListener listener) {
		mShowListener = listener;
	}

	public void setOnImageViewHideListener(OnImageViewHideListener listener) {
		mHideListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can call this before this class's field initializers run, while
		// mSuppMatrix is still null; the base fit is built later from onSizeChanged.
		if (mSuppMatrix != null) {
			mSuppMatrix.reset();
			updateBaseMatrix();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mSuppMatrix.reset();
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		mBaseMatrix.reset();
		// Without a drawable, a laid-out width or an intrinsic width, the base stays identity.
		if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, getWidth(), getHeight());
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// Only the zoom matrix is read, so 1 means not zoomed whatever the base fit.
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// The target is clamped to 1..3 and only the ratio is applied: at 2.5 with a factor of 2
		// the target is 3 and the post scale is 1.2.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		applyMatrix();
	}

	/** Keeps the zoomed picture over the view, then draws it with base times zoom. */
	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			float dx = 0, dy = 0;
			// Smaller than the view: centre it, e.g. view 1000 wide, picture 800 wide at left 50
			// gives dx = 100 - 50 = 50. Larger: pull any edge that has come inside the view back
			// to the view's edge.
			if (rect.width() <= getWidth()) {
				dx = (getWidth() - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
			if (rect.height() <= getHeight()) {
				dy = (getHeight() - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
			// The correction goes into mSuppMatrix too, so the next gesture starts from the
			// adjusted position.
			mSuppMatrix.postTranslate(dx, dy);
			mDrawMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mDrawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// During a pinch the gesture detector is skipped so the fingers do not also pan or tap.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// While zoomed the parent may not take over the touches, so drags pan the picture instead
		// of scrolling the container.
		if (getScale() > 1f && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
