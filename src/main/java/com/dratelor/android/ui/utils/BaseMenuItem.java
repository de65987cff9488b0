/*
 * Base for list menu items: each supplies a layout id and runs as a ContextAction, while decorate
 * and isEnabled default to returning the view unchanged and true.
 */
package com.dratelor.android.ui.utils;

import android.view.View;

public abstract class BaseMenuItem implements ContextAction
{
	//-------------------------------------------------------------------------
	//	Virtual members
	//-------------------------------------------------------------------------
	public abstract Integer getLayoutId();
	
	View decorate(View view)
	{
		return view;
	}
	
	boolean isEnabled()
	{
		return true;
	}
}
