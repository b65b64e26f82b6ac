/*
 * Shows the second metro menu layout as the home screen and replaces it with module fragments
 * inside fragment_container. ConfigureUtils builds each module's fragment on its first visit, and
 * fmap keeps it for later visits under its module id. A "module_id" extra, as sent from a
 * notification, is opened in onResume and then blanked so it fires once. Back on the menu raises
 * the exit dialog, while back or menu inside a module returns to the menu.
 */
package com.zenbefen.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.menu.MetroMenuFragment2;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.util.HashMap;

public class MainMetroActivity2 extends MainActivity implements HomeEvent{
	private MetroMenuFragment2 metroFragment;
	/**
	 * Module id to fragment; filled only in gotoChild when a fragment was created.
	 */
	private HashMap<String, Fragment> fmap = new HashMap<String, Fragment>();



	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		metroFragment=new MetroMenuFragment2();
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, metroFragment).commit();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent would keep returning the intent that first launched the
		// activity.
		setIntent(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		//点击通知栏后跳转到指定模块
		String module_id = getIntent().getStringExtra("module_id");
		if(!TextUtils.isEmpty(module_id)){
			ModuleData data = ConfigureUtils.getModuleData(module_id);
			gotoChild(data);
			// The extra is emptied so the jump happens once per notification.
			getIntent().putExtra("module_id","");
		}
	}

	/**
	 * Swipe and right-button callbacks are left empty in this variant.
	 */
	@Override
	public void right2Left() {
	}

	@Override
	public void left2Right() {
	}

	@Override
	public void toHome() {
		// Brings back the menu instance created in onCreate with a fade-in and slide-out
		// animation.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fade_in, R.anim.slide_out_right).replace(R.id.fragment_container,metroFragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true tells the framework the key was handled: always for back, and for menu only outside
		// the home menu.
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if(metroFragment.isVisible()){
				MainApplication.getInstance().exitApp(this,getString(R.string.confirm_exit_system),getString(R.string.app_name));
			}else{
				toHome();
			}
		}else if(keyCode == KeyEvent.KEYCODE_MENU && !metroFragment.isVisible()){
			toHome();
		}else{
			flag = false;
		}
		return flag;
	}

	@Override
	public void rightClick() {
	}

	@Override
	public void gotoChild(ModuleData data) {
		// A null module, such as one ConfigureUtils could not resolve, is ignored.
		if(data != null){
			FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
			Fragment fragment=fmap.get(data.getModule_id());
			if(fragment==null){
				fragment = ConfigureUtils.getFragment(data);
				if(fragment==null){
					// A "qrScanList" module (no fragment) goes through ConfigureUtils.gotoEWM;
					// other unconfigured modules show a toast.
					if("qrScanList".equals(data.getUi())){
						ConfigureUtils.gotoEWM(mContext);
						return;
					}
					CustomToast.showToast(mContext, "该模块未配置");
					return;
				}
				// Only created fragments are cached, so an unconfigured module is looked up again
				// on every tap.
				fmap.put(data.getModule_id(),fragment);
			}
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.anim_fade_out);
			ft.replace(R.id.fragment_container, fragment);
			ft.commit();
		}
	}
}
