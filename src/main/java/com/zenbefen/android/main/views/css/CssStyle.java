package com.zenbefen.android.main.views.css;

/**
 * Layout of one kind of list item (one cssid): its size and the styles of the elements named
 * in showViews (a comma-separated list such as "indexPic,title,brief").
 */
public class CssStyle {
	public int width = 320;
	public int height;
	public String showViews = "";
	public TextStyle title;
	public TextStyle brief;
	public TextStyle typeInIndexPic;
	public ImgStyle indexPic;
	public ImgStyle childPic1;
	public ImgStyle childPic2;
	public ImgStyle childPic3;
	public ImgStyle playInIndexPic;
	public ImgStyle styleView;

	@Override
	public String toString() {
		return "CssStyle[" + width + "x" + height + " " + showViews + "]";
	}
}
