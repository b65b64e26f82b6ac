/*
 * Flow layout: onMeasure walks the visible children to find how many lines they need and how wide
 * the widest line is, and onLayout repeats the same walk to place them, so both passes must keep
 * the same wrapping rule. Gone children are skipped in both passes.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next one does not fit,
 * like words in a paragraph (the hot search words).
 */
public class AutoScaleView extends ViewGroup {
	/**
	 * Gap between children on a line and between lines, 8dp converted to pixels.
	 */
	private final int mSpacing;

	public AutoScaleView(Context context) {
		this(context, null);
	}

	public AutoScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With no width limit, every child stays on one line.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 test lets a child wider than the line sit alone on its own line instead of
			// leaving an empty line before it. Example with spacing 16, maxWidth 200 and three
			// children 80 wide: x goes 0, 96, 192. For the third child 192 + 80 = 272 > 200, so it
			// wraps, and usedWidth stays 176.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			x += w + mSpacing;
			usedWidth = Math.max(usedWidth, x - mSpacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Same wrap test as in onMeasure, shifted by the left padding.
			if (x > getPaddingLeft() && x + w > maxWidth) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
