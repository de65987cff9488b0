/*
 * Default click action of a ScreenMenuItem. It builds a fresh fragment from the item's
 * fragmentClass, if one is set, and passes it with the intent, fragment manager, extras and the
 * item's addToBackStack flag to the seven-argument NavigationUtils.navigate, with false as the
 * last argument.
 */
package com.dratelor.android.ui.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

public class FragmentAction implements ContextAction
{
	//-------------------------------------------------------------------------
	//	fields
	//-------------------------------------------------------------------------
	private static final String TAG = FragmentAction.class.getSimpleName();
	/**
	 * The fields are read on each click, so the back-stack flag set by withBackStack after
	 * construction is honoured.
	 */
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
			Log.w(TAG, "could not open the page", e);
		}
		catch (Exception e)
		{
			Log.w(TAG, "could not open the page", e);
		}
	}
}
