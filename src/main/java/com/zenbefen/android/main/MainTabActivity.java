/*
 * Shows a tab menu fragment in one container and swaps per-module child fragments in and out of
 * it. A module_id extra is routed once: onCreate handles the launch intent after a 300 ms delay,
 * and onResume handles intents stored by onNewIntent. Each blanks the extra afterwards. gotoChild
 * caches child fragments by ui and sets isMore, which makes back return to the menu through toHome
 * instead of asking to exit.
 */
package com.zenbefen.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.menu.TabMenuFragment;
import com.zenbefen.android.main.setting.SettingForTabActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;

import java.util.HashMap;

public class MainTabActivity extends MainActivity implements HomeEvent {
	private Fragment currentModuleFragment;
	/**
	 * True only while a fragment from gotoChild fills the container; toHome resets it.
	 */
	private boolean isMore = false;
	/**
	 * Static so other classes can reach the tab menu; every onCreate replaces it with the newest
	 * activity's fragment.
	 */
	public static TabMenuFragment tabFragment;
	/**
	 * Child fragments keyed by ModuleData ui; an entry is overwritten when the same ui arrives
	 * with a different sign.
	 */
	private HashMap<String, Fragment> fmap = new HashMap<String, Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a restore the fragment manager has already re-added the old container fragment, so
		// it is looked up rather than adding a second one.
		Fragment restored = savedInstanceState == null ? null : getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (restored instanceof TabMenuFragment) {
			tabFragment = (TabMenuFragment) restored;
		} else {
			tabFragment = new TabMenuFragment();
			// If a child fragment was restored, the new menu is not added now; toHome puts it in
			// later.
			if (restored == null) {
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tabFragment).commit();
			}
		}

		final String module_id = getIntent().getStringExtra("module_id");
		if (!TextUtils.isEmpty(module_id)) {

			final ModuleData data = ConfigureUtils.getModuleData(module_id);
			// Position in the tab menu, -1 when absent; it is taken now although it is used after
			// the delay.
			final int pos = tabFragment.containsModual(data.getModule_id());

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (pos != -1) {
						tabFragment.switchModual(pos);
					} else {
						ConfigureUtils.gotoDetail(MainTabActivity.this, null, null, module_id, "");
					}
				}
			}, 300);

			// Blanking the extra makes the onResume that follows onCreate return early, so the
			// module is not routed twice.
			getIntent().putExtra("module_id", "");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Needed so onResume reads the extras of the newest intent.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		String module_id = getIntent().getStringExtra("module_id");
		String id = getIntent().getStringExtra("id");

		if (TextUtils.isEmpty(module_id)) {
			return;
		}

		final ModuleData data = ConfigureUtils.getModuleData(module_id);

		if (ConfigureUtils.isMoreModule(module_id)) {
			gotoChild(data);
		} else if (tabFragment != null) {
			// A negative index means the module is not a tab, so it opens in ModuleActivity when
			// sign data exists, else a toast is shown.
			int index = ConfigureUtils.getModuleIndex(module_id);
			if (index >= 0) {
				tabFragment.switchModual(index);
			} else {
				ModuleData signdata = ConfigureUtils.getConfigureSignData(module_id);
				if (signdata != null) {
					Intent intent = new Intent(mContext, ModuleActivity.class);
					intent.putExtra(Variable.MODULE_DATE, signdata);
					intent.putExtra("id", id);
					mContext.startActivity(intent);
				} else {
					CustomToast.showToast(mContext, "该模块未配置");
				}
			}
		}

		getIntent().putExtra("module_id", "");
	}

	@Override
	public void left2Right() {
		// Swipes reach the child only when its class implements ModuleBackEvent.
		if (currentModuleFragment != null && Util.isInterface(currentModuleFragment.getClass(), ModuleBackEvent.class.getName())) {
			((ModuleBackEvent) currentModuleFragment).back();

		}
	};

	@Override
	public void toHome() {
		isMore = false;
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fade_in, com.dingdone.lib.R.anim.slide_out_right).replace(R.id.fragment_container, tabFragment).commit();
		currentModuleFragment = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both branches; every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.d("app_factory", "isMore = " + isMore);
			if (isMore) {
				toHome();
			} else {
				MainApplication.getInstance().exitApp(this, getString(R.string.confirm_exit_system), getString(com.caldroid.R.string.app_name));
			}
			return true;
		}

		return false;
	}

	@Override
	public void rightClick() {
		startActivity(new Intent(this, SettingForTabActivity.class));
	}

	@Override
	public void gotoChild(ModuleData data) {
		if (null == data) {
			return;
		}

		// Example: ui cached with sign a and data arriving with sign b builds a new fragment that
		// replaces the map entry; a matching sign reuses the cached instance.
		Fragment fragment = fmap.get(data.getUi());

		// 缓存的fragment只有在sign相同时才复用，否则重新创建
		ModuleData oldData = new ModuleData();
		if (fragment != null) {
			// If reading the arguments throws, oldData stays a blank ModuleData and the sign
			// comparison decides.
			try {
				oldData = (ModuleData) fragment.getArguments().get("module");
			} catch (Exception e) {}
		}
		if (fragment == null || !TextUtils.equals(oldData.getSign(), data.getSign())) {
			fragment = ConfigureUtils.getFragment(data);
			if (fragment == null) {
				// Nothing is cached on this path, so the next call tries again.
				if ("qrScanList".equals(data.getUi())) {
					ConfigureUtils.gotoEWM(mContext);
				} else {
					CustomToast.showToast(mContext, "该模块未配置");
				}
				return;
			}
			fmap.put(data.getUi(), fragment);
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		currentModuleFragment = fragment;
		ft.setCustomAnimations(com.dingdone.lib.R.anim.slide_in_right, R.anim.anim_fade_out);
		ft.replace(R.id.fragment_container, fragment);
		ft.commit();
		isMore = true;
	}


	public TabMenuFragment getTabFragment() {
		return tabFragment;
	}
}
