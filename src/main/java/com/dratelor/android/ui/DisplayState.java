/*
 * Four named display states: hidden, nothing, updating and scanning.
 */
package com.dratelor.android.ui;

enum DisplayState
{
	HIDDEN,
	NOTHING,
	UPDATING,
	SCANNING
}
