package com.zenbefen.android.main.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hold-to-talk button of com.zenbefen.android.main.component.RecordButton, under the name
 * some layouts use.
 */
public class RecordButton extends com.zenbefen.android.main.component.RecordButton {

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
