/*
 * The main screen registers itself with MainApplication, shows the main fragment layout and, five
 * seconds after creation, runs the Umeng update check and syncs user feedback. checkUpdate runs
 * the app's own UpdateUtil check after one second. onResume and onPause report session times to
 * MobclickAgent.
 */
package com.zenbefen.android.main;

import android.os.Bundle;
import android.os.Handler;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.util.UpdateUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);	
		MainApplication.getInstance().setActivity(this);
		setContentView(R.layout.main_fragment_layout);
		// Passing false lets the update check run on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false); 
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				UmengUpdateAgent.update(MainActivity.this);
				FeedbackAgent agent = new FeedbackAgent(MainActivity.this);
				agent.sync();
			}
		}, 5000);
	}
	
	public void checkUpdate(){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				UpdateUtil.update(MainActivity.this, true ,null);
			}
		}, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The onResume and onPause reports must be paired for the session to be counted.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
