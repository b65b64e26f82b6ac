// Stand-in for the Baidu map SDK's MapView: a plain view that shows its markers; no map is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.List;

/**
 * Draws a plain background with a light grid and each marker (its icon, or a dot); a drag pans
 * the map, a tap reports the marker under it or the tapped point, the zoom buttons zoom.
 */
public class MapView extends FrameLayout {
	private final BaiduMap mMap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mLoaded;
	private View mInfoView;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;
	private final int mTouchSlop;

	public MapView(Context context) {
		this(context, (AttributeSet) null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMap = new BaiduMap(this);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(236, 232, 224));
		addZoomControls(context);
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMap = new BaiduMap(this);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(236, 232, 224));
		if (options == null || options.zoomControlsEnabled) {
			addZoomControls(context);
		}
	}

	private void addZoomControls(Context context) {
		ZoomControls zoom = new ZoomControls(context);
		zoom.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
			}
		});
		zoom.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
			}
		});
		addView(zoom, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.BOTTOM));
	}

	public BaiduMap getMap() {
		return mMap;
	}

	boolean isLoaded() {
		return mLoaded;
	}

	/**
	 * Empty here, as is onPause; in the SDK these resume and pause the map's own rendering.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * This only clears the overlays; in the SDK onDestroy also releases the map's own resources.
	 */
	public void onDestroy() {
		mMap.clear();
	}

	void showInfoWindow(final InfoWindow info) {
		mInfoView = info.mView;
		if (mInfoView.getParent() instanceof ViewGroup) {
			((ViewGroup) mInfoView.getParent()).removeView(mInfoView);
		}
		mInfoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info.mListener != null) {
					info.mListener.onInfoWindowClick();
				}
			}
		});
		addView(mInfoView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	void hideInfoWindow(InfoWindow info) {
		if (info.mView.getParent() == this) {
			removeView(info.mView);
		}
		if (mInfoView == info.mView) {
			mInfoView = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow info = mMap.mInfoWindow;
		if (mInfoView != null && info != null) {
			// The window's bottom centre sits on its point.
			float[] xy = mMap.toScreen(info.mPosition);
			int w = mInfoView.getMeasuredWidth();
			int h = mInfoView.getMeasuredHeight();
			int x = Math.round(xy[0]) - w / 2;
			int y = Math.round(xy[1]) - h;
			mInfoView.layout(x, y, x + w, y + h);
		}
		// The load callback runs only once, posted after the first layout with a non-zero width,
		// because there are no tiles to wait for; the SDK calls it only once the map itself has
		// loaded.
		if (!mLoaded && right > left) {
			mLoaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					if (mMap.mLoadedCallback != null) {
						mMap.mLoadedCallback.onMapLoaded();
					}
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		mPaint.setColor(Color.rgb(216, 210, 200));
		mPaint.setStrokeWidth(1);
		float step = 64 * density;
		for (float x = 0; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), mPaint);
		}
		for (float y = 0; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, mPaint);
		}
		for (Marker m : mMap.getMarkers()) {
			float[] xy = mMap.toScreen(m.mPosition);
			Bitmap icon = m.mIcon == null ? null : m.mIcon.getBitmap(getContext());
			if (icon != null && !icon.isRecycled()) {
				// The icon's bottom centre sits on the point.
				canvas.drawBitmap(icon, xy[0] - icon.getWidth() / 2f, xy[1] - icon.getHeight(), null);
			} else {
				mPaint.setColor(Color.rgb(220, 40, 40));
				canvas.drawCircle(xy[0], xy[1], 6 * density, mPaint);
			}
		}
	}

	private Marker markerAt(float x, float y) {
		float density = getResources().getDisplayMetrics().density;
		List<Marker> markers = mMap.getMarkers();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker m = markers.get(i);
			float[] xy = mMap.toScreen(m.mPosition);
			Bitmap icon = m.mIcon == null ? null : m.mIcon.getBitmap(getContext());
			if (icon != null && !icon.isRecycled()) {
				if (Math.abs(x - xy[0]) <= icon.getWidth() / 2f && y <= xy[1] && y >= xy[1] - icon.getHeight()) {
					return m;
				}
			} else if (Math.hypot(x - xy[0], y - xy[1]) <= 16 * density) {
				return m;
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
			return true;
		}
		return false;
	}

	/**
	 * Only one-finger drags and taps are handled here; the SDK's MapView also zooms on a pinch or
	 * a double tap, and this stub ignores both.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				if (mMap.mStatusListener != null) {
					mMap.mStatusListener.onMapStatusChangeStart(mMap.getMapStatus());
				}
			}
			if (mDragging) {
				mMap.panBy(ev.getX() - mLastX, ev.getY() - mLastY);
				if (mMap.mStatusListener != null) {
					mMap.mStatusListener.onMapStatusChange(mMap.getMapStatus());
				}
			}
			mLastX = ev.getX();
			mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				if (mMap.mStatusListener != null) {
					mMap.mStatusListener.onMapStatusChangeFinish(mMap.getMapStatus());
				}
			} else {
				Marker marker = markerAt(ev.getX(), ev.getY());
				if (marker != null && mMap.mMarkerClickListener != null) {
					mMap.mMarkerClickListener.onMarkerClick(marker);
				} else if (mMap.mMapClickListener != null) {
					mMap.mMapClickListener.onMapClick(mMap.fromScreen(ev.getX(), ev.getY()));
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
