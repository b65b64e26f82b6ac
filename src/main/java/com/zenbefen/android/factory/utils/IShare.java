/*
 * Abstract base for one share platform, bound to the Activity that hosts it. Subclasses supply
 * authorization, session checks, sending, and the platform's name and icon. The base class gives
 * them toast helpers, string lookup and finishing the Activity. All of these go through mActivity,
 * so they need the constructor that sets it.
 */
package com.zenbefen.android.factory.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.zenbefen.android.factory.widget.CustomToast;

import java.util.Map;

public abstract class IShare {
	protected boolean isgetUserInfo = false;
	protected ShareListener shareListener;
	protected AuthListener authListener;
	protected Activity mActivity;

	public IShare() {

	}

	/**
	 * The no-argument constructor leaves mActivity null, so only this one supports finishActivity,
	 * getString and showToast.
	 */
	public IShare(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setShareListener(ShareListener sharelistener) {
		this.shareListener = sharelistener;
	}

	public abstract boolean byThirdApp();

	public abstract boolean isSessionValid();

	public abstract void auth(AuthListener authlistener, boolean is_get_user_info);

	public void finishActivity() {
		mActivity.finish();
	}

	/**
	 * Default does nothing; platforms that send a Bundle override it.
	 */
	public void send(Bundle params) {
	}

	public abstract void send(String text, String imageUrl, String sourceName, Bitmap thumb, String type);

	protected String getString(int resId) {
		return mActivity.getString(resId);
	}

	/**
	 * The overloads without time pass 0 for it.
	 */
	public void showToast(String str, int duration) {
		CustomToast.showToast(mActivity, str, 0, duration);
	}

	public void showToast(String str, int time, int duration) {
		CustomToast.showToast(mActivity, str, time, duration);
	}

	public void showToast(int rId, int duration) {
		CustomToast.showToast(mActivity, rId, 0, duration);
	}

	public void showToast(int rId, int time, int duration) {
		CustomToast.showToast(mActivity, rId, time, duration);
	}

	protected void getUserInfo() {

	}

	public abstract int getIcon();

	public abstract String getName();

	public String getuserData() {
		return "";
	}

	public abstract int getIcon(Map<String, Integer> iconMap);

	public interface AuthListener {
		public void onComplete();

		public void onFail();

		public void onCancel();
	}

	public interface ShareListener {
		public void startShare();

		public void shareSuccess();

		public void shareFail();
	}
}
