package com.zenbefen.android.main.weibo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.zenbefen.android.main.MainApplication;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the text of a weibo post or comment into what the lists show: each emoticon name such as
 * [微笑] that SmileyMap knows becomes its picture (the bitmaps MainApplication loads from the
 * assets), and @names and #topics# are coloured.
 */
public class WeiboTool {

	private static final int LINK_COLOR = Color.parseColor("#3B6EB4");
	private static final Pattern EMOTION = Pattern.compile("\\[[^\\[\\]]+\\]");
	private static final Pattern NAME = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+");
	private static final Pattern TOPIC = Pattern.compile("#[^#]+#");

	public static SpannableString getWeiboSpannableString(String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		if (spannable.length() == 0) {
			return spannable;
		}
		colour(spannable, NAME);
		colour(spannable, TOPIC);
		Map<String, Bitmap> emotions = null;
		Matcher matcher = EMOTION.matcher(spannable);
		while (matcher.find()) {
			if (emotions == null) {
				// Loaded on first need; MainApplication keeps them.
				emotions = MainApplication.getInstance().getEmotionsPics();
			}
			Bitmap bitmap = emotions.get(matcher.group());
			if (bitmap != null) {
				spannable.setSpan(new ImageSpan(MainApplication.getInstance(), bitmap), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	private static void colour(SpannableString spannable, Pattern pattern) {
		Matcher matcher = pattern.matcher(spannable);
		while (matcher.find()) {
			spannable.setSpan(new ForegroundColorSpan(LINK_COLOR), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
