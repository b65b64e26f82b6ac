package com.zenbefen.android.main.views.css;

/**
 * Place and size of one element of a list item, in units of a 320-wide screen, with the
 * background and border used by the item's style view.
 */
public class ImgStyle {
	public int x;
	public int y;
	public int width;
	public int height;
	public String backgroundColor;
	public float borderWidth;
	public String borderColor;

	public ImgStyle() {
	}

	public ImgStyle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return "[" + x + "," + y + "," + width + "," + height + "]";
	}
}
