package com.zenbefen.android.main.util;

import com.zenbefen.android.main.cardbean.CardBean;

import java.util.List;

/**
 * Parses the card module's answer: an array of cards, each with its card items (see JsonUtil).
 */
public class CardUtil {

	public static List<CardBean> parseCard(String json) {
		return BeanUtils.parseList(json, CardBean.class);
	}
}
