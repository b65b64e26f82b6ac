package com.zenbefen.android.main.views.css;

/**
 * Place, font and colours of one text element of a list item. gravity: 1 top-left, 2
 * left-centre, 3 bottom-left, 4 centre; layoutAlign: 1 top, 2 centre, 3 bottom of the item;
 * alpha -1 leaves the background opaque.
 */
public class TextStyle extends ImgStyle {
	public float fontSize = 14;
	public float leading = 0;
	public int numberOfLines = 1;
	public String textColor = "#333333";
	public int gravity = 0;
	public int layoutAlign = 0;
	public float alpha = -1;

	public TextStyle() {
	}

	public TextStyle(int x, int y, int width, int height, float fontSize, int numberOfLines, String textColor) {
		super(x, y, width, height);
		this.fontSize = fontSize;
		this.numberOfLines = numberOfLines;
		this.textColor = textColor;
	}
}
