package com.dratelor.android.common;

/**
 * A status level (0 good, 1 yellow, 2 orange, 4 red) with a text that describes it.
 */
public interface StatusProvider {
	int getStatus();
	
	String getDescription();
}
