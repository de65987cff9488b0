/*
 * Menu item for one app page, drawn with the dark menu layout and backgrounds. Its constructor
 * installs FragmentAction, so clicks navigate using the item's own back-stack flag. createBuilder
 * returns a ScreenMenuItemBuilder, which sets the page and the flag and is the only place the
 * item's context is filled in.
 */
package com.dratelor.android.ui.utils;

import android.content.Context;
import android.view.View;

import com.dratelor.android.R;
import com.dratelor.android.ui.MainPage;

public class ScreenMenuItem extends GeneralMenuItem
{
	//-------------------------------------------------------------------------
	//	fields
	//-------------------------------------------------------------------------
	protected MainPage screen;
	/**
	 * False by default; it is passed to navigate as the back-stack argument and set only by
	 * withBackStack.
	 */
	protected boolean addToBackStack = false;
	/**
	 * Set by ScreenMenuItemBuilder; subclasses such as AppStatusMenuItem read it in decorate, so
	 * it stays null for items not built through that builder.
	 */
	protected Context context = null;
	
	//-------------------------------------------------------------------------
	//	constructor
	//-------------------------------------------------------------------------
	public ScreenMenuItem()
	{
		// Overrides the ActivityAction that GeneralMenuItem's field initializer has already set.
		action = new FragmentAction(this);
	}
	
	//-------------------------------------------------------------------------
	//	Overriden GeneralMenuItem members
	//-------------------------------------------------------------------------
	@Override
	public ScreenMenuItemBuilder createBuilder(Context context)
	{
		// The covariant return lets callers chain screen and withBackStack directly from
		// createBuilder.
		return createScreenBuilder(context);
	}
	
	@Override
	public Integer getLayoutId()
	{
		return R.layout.menu_item;
	}
	
	@Override
	protected void applyBackground(View view)
	{
		if (!isEnabled())
			view.setBackgroundResource(R.drawable.list_item_bg_disabled_dark);
		else
			view.setBackgroundResource(R.drawable.list_item_bg_general_dark);
	}
	
	//-------------------------------------------------------------------------
	public MainPage getScreen()
	{
		return screen;
	}
	
	//-------------------------------------------------------------------------
	public ScreenMenuItemBuilder createScreenBuilder(Context context)
	{
		return new ScreenMenuItemBuilder(this, context);
	}
	
	//-------------------------------------------------------------------------
	public boolean isAddToBackStack()
	{
	  return addToBackStack;
	}
}
