package com.zenbefen.android.main.shake;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.util.ConfigureUtils;

/**
 * Shows a module fragment as a screen of its own, over the current one. ConfigureUtils.details
 * maps the detail key "yao" here, so by default it hosts the module whose ui is "yao" (the
 * ShakeFragment); a "module_id" extra names another ui. The fragment gets its ModuleData under
 * "module" and fills the window; a fragment that sees it runs inside this activity shows a back
 * icon that finishes it.
 */
public class CommonModuleActivity extends BaseSimpleActivity {

	private Fragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String ui = getIntent().getStringExtra("module_id");
		if (TextUtils.isEmpty(ui)) {
			ui = "yao";
		}
		ModuleData data = ConfigureUtils.getUiData(ui);
		if (data == null) {
			finish();
			return;
		}
		mFragment = ConfigureUtils.getFragment(data);
		if (mFragment == null) {
			finish();
			return;
		}
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
	}
}
