/*
 * A single action run with a context; menu items and their click actions implement it.
 */
package com.dratelor.android.ui.utils;

import android.content.Context;

public interface ContextAction
{
	//--------------------------------------
	// Public methods
	//--------------------------------------
	void run(Context context);
}
