/*
 * Tab-based home screen that builds on MainActivity's layout and hands module switching to a
 * TabMenuFragment in fragment_container. The fragment is kept in a static field and returned by
 * getTabFragment. Module signs arrive in the intent's "extra" bundle and are read on every
 * onResume.
 */
package com.zenbefen.android.factory.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zenbefen.android.factory.application.MainApplication;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.main.menu.TabMenuFragment;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.jmtv.R;

public class MainTabActivity extends MainActivity implements HomeEvent{
	public static TabMenuFragment tabFragment;

	private boolean isMore = false;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// With no saved state, a new fragment is created and added. After recreation the restored
		// TabMenuFragment is reused, so no second copy is added. If some other fragment was
		// restored, a new tab fragment is created but not added until toHome replaces the
		// container.
		Object restored = arg0 == null ? null : getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (restored instanceof TabMenuFragment) {
			tabFragment = (TabMenuFragment) restored;
		} else {
			tabFragment = new TabMenuFragment();
			if (restored == null) {
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tabFragment).commit();
			}
		}
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

	@Override
	protected void onResume() {
		super.onResume();
		getModuleDate();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getModuleDate(){
		bundle = getIntent().getBundleExtra("extra");
		if (bundle != null) {
			String sign = bundle.getString("sign");
			gotoChild(sign);
			// Replacing the bundle with a string makes later resumes skip the already handled
			// sign.
			getIntent().putExtra("extra", "");
		}
	}

	@Override
	public void left2Right() {
		
	}
	@Override
	public void toHome() {
		isMore = false;
		// Replacing the container puts the tab fragment back with a fade-in and slide-out
		// animation.
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.anim_fade_in, R.anim.slide_out_right).replace(R.id.fragment_container, tabFragment)
				.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSpecial = false;
		// Back is always consumed: it restores the tab fragment when isMore is set and otherwise
		// asks to exit. Every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.d("app_factory", "isMore = " +isMore);
			if(isMore){
				toHome();
			}else{
				MainApplication.getInstance_2().exitApp(this,getString(com.zenbefen.android.factory.R.string.confirm_exit_system), getString(R.string.app_name));
			}	
			return true;
		}
		return isSpecial;
	}

	@Override
	public void rightClick() {
		// An empty or null sign is sent as the literal "sign".
		Go2Util.goUserCenterActivity(mContext,TextUtils.isEmpty(sign)?"sign":sign);
	}
	
	@Override
	public void gotoChild(String sign) {
		// An empty or null sign does nothing; any other sign is passed to the tab fragment.
		if(!TextUtils.isEmpty(sign)){
			tabFragment.switchModual(sign);
		}			
	}
	
	public TabMenuFragment getTabFragment(){
		return tabFragment;
	}


}
