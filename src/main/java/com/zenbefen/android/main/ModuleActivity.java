/*
 * Hosts one module fragment over the whole content area. It reads the intent's ModuleData, looks
 * up configured data by sign, and builds the fragment with module and id arguments to replace
 * android.R.id.content. The sign stays in ConfigureUtils.mSecondModuleIds until onDestroy. Touch
 * events are checked for near-horizontal swipes, which are forwarded to the fragment.
 */
package com.zenbefen.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.umeng.analytics.MobclickAgent;

public class ModuleActivity extends BaseActivity {

	private BaseSimpleFragment mFragment;
	private ModuleData basedata;

	/**
	 * Touch coordinates of the last down (x1, y1) and up (x2, y2).
	 */
	int x1 = 0;
	int y1 = 0;
	int x2 = 0;
	int y2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getModuleDate();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		getModuleDate();
	}

	/**
	 * Runs on create and on each new intent; the intent must carry a MODULE_DATE extra.
	 */
	private void getModuleDate() {
		ModuleData data = (ModuleData) getIntent().getExtras().get(Variable.MODULE_DATE);
		String id = getIntent().getStringExtra("id");
		basedata = ConfigureUtils.getConfigureSignData(data.getSign());
		mFragment = (BaseSimpleFragment) ConfigureUtils.getFragment(basedata);
		if (mFragment != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("module", basedata);
			bundle.putSerializable("id", id);
			mFragment.setArguments(bundle);
		} else {
			// go2Fragment below still runs and, with a null fragment, calls goBack.
			finish();
		}
		go2Fragment(mFragment, basedata);
	}

	public void go2Fragment(BaseSimpleFragment fragment, ModuleData basedata) {
		if (fragment != null) {
			ConfigureUtils.mSecondModuleIds.add(basedata.getSign());
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		} else {
			goBack();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x1 = (int) ev.getX();
			y1 = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			x2 = (int) ev.getX();
			y2 = (int) ev.getY();
			int absy = Math.abs(y1 - y2);
			int absx = Math.abs(x1 - x2);
			// tan(15°) is about 0.268: a 200 px move with 40 px vertical drift (0.2) counts as a
			// swipe, with 60 px drift (0.3) it does not.
			double angle = Math.toRadians(15);

			// 水平滑动距离足够且与水平方向夹角小于15度时才算左右滑动
			if (absx > Variable.LEFT_RIGHT_DISTANCE && mFragment != null && (double) absy / absx < Math.tan(angle)) {
				// x1 greater than x2 means the finger moved leftward.
				if (x1 > x2) {
					// 从右到左移动
					mFragment.right2Left();
				} else {
					mFragment.left2Right();

				}
			}
			break;

		}
		// The event always continues to normal dispatch, so child views still receive it.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void left2Right() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ConfigureUtils.mSecondModuleIds.contains(basedata.getSign())) {
			ConfigureUtils.mSecondModuleIds.remove(basedata.getSign());
		}
	}
}
