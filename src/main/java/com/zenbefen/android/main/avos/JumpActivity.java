/*
 * Sends a tap on a push notification to the matching screen and then closes itself. It reads the
 * module_id and id extras, and loads the configuration first if ConfigureUtils.module_list is
 * still null. It then starts the welcome, main or detail screen.
 */
package com.zenbefen.android.main.avos;

import android.content.Intent;
import android.os.Bundle;

import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.welcome.WelcomeActivity;

public class JumpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Intent intent = this.getIntent();
		if (intent != null) {
			//用户点击通知按钮之后，这里可以收到原始通知的数据。（意图数据；你也可以自己在扩展数据里面增加更多的字段到通知）
			String module_id = intent.getStringExtra("module_id");
			String id = intent.getStringExtra("id");
			
			boolean isClose = false;
			boolean isInit = true;
			// A null module_list means the configuration is not loaded in this process yet. It is
			// loaded here, and a failure to load ends the activity before any screen opens.
			if (ConfigureUtils.module_list == null) {
				isClose = true;
				try {
					ConfigureUtils.init();
				} catch (Exception e) {
					e.printStackTrace();
					isInit = false;
				}
			}
			if(!isInit){
				this.finish();
				return;
			}
			if (!Util.isEmpty(module_id)) {
				if (Util.isEmpty(id)) {
					Intent it = new Intent();
					// isClose is true only when the configuration was loaded just now, so the
					// module opens through WelcomeActivity instead of the main activity.
					if(isClose){
						it.setClass(this, WelcomeActivity.class);
					}else {
						it.setClass(this, ConfigureUtils.getMainActivity());
					}
					it.putExtra("module_id", module_id);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.startActivity(it);
				} else {
					// When both values are present, the detail key joins them with '#'. For
					// example, module_id "5" and id "12" give "5#12".
					ConfigureUtils.gotoDetail(this, null, null, null, module_id + "#" + id);
				}
			} else {
				Intent it = new Intent(this, ConfigureUtils.getMainActivity());
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(it);
			}
		}
		this.finish();
	};
}
