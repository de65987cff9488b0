/*
 * Builder for ScreenMenuItem that adds page setup and the back-stack flag on top of the general
 * builder's setters.
 */
package com.dratelor.android.ui.utils;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.dratelor.android.ui.MainPage;

public class ScreenMenuItemBuilder extends GeneralMenuItemBuilder
{
	//-------------------------------------------------------------------------
	//	fields
	//-------------------------------------------------------------------------
	final ScreenMenuItem screenItem;
	
	
	//-------------------------------------------------------------------------
	//	constructor
	//-------------------------------------------------------------------------
	public ScreenMenuItemBuilder(ScreenMenuItem item, Context context)
	{
		super(item, context);
		
		this.screenItem = item;
		// Also hands the context to the item, which keeps it for decorate.
		item.context = context;
	}
	
	//-------------------------------------------------------------------------
	public ScreenMenuItemBuilder screen(MainPage screen, FragmentManager fragmentManager)
	{
		screenItem.screen = screen;
		// Fills the intent and fragment fields from the page's activity and fragment classes, so
		// one call sets up both navigation paths.
		activity(screen.getActivityClass());
		fragment(fragmentManager, screen.getFragmentClass());
		
		return this;
	}

	//-------------------------------------------------------------------------
	public ScreenMenuItemBuilder withBackStack()
	{
	  screenItem.addToBackStack = true;
	  
		return this;
	}
}
