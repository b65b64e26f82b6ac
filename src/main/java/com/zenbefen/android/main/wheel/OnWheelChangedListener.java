package com.zenbefen.android.main.wheel;

/**
 * 轮子改变监听
 *
 */
public interface OnWheelChangedListener {
	/**
	 * 回掉事件激活
	 * @param wheel  轮子 
	 * @param oldValue 旧的值
	 * @param newValue 新的值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
