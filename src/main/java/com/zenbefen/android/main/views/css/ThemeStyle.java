package com.zenbefen.android.main.views.css;

import java.util.HashMap;
import java.util.Map;

/**
 * Styles of a list ui: the item style of each cssid, the number of columns, the padding (in
 * units of a 640-wide screen) and the head slider settings.
 */
public class ThemeStyle {
	public Map<String, CssStyle> cssids = new HashMap<String, CssStyle>();
	public int columnNum = 1;
	public int padding = 0;
	public boolean showSlide;
	public int slidePicCount;
	public int slideHeight = 180;

	/**
	 * The style of the cssid; a row with an unknown cssid takes the style of cssid "1".
	 */
	public CssStyle get(String cssid) {
		CssStyle style = cssids.get(cssid);
		return style != null ? style : cssids.get("1");
	}

	@Override
	public String toString() {
		return "ThemeStyle[columns " + columnNum + ", slide " + showSlide + ", " + cssids + "]";
	}
}
