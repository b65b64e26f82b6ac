package com.obdelin.pager;

/**
 * Called with the index of a tab the user chose in a TabLayout.
 */
public interface OnPageSelectListener {
	void onPageSelect(int position);
}
