// Stand-in for the Sina Weibo SDK listener for the offer to install the Weibo app.
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
	void onCancel();
}
