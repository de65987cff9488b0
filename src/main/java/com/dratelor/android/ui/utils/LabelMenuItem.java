/*
 * Screen menu item drawn with the label layout; because it is a separate class, MenuAdapter gives
 * it its own view type.
 */
package com.dratelor.android.ui.utils;

import com.dratelor.android.R;

public class LabelMenuItem extends ScreenMenuItem
{
	//-------------------------------------------------------------------------
	//	Overriden GeneralMenuItem members
	//-------------------------------------------------------------------------
	@Override
	public Integer getLayoutId()
	{
		return R.layout.menu_item_label;
	}
}
