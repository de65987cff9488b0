/*
 * Fluent builder that writes straight into a GeneralMenuItem's fields, resolving resource ids
 * through the given context. Each setter returns this so calls can be chained. getItem returns the
 * same instance the builder keeps editing, so later builder calls still change it.
 */
package com.dratelor.android.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

public class GeneralMenuItemBuilder
{
	//-------------------------------------------------------------------------
	//	private/final fields
	//-------------------------------------------------------------------------
	final GeneralMenuItem item;
	private Context context;
	
	//-------------------------------------------------------------------------
	//	constructor
	//-------------------------------------------------------------------------
	public GeneralMenuItemBuilder(GeneralMenuItem item, Context context)
	{
		this.item = item;
		this.context = context;
	}
	
	//-------------------------------------------------------------------------
	public GeneralMenuItem getItem()
	{
		return item;
	}
	
	//-------------------------------------------------------------------------
	public GeneralMenuItemBuilder icon(int id)
	{
		Resources r = context.getResources();
		// The drawable is resolved once, here, using the builder's context.
		item.icon = r.getDrawable(id);
		
		return this;
	}
	
	//-------------------------------------------------------------------------
	public GeneralMenuItemBuilder fragment(FragmentManager fragmentManager,
							                           Class fragmentClass)
	{
		item.fragmentManager = fragmentManager;
		// The class is instantiated on every click with newInstance, so it needs an accessible
		// no-argument constructor.
		item.fragmentClass = fragmentClass;
		
		return this;
	}
	
	//-------------------------------------------------------------------------
	public GeneralMenuItemBuilder action(ContextAction action)
	{
		// Replaces the default action; passing null makes clicks do nothing.
		item.action = action;
		
		return this;
	}
	
	//-------------------------------------------------------------------------
	public GeneralMenuItemBuilder activity(Class activityClass)
	{
		// An explicit intent for activityClass, built with the builder's context.
		item.intent = new Intent(context, activityClass);
		
		return this;
	}
	
	//-------------------------------------------------------------------------
	public GeneralMenuItemBuilder title(int resourceId)
	{
		Resources r = context.getResources();
		// getText keeps any styling spans from the resource, unlike getString.
		item.title = r.getText(resourceId);
		
		return this;
	}
	
	//-------------------------------------------------------------------------
	public GeneralMenuItemBuilder description(int resourceId)
	{
		Resources r = context.getResources();
		// Leaving the description unset keeps it null, and decorate then hides the description
		// view.
		item.description = r.getText(resourceId);
		
		return this;
	}
}
