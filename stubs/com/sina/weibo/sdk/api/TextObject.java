// Stand-in for the Sina Weibo SDK text share content.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String text;
}
