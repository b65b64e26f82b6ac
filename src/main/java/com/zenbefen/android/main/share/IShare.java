/*
 * Defines the base for a share provider: subclasses implement authorization, posting text with a
 * location and an image, a session check, and a name and icon for display. Only the Activity
 * constructor sets mActivity, and the string and toast helpers use it, so subclasses that use them
 * must call that constructor. Callers register a ShareListener to hear when send starts, succeeds
 * or fails. auth takes an AuthListener that reports fail, complete or cancel.
 */
package com.zenbefen.android.main.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zenbefen.android.main.component.CustomToast;

/**
 * 子类实现授权登录功能用于获取用户信息
 *
 */
public abstract class IShare {
	
	/**
	 * Set by auth. When true, a subclass fetches the user profile after getting a token and only
	 * then reports completion.
	 */
	protected boolean isgetUserInfo = false;
	
	public IShare(){
		
	}
	
	public IShare(Activity activity){
		mActivity = activity;
	}
	
	protected Activity mActivity;
	protected ShareListener shareListener;
	protected AuthListener authListener;
	
	public void setShareListener(ShareListener shareListener) {
		this.shareListener = shareListener;
	}
	
	public abstract void auth(final AuthListener listener,boolean isgetUserInfo);
	
	public abstract String getName();
	public abstract int getIcon();
	
	protected String getString(int resId){
		return mActivity.getString(resId);
	}
	
	protected void showToast(String txt){
		CustomToast.showToast(mActivity, txt);
	}
	
	protected void showToast(int resId){
		CustomToast.showToast(mActivity, getString(resId));
	}
	
	public abstract boolean isSessionValid();

	public abstract boolean byThirdApp();
	
	/**
	 * Does nothing by default. Subclasses override it to load the profile once auth has a token.
	 */
	protected void getUserInfo() {
		
	}
	
	/**
	 * Returns an empty string unless a subclass returns its saved profile text.
	 */
	public String getuserData() {
		return "";
	}
	
	public interface ShareListener {
		public void startShare();
		public void shareSuccess();
		public void shareFail();
	}
	
	public interface AuthListener{
		public void onFail();
		public void onComplete();
		public void onCancel();
	}
	/***
	 * 
	 * @param content		内容
	 * @param lat			纬度
	 * @param lon			经度
	 * @param bm			发送bitmap类型的图片
	 * @param pic_url		图片路径
	 */
	public abstract void send(String content,String lat,String lon,Bitmap bm,String pic_url);

}
