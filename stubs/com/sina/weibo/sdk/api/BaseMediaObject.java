// Stand-in for the Sina Weibo SDK share content base.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
