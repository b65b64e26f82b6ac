/*
 * Builds a two-sided sliding-menu screen: a left menu, a right menu chosen by template set, and
 * module fragments that replace the content area. At startup, when menuFirstShowTime is positive,
 * the menu opens and then closes after that many seconds. Umeng update and feedback sync start
 * after 5 seconds. While mOldFragment holds a HomeFragment, near-horizontal swipes are read from
 * the touch stream and turned into right2Left or left2Right. Module fragments are cached by id,
 * and cname skips reloading the module already shown. onDestroy resets the same playback
 * preference keys as the exit dialog.
 */
package com.zenbefen.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.home.HomeFragment;
import com.zenbefen.android.main.menu.MenuFrameLeftFragment;
import com.zenbefen.android.main.menu.MenuFrameRightFragment;
import com.zenbefen.android.main.menu.MenuFrameRightFragment2;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;

public class MainSlideActivity extends BaseSlidingActivity implements HomeEvent {
	/**
	 * Static, so other classes can reach the menu; it is set again on every onCreate.
	 */
	public static SlidingMenu mSlidingMenu;
	/**
	 * Not assigned in this class; swipe handling in dispatchTouchEvent runs only while it holds a
	 * HomeFragment.
	 */
	public Fragment mOldFragment;
	Handler handler = new Handler();
	/**
	 * Module id now in the content area; gotoChild with this same id only reveals the content.
	 */
	private String cname;
	private Fragment currentModuleFragment;
	private HashMap<String, Fragment> fmap = new HashMap<String, Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_slide);
		mSlidingMenu = getSlidingMenu();
		initSlidingMenu();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// The update check and feedback sync wait 5000 ms so they do not compete with startup.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				UmengUpdateAgent.update(MainSlideActivity.this);
				FeedbackAgent agent = new FeedbackAgent(MainSlideActivity.this);
				agent.sync();
			}
		}, 5000);

		//菜单页自动展示几秒后收缩
		if (ConfigureUtils.menuFirstShowTime > 0) {
			// menuFirstShowTime is in seconds, so 3 gives a 3000 ms wait before the menu closes.
			// This pairs with the showMenu posted in onPostCreate.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSlidingMenu.showContent();
				}
			}, ConfigureUtils.menuFirstShowTime*1000);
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
		//点击通知栏后跳转到指定模块
		String module_id = getIntent().getStringExtra("module_id");
		if(!TextUtils.isEmpty(module_id)){
			ModuleData data = ConfigureUtils.getModuleData(module_id);
			gotoChild(data);
			getIntent().putExtra("module_id","");
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		//启动时先展示菜单页
		if (ConfigureUtils.menuFirstShowTime > 0) {
			// Posted to the handler instead of called directly, so the menu opens after the
			// current pass of setup.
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
		menu.setShadowDrawable(R.drawable.homepage_shadow_left);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		// The left menu's offset comes from configuration. The right menu leaves 20% of the screen
		// width uncovered, e.g. 0.2 * 1080 = 216 px.
		menu.setBehindOffset(ConfigureUtils.getSlideMenuWidth());
		menu.setBehindSecondaryOffset((int)(Variable.WIDTH * 0.2));
		MenuFrameLeftFragment menuAccount = new MenuFrameLeftFragment();
		ft.add(R.id.menu_frame, menuAccount);
		menu.setSecondaryMenu(R.layout.menu_frame_two);
		// templateset1和templateset2 右侧菜单栏风格改变
		if(!TextUtils.isEmpty(ConfigureUtils.userTemplateSet) && ("templateset1".equals(ConfigureUtils.userTemplateSet) || "templateset2".equals(ConfigureUtils.userTemplateSet))){
			MenuFrameRightFragment2 menuHome = new MenuFrameRightFragment2(menu);
			ft.add(R.id.menu_frame_two, menuHome);
		}else{
			MenuFrameRightFragment menuHome = new MenuFrameRightFragment(menu);
			ft.add(R.id.menu_frame_two, menuHome);
		}
		menu.setSecondaryShadowDrawable(R.drawable.homepage_shadow_right);
		// One commit adds both menu fragments together.
		ft.commit();
		menu.setBehindScrollScale(0.43f);
		menu.setShadowWidth(20);
		menu.invalidate();
		menu.setFadeEnabled(true);
		menu.setFadeDegree(0.66f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the menu open asks to exit; with it closed, back goes to super. Menu toggles
		// or opens the sliding menu but leaves flag false.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (getSlidingMenu().isMenuShowing()) {
				MainApplication.getInstance().exitApp(this, getString(R.string.confirm_exit_system), getString(R.string.app_name));
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (getSlidingMenu().isMenuShowing()) {
				toggle();
			} else {
				showMenu();
			}
		}
		return flag;
	}




	@Override
	protected void onDestroy() {
		//vod和广播频道的字段初始化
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
		if(currentModuleFragment != null){
			if(Util.isInterface(currentModuleFragment.getClass(), ModuleBackEvent.class.getName())){
				((ModuleBackEvent)currentModuleFragment).back();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mOldFragment != null && mOldFragment instanceof HomeFragment) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mCanL2R = true;
				x1 = (int) ev.getX();
				y1 = (int) ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				x2 = (int) ev.getX();
				y2 = (int) ev.getY();
				// A swipe counts only if it moves more than 200 px sideways and its slope is under
				// tan 15° ≈ 0.268. For example, dx 300 and dy 60 gives 0.2 and is accepted; dy 100
				// gives 0.333 and is rejected.
				int absy = Math.abs(y1 - y2);
				int absx = Math.abs(x1 - x2);
				double angle =Math.toRadians(15);
				// 只处理接近水平的滑动
				if (absx > 200 && ((double) absy / absx) < Math.tan(angle)) {
					// Right-to-left counts only with the menu hidden and a start in the rightmost
					// quarter, e.g. x1 > 810 on a 1080 px screen.
					if (!getSlidingMenu().isMenuShowing() && x1 > x2 && x1 > (int) (Variable.WIDTH * 0.75)) {
						right2Left();
						break;
					}
					// Only a left-to-right swipe reaches left2Right. mCanL2R is set true on each
					// ACTION_DOWN above.
					if(mCanL2R && x2 > x1){
						left2Right();
					}
				}
				break;
			}
		}

		// The event is always passed on, so swipe detection never consumes the touches that views
		// need.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void toHome() {
		// In this layout, home means opening the sliding menu, not replacing the content.
		getSlidingMenu().showMenu();
	}

	@Override
	public void gotoChild(ModuleData data) {
		// Re-selecting the module already on screen skips the fragment work and just closes the
		// menu.
		if(data != null && !TextUtils.equals(cname,data.getModule_id())){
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
			currentModuleFragment = fragment;
			// cname is updated only after a fragment was found, so a failed lookup leaves the
			// previous module recorded.
			cname = data.getModule_id();
			ft.replace(R.id.sild_menu, fragment);
			ft.commit();
			// The menu closes after the commit so the new module is what appears.
			getSlidingMenu().showContent();
		}else{
			getSlidingMenu().showContent();
		}
	}

	@Override
	public void rightClick() {
		// The right button opens the secondary (right-side) menu.
		showSecondaryMenu();
	}
}
