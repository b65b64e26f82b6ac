package com.zenbefen.android.main.listeners;

import android.view.View;

/**
 * Click listener that ignores a click arriving within MIN_CLICK_DELAY_TIME ms of the last
 * effective one, so a double tap opens a screen only once.
 */
public abstract class OnClickEffectiveListener implements View.OnClickListener {
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;

	public abstract void onClickEffective(View view);

	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onClickEffective(v);
		}
	}
}
