// Stand-in for the Tencent Weibo SDK request result.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
	private final boolean mSuccess;
	private final boolean mExpires;
	private final String mErrorMessage;

	public ModelResult(boolean success, boolean expires, String errorMessage) {
		mSuccess = success;
		mExpires = expires;
		mErrorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public boolean isExpires() {
		return mExpires;
	}

	public String getError_message() {
		return mErrorMessage;
	}
}
