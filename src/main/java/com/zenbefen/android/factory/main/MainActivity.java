/*
 * Base screen that registers itself with MainApplication as the current activity, shows the main
 * fragment layout, and passes create, resume and pause to UmengUtil.
 */
package com.zenbefen.android.factory.main;

import android.os.Bundle;

import com.zenbefen.android.factory.application.MainApplication;
import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.jmtv.R;

public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		MainApplication.getInstance_2().setActivity(this);
		
		this.setContentView(R.layout.main_fragment_layout);
		UmengUtil.umengUpdateAgent(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.onPause(this);
	}

}
