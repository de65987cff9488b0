/*
 * Click action for BuyMenuItem: it instantiates the item's fragmentClass as a DialogFragment and
 * shows it under the tag "dialog" through the item's fragment manager.
 */
package com.dratelor.android.ui.utils;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class DialogAction implements ContextAction
{
	//-------------------------------------------------------------------------
	//	fields
	//-------------------------------------------------------------------------
	private static final String TAG = DialogAction.class.getSimpleName();
	final BuyMenuItem owner;
	
	//-------------------------------------------------------------------------
	//	constructor
	//-------------------------------------------------------------------------
	protected DialogAction(BuyMenuItem owner)
	{
		this.owner = owner;
	}
	
	//-------------------------------------------------------------------------
	//	ContextAction implementation
	//-------------------------------------------------------------------------
	@Override
	public void run(Context context)
	{
		// Any Exception, such as a null manager or class, a class that is not a DialogFragment, or
		// an instantiation error, is logged instead of thrown.
		try
		{
			FragmentTransaction ft = owner.fragmentManager.beginTransaction();

			// Create and show the dialog.
			DialogFragment newFragment = (DialogFragment)owner.fragmentClass.newInstance();
			// show commits the transaction itself, so there is no separate commit.
			newFragment.show(ft, "dialog");
		}
		catch (Exception e)
		{
			Log.w(TAG, "could not show the dialog", e);
		}
	}
}
