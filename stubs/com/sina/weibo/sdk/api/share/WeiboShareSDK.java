// Stand-in for the Sina Weibo SDK share entry: sharing is never available, answers through the error path.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboShareException;

/**
 * The Weibo app is never present here: checkEnvironment throws WeiboShareException (the caller's
 * error path), nothing is sent and no response arrives.
 */
public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				return false;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException {
				throw new WeiboShareException("Weibo sharing is not available");
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return false;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return -1;
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				return false;
			}
		};
	}
}
