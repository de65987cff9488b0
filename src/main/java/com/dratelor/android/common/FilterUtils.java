package com.dratelor.android.common;

import java.util.ArrayList;
import java.util.List;

public class FilterUtils {
	/**
	 * Returns a new list with the items that the filter accepts, in their order.
	 */
	public static ArrayList filter(List items, AppFilter filter) {
		ArrayList result = new ArrayList();
		for (Object item : items) {
			if (filter.accept(item)) {
				result.add(item);
			}
		}
		return result;
	}
}
