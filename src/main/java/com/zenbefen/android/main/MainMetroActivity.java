/*
 * Hosts a metro-style menu as the home screen and swaps module fragments into the same container.
 * Fragments are cached per module id, so each module is built once by ConfigureUtils. Unlike the
 * grid variant, it remembers the module on screen so that a left-to-right swipe can call that
 * module's back(). onResume opens a module named by the "module_id" extra and then blanks the
 * extra. Back on home asks to exit; back or menu elsewhere goes home.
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
import com.zenbefen.android.main.menu.MetroMenuFragment;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;

import java.util.HashMap;

public class MainMetroActivity extends MainActivity implements HomeEvent{
	private MetroMenuFragment metroFragment;
	/**
	 * Cache of module fragments keyed by module id; entries are never removed.
	 */
	private HashMap<String, Fragment> fmap = new HashMap<String, Fragment>();
	/**
	 * gotoChild sets the module fragment on screen, toHome clears it to null, and left2Right reads
	 * it.
	 */
	private Fragment currentModuleFragment;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		metroFragment=new MetroMenuFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, metroFragment).commit();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so the next onResume reads the extra from this intent, not the one that first
		// started the activity.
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
			// Set to "" so that later resumes skip the jump.
			getIntent().putExtra("module_id","");
		}
	}

	@Override
	public void left2Right() {
		if(currentModuleFragment != null){
			// The interface check by name comes before the cast; fragments that do not implement
			// ModuleBackEvent ignore the swipe.
			if(Util.isInterface(currentModuleFragment.getClass(), ModuleBackEvent.class.getName())){
				((ModuleBackEvent)currentModuleFragment).back();
			}
		}
	}

	@Override
	public void toHome() {
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_fade_in, R.anim.slide_out_right).replace(R.id.fragment_container,metroFragment).commit();
		// Cleared so a swipe on the home menu reaches no module.
		currentModuleFragment = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, and menu is consumed only off the home menu; all other keys
		// return false to the framework.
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
		if(data != null){
			// A cached fragment is reused, so a module is built only on its first visit.
			Fragment fragment=fmap.get(data.getModule_id());
			if(fragment==null){
				fragment = ConfigureUtils.getFragment(data);
				if(fragment==null){
					if("qrScanList".equals(data.getUi())){
						ConfigureUtils.gotoEWM(mContext);
						return;
					}
					CustomToast.showToast(mContext, "该模块未配置");
					return;
				}
				fmap.put(data.getModule_id(),fragment);
			}
			FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
			// Recorded before the commit so left2Right targets this module as soon as it is shown.
			currentModuleFragment = fragment;
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.anim_fade_out);
			ft.replace(R.id.fragment_container, fragment);
			ft.commit();
		}
	}
}
