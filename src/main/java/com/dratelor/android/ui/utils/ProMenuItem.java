/*
 * Screen menu item that is always disabled: it uses the pro layout and the disabled dark
 * background, and is not clickable because MenuAdapter checks isEnabled for each row.
 */
package com.dratelor.android.ui.utils;

import com.dratelor.android.R;

public class ProMenuItem extends ScreenMenuItem
{
	//-------------------------------------------------------------------------
	//	Overriden BaseMenuItem members
	//-------------------------------------------------------------------------
	@Override
	public boolean isEnabled()
	{
		return false;
	}
	
	//-------------------------------------------------------------------------
	//	Overriden GeneralMenuItem members
	//-------------------------------------------------------------------------
	@Override
	public Integer getLayoutId()
	{
		return R.layout.menu_item_pro;
	}
}
