package com.lib.actionbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Base fragment with the app's own action bar: onCreateView builds the bar, takes the content
 * from getContentView, lets initActionBar set the bar up, and puts the bar above the content or
 * over its top (isBelowActionBar). It does so once per fragment: later calls hand back the same views.
 * Clicks on the bar arrive in onMenuClick (-2 for the left action view).
 */
public class HogeActionBarFragment extends Fragment implements HogeActionBar.OnMenuClickListener {
	public HogeActionBar actionBar;
	/** The fragment's root: the action bar with the content. */
	protected ViewGroup layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (layout != null) {
			// a fragment put back (kept by its activity) keeps its views and what they show
			if (layout.getParent() instanceof ViewGroup) {
				((ViewGroup) layout.getParent()).removeView(layout);
			}
			return layout;
		}
		actionBar = new HogeActionBar(getActivity());
		actionBar.setOnMenuClickListener(this);
		View content = getContentView(inflater);
		initActionBar();
		if (content != null && content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		if (isBelowActionBar()) {
			LinearLayout root = new LinearLayout(getActivity());
			root.setOrientation(LinearLayout.VERTICAL);
			root.addView(actionBar);
			if (content != null) {
				root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			}
			layout = root;
			return root;
		}
		FrameLayout root = new FrameLayout(getActivity());
		if (content != null) {
			root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		root.addView(actionBar);
		layout = root;
		return root;
	}

	/** Finds a view in this fragment's views (bar and content). */
	protected View findViewById(int id) {
		View root = layout != null ? layout : getView();
		return root == null ? null : root.findViewById(id);
	}

	/**
	 * True puts the content below the action bar; false lets the content fill the fragment with the
	 * bar laid over its top (the content then leaves room for the bar itself).
	 */
	protected boolean isBelowActionBar() {
		return true;
	}

	/** The fragment's content below the action bar. */
	protected View getContentView(LayoutInflater inflater) {
		return null;
	}

	/** Sets up the action bar's title, actions and menus. */
	protected void initActionBar() {
	}

	/** Called when an action bar item is clicked; mid is the item's id, -2 for the action view. */
	@Override
	public void onMenuClick(int mid, View v) {
	}
}
