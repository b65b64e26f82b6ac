package com.lib.actionbar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Base activity with the app's own action bar. setContentView puts the bar above the content;
 * setContentView(..., false) lets the content fill the screen with the bar laid over its top.
 * Clicks on the bar arrive in onMenuClick (-2 for the left action view).
 */
public class HogeActionBarActivity extends FragmentActivity implements HogeActionBar.OnMenuClickListener {
	public HogeActionBar actionBar;
	/** The screen's root: the action bar with the content. */
	protected ViewGroup layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = new HogeActionBar(this);
		actionBar.setOnMenuClickListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null), true);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, true);
	}

	public void setContentView(int layoutResID, boolean belowActionBar) {
		setContentView(getLayoutInflater().inflate(layoutResID, null), belowActionBar);
	}

	public void setContentView(View view, boolean belowActionBar) {
		if (actionBar.getParent() instanceof ViewGroup) {
			((ViewGroup) actionBar.getParent()).removeView(actionBar);
		}
		ViewGroup root;
		if (belowActionBar) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(actionBar);
			layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			root = layout;
		} else {
			FrameLayout layout = new FrameLayout(this);
			layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			layout.addView(actionBar);
			root = layout;
		}
		layout = root;
		super.setContentView(root);
	}

	/** Shows or hides the action bar. */
	public void enabledActionBar(boolean enabled) {
		actionBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/** Called when an action bar item is clicked; mid is the item's id, -2 for the action view. */
	@Override
	public void onMenuClick(int mid, View v) {
	}
}
