// Stand-in for the afinal library's array helper: asList over an array.
package net.tsz.afinal.core;

import java.util.ArrayList;
import java.util.List;

public class Arrays {
	/** A modifiable list holding the given elements in order. */
	public static <T> List<T> asList(T... array) {
		List<T> list = new ArrayList<T>(array.length);
		for (T t : array) {
			list.add(t);
		}
		return list;
	}
}
