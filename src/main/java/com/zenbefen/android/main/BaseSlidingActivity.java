package com.zenbefen.android.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

/**
 * BaseActivity whose content slides over side menus. The SlidingMenu is made in onCreate and
 * wraps the content view once creation has finished.
 */
public class BaseSlidingActivity extends BaseActivity {
	private SlidingMenu mSlidingMenu;
	/** Touch down and up points, for the swipe handling of subclasses. */
	protected int x1, y1, x2, y2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
	}

	/**
	 * Also finds views of the menus, which are not in the window until onPostCreate, so that
	 * menu fragments added in onCreate find their containers.
	 */
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		if (view == null && mSlidingMenu != null) {
			view = mSlidingMenu.findViewById(id);
		}
		return view;
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}

	/**
	 * Subclasses handle swipes themselves, so the swipe handling of BaseSimpleActivity is kept
	 * off while the event passes through it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean canL2R = mCanL2R;
		boolean canR2L = mCanR2L;
		mCanL2R = false;
		mCanR2L = false;
		try {
			return super.dispatchTouchEvent(ev);
		} finally {
			mCanL2R = canL2R;
			mCanR2L = canR2L;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
