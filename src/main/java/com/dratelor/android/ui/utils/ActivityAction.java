/*
 * Default click action of a GeneralMenuItem. It opens the item's page by creating a fresh fragment
 * from the item's fragmentClass, if one is set, and passes it with the item's intent, fragment
 * manager and extras to NavigationUtils.navigate. Instantiation failures and a missing activity
 * are logged as warnings instead of being thrown.
 */
package com.dratelor.android.ui.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

public class ActivityAction implements ContextAction
{
	//-------------------------------------------------------------------------
	//	fields
	//-------------------------------------------------------------------------
	private static final String TAG = ActivityAction.class.getSimpleName();
	/**
	 * The fields are read on each run, so builder changes made after construction still take
	 * effect.
	 */
	final GeneralMenuItem owner;
	
	//-------------------------------------------------------------------------
	//	constructor
	//-------------------------------------------------------------------------
	protected ActivityAction(GeneralMenuItem owner)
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
			
			// Without a fragment class, navigate receives a null fragment; a new instance is
			// created on every click.
			if (owner.fragmentClass != null)
				fragment = (Fragment)owner.fragmentClass.newInstance();
			
			NavigationUtils.navigate(context,
									 owner.intent,
									 owner.fragmentManager,
									 fragment,
									 owner.extras);
		}
		catch (InstantiationException | IllegalAccessException | ActivityNotFoundException e)
		{
			Log.w(TAG, "could not open the page", e);
		}
	}
}
