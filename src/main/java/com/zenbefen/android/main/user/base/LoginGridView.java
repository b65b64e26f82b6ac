package com.zenbefen.android.main.user.base;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbefen.android.main.component.MyGridView;

/**
 * Grid of the other ways to log in, as tall as all its rows (see MyGridView).
 */
public class LoginGridView extends MyGridView {

	public LoginGridView(Context context) {
		super(context);
	}

	public LoginGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
