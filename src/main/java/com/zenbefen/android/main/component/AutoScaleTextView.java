package com.zenbefen.android.main.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One-line TextView that makes its text smaller, down to a quarter of the size set, until it
 * fits the width of the view.
 */
public class AutoScaleTextView extends TextView {
	private float mMaxTextSize;

	public AutoScaleTextView(Context context) {
		this(context, null);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
		setSingleLine(true);
	}

	private void refitText(String text, int viewWidth) {
		int available = viewWidth - getPaddingLeft() - getPaddingRight();
		if (available <= 0) {
			return;
		}
		Paint paint = new Paint(getPaint());
		float size = mMaxTextSize;
		paint.setTextSize(size);
		while (size > mMaxTextSize / 4 && paint.measureText(text) > available) {
			size -= 1;
			paint.setTextSize(size);
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
