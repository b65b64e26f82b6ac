package com.zenbefen.android.main;

/**
 * Base of the full-screen activities. All of its setup (settings refill, FinalDb, image
 * loaders, loading/failure views, toasts, swipe hooks) lives in BaseSimpleActivity; goBack
 * closes the screen with the exit animation that matches startActivitySR_FO.
 */
public class BaseActivity extends BaseSimpleActivity {

	public void goBack() {
		goBackFI_SR();
	}
}
