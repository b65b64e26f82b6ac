package com.zenbefen.android.main.wheel;

/**
 * 轮子滑动监听
 *
 */
public interface OnWheelScrollListener {
    /**
     * 滑动开始
     * @param wheel  轮子 
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滑动结束
     * @param wheel  轮子 
     */
    void onScrollingFinished(WheelView wheel);
}
