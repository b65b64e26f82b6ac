/*
 * Draws a circular progress ring with a full background circle and a foreground arc proportional
 * to the current value over the maximum. The value is also drawn as a percent label near the
 * centre. The accessors are synchronized, setProgress clamps its input and triggers a redraw, and
 * setMax rejects non-positive limits.
 */
package com.zenbefen.android.main.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zenbefen.android.main.common.Variable;

@SuppressLint("DrawAllocation")
public class ProgressView extends View {

	/**
	 * Kept within 0..maxProgress by setProgress.
	 */
	private int curParogress = 0;
	private int maxProgress = 100;
	private Paint paint;
	private Paint paint2;
	private Paint paint3;// 百分比
	private float density;

	public ProgressView(Context context) {
		super(context);
		initView();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	// 设置画笔的一些属性
	private void initView() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		// Both ring strokes are 3 density-scaled pixels wide.
		paint.setStrokeWidth(density * 3);

		paint2 = new Paint();
		paint2.setColor(0xff353535);
		paint2.setAntiAlias(true);
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setStrokeWidth(density * 3);
		
		paint3 = new Paint();
		paint3.setAntiAlias(true);
		paint3.setColor(Color.WHITE);
		paint3.setTextSize(10*Variable.DESITY);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The oval is inset by half the stroke width so the stroke stays inside the view; sweeping
		// 360 from -90 draws the full background circle.
		canvas.drawArc(
				new RectF(getPaddingLeft() + paint.getStrokeWidth() / 2,
						getPaddingTop() + paint.getStrokeWidth() / 2,
						getPaddingLeft() + this.getWidth()
								- paint.getStrokeWidth() / 2, getPaddingTop()
								+ this.getHeight() - paint.getStrokeWidth() / 2),
				-90, 360, false, paint2);

		// For example, 25 of 100 gives 0.25 and a 90° arc clockwise from the top.
		float radio = (float) curParogress / maxProgress;
		float paintAngle = 360 * radio;

		canvas.drawArc(
				new RectF(getPaddingLeft() + paint.getStrokeWidth() / 2,
						getPaddingTop() + paint.getStrokeWidth() / 2,
						getPaddingLeft() + this.getWidth()
								- paint.getStrokeWidth() / 2, getPaddingTop()
								+ this.getHeight() - paint.getStrokeWidth() / 2),
				-90, paintAngle, false, paint);
		
		// x moves left 5*density per digit to roughly centre the label; "50" at density 2 shifts
		// it 20 px.
		canvas.drawText(curParogress + "%", (getPaddingLeft() + this.getWidth()/2) - 5*density*String.valueOf(curParogress).length(), 
				getPaddingTop() + this.getHeight()/2 + 2*density, paint3);
	}

	public synchronized void setProgress(int progress) {
		this.curParogress = progress;

		if (this.curParogress < 0) {
			this.curParogress = 0;
		}
		if (this.curParogress > maxProgress) {
			this.curParogress = maxProgress;
		}
		invalidate();
	}

	public synchronized int getProgress() {
		return curParogress;
	}

	public synchronized void setMax(int max) {
		// Non-positive values are ignored, so the division in onDraw always has a positive
		// divisor; the current progress is left as is.
		if (max > 0) {
			maxProgress = max;
		}
	}

	public synchronized int getMax() {
		return maxProgress;
	}
}
