package com.zenbefen.android.main.component;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view over around its vertical axis through (centerX, centerY): a half turn, with the
 * second half shown mirrored back so the view ends face up. The listener gets each interpolated
 * time, so the caller can swap the content at the halfway point.
 */
public class RotateAnimation extends Animation {
	private static final int DURATION = 800;
	private static final float DEPTH_Z = 310f;

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private final float centerX;
	private final float centerY;
	private final boolean forward;
	private Camera camera;
	private InterpolatedTimeListener listener;

	/**
	 * forward turns the view's right edge away from the viewer, otherwise its left edge.
	 */
	public RotateAnimation(float centerX, float centerY, boolean forward) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.forward = forward;
		setDuration(DURATION);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		float degree = 180 * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			degree -= 180;
		}
		if (!forward) {
			degree = -degree;
		}
		float depth = (0.5f - Math.abs(interpolatedTime - 0.5f)) * DEPTH_Z;
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, 0, depth);
		camera.rotateY(degree);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
