package com.zenbefen.android.main;

/**
 * Base of the full-screen activities. All of its setup (settings refill, FinalDb, image
 * loaders, loading/failure views, toasts, swipe hooks) lives in BaseSimpleActivity; goBack
 * closes the screen with the exit animation that matches startActivitySR_FO. The back key
 * leaves through goBack, which screens override (the guide goes on to the main screen).
 */
public class BaseActivity extends BaseSimpleActivity {

	public void goBack() {
		goBackFI_SR();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}
}
