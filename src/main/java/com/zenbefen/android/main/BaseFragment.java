package com.zenbefen.android.main;

import android.view.LayoutInflater;

/**
 * Base of the menu and help fragments. All of its setup lives in BaseSimpleFragment; sign is the
 * module sign a fragment may be made for; mInflater is kept by subclasses for their adapters.
 */
public class BaseFragment extends BaseSimpleFragment {
	protected String sign;
	protected LayoutInflater mInflater;

	public BaseFragment() {
	}

	public BaseFragment(String sign) {
		this.sign = sign;
	}
}
