package com.zenbefen.android.main.views.css;

/**
 * Builds the ThemeStyle of a list ui, with its item style under cssid "1". Each call gives new
 * objects, because ConfigureUtils.getDataList changes them with the module's settings. Sizes are
 * in units of a 320-wide screen.
 */
public class CssUtils {

	public static ThemeStyle getStyle(String ui) {
		ThemeStyle theme = new ThemeStyle();
		CssStyle style = new CssStyle();
		if ("supPic".equals(ui)) {
			// a big picture with its title on a dark band at the bottom
			style.height = 200;
			style.showViews = "indexPic,title,playInIndexPic,typeInIndexPic";
			style.indexPic = new ImgStyle(0, 0, 320, 190);
			style.title = band(0, 160, 320, 30);
			// the module may name a brief ("showViews"); getDataList colours it in any case
			style.brief = new TextStyle(10, 130, 300, 28, 12, 2, "#ffffff");
			style.playInIndexPic = new ImgStyle(140, 75, 40, 40);
			style.typeInIndexPic = new TextStyle(270, 8, 42, 18, 11, 1, "#ffffff");
			style.typeInIndexPic.gravity = 4;
			style.typeInIndexPic.backgroundColor = "#ff6600";
			style.styleView = divider(0, 190, 320, 10);
		} else if ("picText".equals(ui)) {
			// a card: picture above, title below
			style.height = 230;
			style.showViews = "indexPic,title,playInIndexPic";
			style.indexPic = new ImgStyle(10, 10, 300, 170);
			style.title = new TextStyle(10, 185, 300, 40, 15, 2, "#333333");
			style.title.gravity = 2;
			style.playInIndexPic = new ImgStyle(140, 75, 40, 40);
			style.styleView = divider(0, 229, 320, 1);
		} else if (ui != null && ui.startsWith("waterfallsFlow")) {
			// pictures in columns, each with its title over the bottom edge; a height of 0
			// lets the picture keep its own proportions
			theme.columnNum = "waterfallsFlow3".equals(ui) ? 3 : 2;
			int width = 320 / theme.columnNum;
			style.width = width;
			style.height = 0;
			style.showViews = "indexPic,title,playInIndexPic";
			style.indexPic = new ImgStyle(0, 0, width - 4, 0);
			style.title = band(0, 0, width - 4, 26);
			style.title.layoutAlign = 3;
			style.playInIndexPic = new ImgStyle(width / 2 - 15, 20, 30, 30);
		} else {
			// "list", "slideList" and every other ui: picture left, title and brief right
			style.height = 80;
			style.showViews = "indexPic,title,brief";
			style.indexPic = new ImgStyle(10, 10, 80, 60);
			style.title = new TextStyle(100, 10, 210, 40, 16, 2, "#333333");
			style.title.gravity = 1;
			style.brief = new TextStyle(100, 52, 210, 20, 12, 1, "#999999");
			style.brief.gravity = 2;
			style.childPic1 = new ImgStyle(10, 40, 96, 64);
			style.childPic2 = new ImgStyle(112, 40, 96, 64);
			style.childPic3 = new ImgStyle(214, 40, 96, 64);
			style.styleView = divider(0, 79, 320, 1);
		}
		theme.cssids.put("1", style);
		return theme;
	}

	private static TextStyle band(int x, int y, int width, int height) {
		TextStyle band = new TextStyle(x, y, width, height, 14, 1, "#ffffff");
		band.gravity = 2;
		band.backgroundColor = "#000000";
		band.alpha = 0.6f;
		return band;
	}

	private static ImgStyle divider(int x, int y, int width, int height) {
		ImgStyle divider = new ImgStyle(x, y, width, height);
		divider.backgroundColor = "#e5e5e5";
		return divider;
	}
}
