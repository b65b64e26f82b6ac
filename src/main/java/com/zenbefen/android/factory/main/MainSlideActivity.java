/*
 * Home screen built on a two-sided sliding menu. The left side holds a menu fragment, the right
 * side holds a fragment chosen by the template setting, and the centre shows a module fragment
 * chosen by a sign string. gotoChild finds the cached fragment for a sign or creates one, stores
 * it in fmap, swaps it into the centre and then slides the menu closed. Signs come from the
 * intent's "extra" bundle, read on every onResume. When menuFirstShowTime is positive, the menu
 * opens right after creation and closes again after that many seconds.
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
import com.zenbefen.android.factory.main.menu.MenuFrameLeftFragment;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.UmengUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;
import com.zenbefen.android.jmtv.R;
import com.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;
import java.util.Map;

public class MainSlideActivity extends BaseSlidingActivity implements HomeEvent {
	/**
	 * Static, so it refers to the menu of the most recently created instance, and the delayed
	 * close uses it.
	 */
	public static SlidingMenu mSlidingMenu;
	public Fragment mOldFragment;
	private int time;
	Handler handler = new Handler();
	private HashMap<String, Fragment> fmap = new HashMap<String, Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_slide);
		mSlidingMenu = getSlidingMenu();
		initSlidingMenu();
		UmengUtil.umengUpdateAgent(this);
		// Number of seconds the menu stays open at launch. A missing setting defaults to "0",
		// which turns off both the opening in onPostCreate and this delayed close. Example: "3"
		// posts showContent 3000 ms later.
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
		// Storing the new intent lets the next onResume read its "extra" bundle instead of the
		// original one.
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
			// Overwriting "extra" with a string makes getBundleExtra return null afterwards, so
			// the same sign is not handled again on later resumes.
			getIntent().putExtra("extra", "");
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (time > 0) {
			// Posting queues the opening on the main thread so it runs after onPostCreate returns
			// rather than inside it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					mSlidingMenu.showMenu(true);
				}
			});
		}
	}

	public void initSlidingMenu() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		setBehindContentView(R.layout.menu_frame);
		SlidingMenu menu = getSlidingMenu();

		menu.setShadowDrawable(com.zenbefen.android.factory.R.drawable.homepage_shadow_left);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		// LEFT_RIGHT enables both sides: menu_frame holds MenuFrameLeftFragment and menu_frame_two
		// holds the right fragment.
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		menu.setBehindOffset(ConfigureUtils.getSlideMenuWidth());
		// The right menu leaves 20% of the screen width uncovered; with a WIDTH of 1080 that is an
		// offset of 216 px.
		menu.setBehindSecondaryOffset((int) (Variable.WIDTH * 0.2));
		ft.add(R.id.menu_frame, new MenuFrameLeftFragment());
		menu.setSecondaryMenu(R.layout.menu_frame_two);
		Fragment mFrag;
		String templateSet = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "userTemplateSet",
				"templateset");
		// Only templateset1 and templateset2 get the new right fragment. Any other value,
		// including the default "templateset", gets the default one.
		if ("templateset1".equals(templateSet) || "templateset2".equals(templateSet)) {
			mFrag = new MineRightForNewWXFragment(menu);
		} else {
			mFrag = new MineRightForDefaultFragment(menu);
		}
		ft.add(R.id.menu_frame_two, mFrag);
		menu.setSecondaryShadowDrawable(com.zenbefen.android.factory.R.drawable.homepage_shadow_right);
		// Both additions are committed in one transaction; allowing state loss avoids the
		// exception a commit would throw after state has been saved.
		ft.commitAllowingStateLoss();
		menu.setBehindScrollScale(0.43f);
		menu.setShadowWidth(20);
		menu.invalidate();
		menu.setFadeEnabled(true);
		menu.setFadeDegree(0.66f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSpecial = false;
		// Back with the menu closed goes to the default handling. With a menu showing, Back asks
		// to exit the app instead of closing the menu.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!getSlidingMenu().isMenuShowing()) {
				return super.onKeyDown(keyCode, event);
			} else {
				MainApplication.getInstance_2().exitApp(this, getString(com.zenbefen.android.factory.R.string.confirm_exit_system), getString(R.string.app_name));
				return true;
			}
		}

		// The menu key toggles the menu, but isSpecial is false on every path, so the method
		// reports the key as not consumed.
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
		// Resets the stored live, broadcast and on-demand playback keys to empty, 0 or -1 before
		// the base teardown runs.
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
		// In this screen toHome opens the menu rather than showing the content.
		getSlidingMenu().showMenu();
	}

	@Override
	public void rightClick() {
		showSecondaryMenu();
	}

	@Override
	public void gotoChild(String sign) {
		// An empty or null sign only closes the menu.
		if (TextUtils.isEmpty(sign)) {
			getSlidingMenu().showContent();
			return;
		}
		// This local time hides the field. A cached fragment closes the menu immediately, while a
		// newly created one waits 300 ms.
		int time = 0;
		Fragment fragment = fmap.get(sign);
		if (fragment != null) {
			time = 0;
		} else {
			time = 300;
		}
		String oldSign = "0";
		if (fragment != null) {
			try {
				// A cached fragment without arguments throws here and leaves oldSign at "0". Any
				// mismatch with sign makes a new fragment from ConfigureUtils replace the cached
				// one.
				oldSign = fragment.getArguments().getString("sign");
			} catch (Exception e) {
			}
		}
		if (fragment == null || !TextUtils.equals(oldSign, sign)) {
			fragment = ConfigureUtils.getFragment(sign);

			// When no fragment is configured, a module whose ui is "qrcode" is handed to
			// Go2Util.gotoEWM. Any other sign shows a "not configured" toast, and the menu stays
			// as it is.
			if (fragment == null) {
				Map<String, String> map = ConfigureUtils.app_datas.get(sign);
				if (map != null) {
					if ("qrcode".equals(map.get("ui"))) {
						Go2Util.gotoEWM(mContext);
						return;
					}
				}
				CustomToast.showToast(mContext, "该模块未配置", 100);
				return;
			}
			fmap.put(sign, fragment);
		}
		replaceFragment(fragment);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getSlidingMenu().showContent();
			}
		}, time);
	}

	private void replaceFragment(Fragment fragment) {
		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		// A fragment that is not yet added replaces the centre container's content and is pushed
		// onto the back stack; a fragment already added only gets a show call.
		if (!fragment.isAdded()) {
			tran.replace(R.id.sild_menu, fragment);
			tran.addToBackStack(null);
			tran.commitAllowingStateLoss();
		} else {
			tran.show(fragment);
		}
	}
}
