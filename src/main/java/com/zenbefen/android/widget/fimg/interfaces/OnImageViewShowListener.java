package com.zenbefen.android.widget.fimg.interfaces;

/**
 * Called when a tap on a PhotoView asks for the surrounding bars to be shown again.
 */
public interface OnImageViewShowListener {
	void show();
}
