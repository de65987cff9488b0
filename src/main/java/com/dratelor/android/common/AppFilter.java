/*
 * Predicate that FilterUtils.filter applies to keep only the items it accepts.
 */
package com.dratelor.android.common;

public interface AppFilter<T> {
	boolean accept(T item);
}
