package com.zenbefen.android.main.component;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover-flow gallery: the centre item faces the viewer, the others turn away and sink back the
 * farther they are from the centre.
 */
public class GalleryFlow extends Gallery {
	private static final int MAX_ROTATION_ANGLE = 50;
	private static final int MAX_ZOOM_DEPTH = 150;
	private final Camera mCamera = new Camera();

	public GalleryFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = Math.max(child.getWidth(), 1);
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		float ratio = Math.max(-1f, Math.min(1f, (float) (center - childCenter) / childWidth));
		int angle = (int) (ratio * MAX_ROTATION_ANGLE);
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0, 0, Math.abs(ratio) * MAX_ZOOM_DEPTH);
		mCamera.rotateY(angle);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		int halfWidth = child.getWidth() / 2;
		int halfHeight = child.getHeight() / 2;
		matrix.preTranslate(-halfWidth, -halfHeight);
		matrix.postTranslate(halfWidth, halfHeight);
		return true;
	}
}
