/*
 * Backs an indexed list of strings. The constructor collects the distinct uppercase first letters
 * of each item's pinyin as sections and sorts the caller's list by pinyin collation, so items and
 * sections share one order. getSections exposes those letters, and getPositionForSection scans the
 * sorted items for the first one matching a section.
 */
package com.zenbefen.android.factory.ui.views.indexlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class IndexableAdapter extends ArrayAdapter<String> implements
		SectionIndexer {

	/**
	 * 各条目拼音的大写首字母（去重并排序），作为索引分区
	 **/
	private ArrayList<Character> mLetters = new ArrayList<Character>();

	public IndexableAdapter(final Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);

		int l = objects.size();
		for (int i = 0; i < l; i++) {
			String str = StringMatcher.getPingYin(objects.get(i));
			// Items whose pinyin is empty add no section, and contains keeps each letter once, so
			// two items whose pinyin starts with Z add a single Z.
			if (!TextUtils.isEmpty(str)
					&& !mLetters.contains(str.toUpperCase().charAt(0))) {
				mLetters.add(str.toUpperCase().charAt(0));
			}
		}

		// Sorting runs after the letters are collected and reorders the passed list itself rather
		// than a copy.
		Collections.sort(objects, new MyComparator());
		Collections.sort(mLetters);
	}

	public int getPositionForSection(int section) {

		// Walks down from the requested section, so a section with no matching item resolves to
		// the nearest earlier one; section 0 matches items starting with a digit 0 to 9 instead of
		// a letter.
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {

					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(
								String.valueOf(getItem(j).charAt(0)),
								String.valueOf(k), 0))
							return j;
					}
				} else {
					if (StringMatcher.match(
							String.valueOf(getItem(j).charAt(0)),
							String.valueOf(mLetters.get(i)), 0))
						return j;
				}
			}
		}
		return 0;
	}

	public int getSectionForPosition(int position) {
		return 0;
	}

	public Object[] getSections() {
		String[] letters = new String[mLetters.size()];
		for (int i = 0; i < mLetters.size(); i++)
			letters[i] = String.valueOf(mLetters.get(i));
		return letters;
	}

	private class MyComparator implements Comparator<Object> {
		Collator collator = Collator.getInstance();

		@Override
		public int compare(Object arg0, Object arg1) {

			CollationKey key1 = collator.getCollationKey(StringMatcher
					.getPingYin(arg0.toString()).toLowerCase());
			CollationKey key2 = collator.getCollationKey(StringMatcher
					.getPingYin(arg1.toString()).toLowerCase());
			return key1.compareTo(key2);
		}
	}
}
