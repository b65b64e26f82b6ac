package com.zenbefen.android.main.share;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tencent Weibo sign-in page. The Tencent sign-in service cannot be reached by this build, so the
 * page answers at once as cancelled (RESULT_CANCELED) and closes.
 */
public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
