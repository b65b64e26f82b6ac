/*
 * Adapts the base seek bar's listener to one that receives this subclass.
 * setOnSeekBarChangeListener wraps the given listener in a base-class listener that forwards each
 * of the three callbacks.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vertical volume bar of com.zenbefen.android.main.component.MySeekBar, under the name the
 * live screens use; its listener is given this type.
 */
public class MySeekBar extends com.zenbefen.android.main.component.MySeekBar {

	/**
	 * Same three callbacks as the base listener, typed with this class.
	 */
	public interface OnSeekBarChangeListener {
		void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(MySeekBar seekBar);

		void onStopTrackingTouch(MySeekBar seekBar);
	}

	public MySeekBar(Context context) {
		super(context);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
		super.setOnSeekBarChangeListener(new com.zenbefen.android.main.component.MySeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(com.zenbefen.android.main.component.MySeekBar seekBar, int progress,
					boolean fromUser) {
				// MySeekBar.this is passed instead of the base-typed argument, so the listener
				// gets this subclass without a cast.
				listener.onProgressChanged(MySeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(com.zenbefen.android.main.component.MySeekBar seekBar) {
				listener.onStartTrackingTouch(MySeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(com.zenbefen.android.main.component.MySeekBar seekBar) {
				listener.onStopTrackingTouch(MySeekBar.this);
			}
		});
	}
}
