package com.dratelor.android.ui.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.support.v4.app.Fragment;

public class FragmentAction implements ContextAction
{
	//-------------------------------------------------------------------------
	//	fields
	//-------------------------------------------------------------------------
	final ScreenMenuItem owner;
	
	//-------------------------------------------------------------------------
	//	constructor
	//-------------------------------------------------------------------------
	protected FragmentAction(ScreenMenuItem owner)
	{
		this.owner = owner;
	}
	
	//-------------------------------------------------------------------------
	//	ContextAction implementation
	//-------------------------------------------------------------------------
	@Override
	public void run(Context context)
	{
		try
		{
			Fragment fragment = null;
			
			if (owner.fragmentClass != null)
				fragment = (Fragment)owner.fragmentClass.newInstance();
			
			NavigationUtils.navigate(context,
									 owner.intent,
									 owner.fragmentManager,
									 fragment,
									 owner.extras,
									 owner.addToBackStack,
									 false);
		}
		catch (InstantiationException | IllegalAccessException | ActivityNotFoundException e)
		{
		}
		catch (Exception e)
		{
		}
	}
}
