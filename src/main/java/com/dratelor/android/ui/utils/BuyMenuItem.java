/*
 * Screen menu item whose click shows a dialog through DialogAction instead of navigating, drawn
 * with the buy background.
 */
package com.dratelor.android.ui.utils;

import android.view.View;

import com.dratelor.android.R;

public class BuyMenuItem extends ScreenMenuItem
{
	public BuyMenuItem()
	{
		action = new DialogAction(this);
	}
	
	@Override
	protected void applyBackground(View view)
	{
		view.setBackgroundResource(R.drawable.list_item_bg_buy_dark);
	}
}
