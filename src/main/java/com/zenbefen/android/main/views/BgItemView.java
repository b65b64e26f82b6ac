/*
 * Builds its layers in code: the image at the bottom, then the frame, then the corner mark, with
 * the spinner on top. select and setDownload share the one mark view, and each hides it only when
 * it does not show the other's state. showLoading and hideLoading only toggle the spinner.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Square cell of the background chooser: the picture, a frame and a tick when it is the chosen
 * background, a mark while it is not downloaded yet, and a spinner while it downloads.
 */
public class BgItemView extends FrameLayout {
	private ImageView mImageView;
	private View mFrame;
	private TextView mMark;
	private ProgressBar mProgress;
	private boolean mSelect;

	public BgItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4dp in pixels, used both as the inner padding and as the frame's stroke width.
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mFrame = new View(context);
		GradientDrawable frame = new GradientDrawable();
		frame.setStroke(pad, Color.parseColor("#2a9ef0"));
		mFrame.setBackgroundDrawable(frame);
		addView(mFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mMark = new TextView(context);
		mMark.setTextColor(Color.WHITE);
		mMark.setBackgroundColor(Color.parseColor("#882a9ef0"));
		mMark.setPadding(pad, 0, pad, 0);
		addView(mMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.BOTTOM));

		mProgress = new ProgressBar(context);
		mProgress.setVisibility(View.GONE);
		addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Starts unselected, with the frame hidden.
		select(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed for both dimensions, so the cell is always as tall as it is
		// wide.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public boolean isSelect() {
		return mSelect;
	}

	public void select(boolean select) {
		mSelect = select;
		mFrame.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
		if (select) {
			mMark.setText("✓");
			mMark.setVisibility(View.VISIBLE);
		} else if ("✓".equals(mMark.getText().toString())) {
			mMark.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * false shows the "download" mark on the cell.
	 */
	public void setDownload(boolean download) {
		if (!download) {
			mMark.setText("下载");
			mMark.setVisibility(View.VISIBLE);
		} else if (!mSelect) {
			mMark.setVisibility(View.INVISIBLE);
		}
	}

	public void showLoading() {
		mProgress.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		mProgress.setVisibility(View.GONE);
	}
}
