package com.zenbefen.android.main.user.base;

import android.content.Context;

import com.zenbefen.android.main.common.Variable;

/**
 * Kept in Variable.LOGIIN_CALLBACK while the login screen is open; loginCallBack runs after a
 * successful login, loginGoBack when the user leaves it without one.
 */
public abstract class ILoginCallBack {

	public abstract void loginCallBack(Context context);

	public void loginGoBack(Context context) {
	}

	/**
	 * Forgets the waiting callback once it has run.
	 */
	public static void clearLoginCallBack() {
		Variable.LOGIIN_CALLBACK = null;
	}
}
