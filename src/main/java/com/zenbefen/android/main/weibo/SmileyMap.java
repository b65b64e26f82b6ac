package com.zenbefen.android.main.weibo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The weibo emoticons: the text that stands for each one in a post, and its picture in the
 * assets (face/*.png), in the order the emoticon panel shows them.
 */
public class SmileyMap {

	private static SmileyMap instance;

	private final Map<String, String> map = new LinkedHashMap<String, String>();

	private SmileyMap() {
		map.put("[微笑]", "face/smile.png");
		map.put("[哈哈]", "face/laugh.png");
		map.put("[悲伤]", "face/sad.png");
		map.put("[怒]", "face/angry.png");
		map.put("[爱你]", "face/love.png");
		map.put("[吃惊]", "face/surprise.png");
		map.put("[泪]", "face/cry.png");
		map.put("[酷]", "face/cool.png");
	}

	public static synchronized SmileyMap getInstance() {
		if (instance == null) {
			instance = new SmileyMap();
		}
		return instance;
	}

	public Map<String, String> get() {
		return map;
	}
}
