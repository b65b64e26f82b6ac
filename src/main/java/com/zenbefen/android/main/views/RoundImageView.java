/*
 * Clips everything this ImageView draws, background included, to a circle centred in the view.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView cut to the largest circle that fits it (user avatars).
 */
public class RoundImageView extends ImageView {
	private final Path mPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		mPath.reset();
		// The circle is rebuilt on every draw, so it follows size changes; a 100x60 view gives
		// centre (50, 30) and radius 30, and the parts of the view beyond the circle are cut.
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.draw(canvas);
		// Restores the canvas state saved above, so the clip does not carry over to what is drawn
		// after this view.
		canvas.restore();
	}
}
