package com.zenbefen.android.main;

/**
 * Implemented by module screens that handle the back key themselves.
 */
public interface ModuleBackEvent {

	void back();
}
