/*
 * Home screen variant with only a right-side menu. The centre holds a TopTabMenuFragment that
 * switches modules itself, and the right menu holds a fragment chosen by the template setting.
 * Signs from the intent's "extra" bundle are read on every onResume and passed to the tab
 * fragment. A positive menuFirstShowTime schedules the menu to close after that many seconds, but
 * onPostCreate here does not open it first.
 */
package com.zenbefen.android.factory.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zenbefen.android.factory.MineRightForDefaultFragment;
import com.zenbefen.android.factory.MineRightForNewWXFragment;
import com.zenbefen.android.factory.application.MainApplication;
import com.zenbefen.android.factory.base.BaseSlidingActivity;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.main.menu.TopTabMenuFragment;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.jmtv.R;
import com.slidingmenu.lib.SlidingMenu;

/**
 * MainSlideOnlyRightActivity ：只带右侧菜单的tab
 */
public class MainSlideOnlyRightActivity extends BaseSlidingActivity implements HomeEvent {
	/**
	 * Static; holds the menu of the most recently created instance and is used by the delayed
	 * close.
	 */
	public static SlidingMenu mSlidingMenu;
	private int time;
	Handler handler = new Handler();
	public TopTabMenuFragment tabFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_slide);
		mSlidingMenu = getSlidingMenu();
		initSlidingMenu();
		UmengUtil.umengUpdateAgent(this);
		// Example: "2" schedules showContent 2000 ms after creation; "0" or a missing setting
		// schedules nothing.
		time = ConvertUtils.toInt(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "menuFirstShowTime", "0"));
		if (time > 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSlidingMenu.showContent();					
				}
			}, time * 1000);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets getModuleDate see the sign it carries on the next resume.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getModuleDate();
	}

	private void getModuleDate() {
		bundle = getIntent().getBundleExtra("extra");
		if (bundle != null) {
			String sign = bundle.getString("sign");
			gotoChild(sign);
			// Replacing the bundle with a string stops the same sign from being handled again on
			// later resumes.
			getIntent().putExtra("extra", "");
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	public void initSlidingMenu() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		setBehindContentView(R.layout.menu_frame);
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.RIGHT);
		// With margin touch mode the menu can only be dragged open from the screen edge.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setBehindOffset(ConfigureUtils.getSlideMenuWidth());
		// Example: a WIDTH of 1080 gives an offset of 216 px, leaving 20% of the screen uncovered.
		menu.setBehindSecondaryOffset((int) (Variable.WIDTH * 0.2));
		menu.setSecondaryMenu(R.layout.menu_frame_two);
		menu.setSecondaryShadowDrawable(com.zenbefen.android.factory.R.drawable.homepage_shadow_right);
		menu.setBehindScrollScale(0.43f);
		menu.setShadowWidth(20);
		menu.setFadeEnabled(true);
		menu.setFadeDegree(0.66f);
		menu.invalidate();
		tabFragment = new TopTabMenuFragment();
		// The tab fragment goes into the sild_menu content container, and gotoChild later uses the
		// kept reference.
		ft.add(R.id.sild_menu, tabFragment);
		Fragment mFrag;
		String templateSet = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "userTemplateSet",
				"templateset");
		// Only templateset1 and templateset2 get the new right fragment; every other value gets
		// the default one.
		if ("templateset1".equals(templateSet) || "templateset2".equals(templateSet)) {
			mFrag = new MineRightForNewWXFragment(menu);
		} else {
			mFrag = new MineRightForDefaultFragment(menu);
		}
		ft.add(R.id.menu_frame_two, mFrag);
		// The tab and right fragments are committed together, and state loss is allowed.
		ft.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSpecial = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// With the menu closed, an exit confirmation is shown; with it open, Back closes the
			// menu.
			if (!getSlidingMenu().isMenuShowing()) {
				MainApplication.getInstance_2()
						.exitApp(this, getString(com.zenbefen.android.factory.R.string.confirm_exit_system), getString(R.string.app_name));
				return true;
			} else {
				getSlidingMenu().showContent();
				return true;
			}
		}

		// The menu key toggles the menu, yet the method returns false for it, as it does for every
		// key except Back.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (getSlidingMenu().isMenuShowing()) {
				toggle();
			} else {
				showMenu();
			}
			isSpecial = false;
		}

		return isSpecial;
	}

	@Override
	protected void onDestroy() {
		// 在ondestory中置空本地保存的播放的地址
		mSharedPreferenceService.put("broadcast_module", "");
		mSharedPreferenceService.put("broadcast_play", "");
		mSharedPreferenceService.put("live_play_zone", 0);
		mSharedPreferenceService.put("live_play_position", -1);
		mSharedPreferenceService.put("live_play_id", "");

		mSharedPreferenceService.put("play_program", "");
		mSharedPreferenceService.put("vod_play_position", -1);
		mSharedPreferenceService.put("vod_play_id", "");
		super.onDestroy();
	}

	@Override
	public void left2Right() {

	}

	@Override
	public void toHome() {
		// Here toHome closes the menu and shows the tab content, the opposite of
		// MainSlideActivity.
		getSlidingMenu().showContent();
	}

	@Override
	public void rightClick() {
		showSecondaryMenu();
	}

	@Override
	public void gotoChild(String sign) {
		// Empty or null signs are ignored. tabFragment is set in initSlidingMenu during onCreate,
		// so it is in place before onResume calls this.
		if (!TextUtils.isEmpty(sign)) {
			tabFragment.switchModualBySign(sign);
		}
	}

}
