/*
 * Menu item whose fields are filled by GeneralMenuItemBuilder and used in two places: decorate
 * draws them into a row view, and run hands the click to action. The default action is an
 * ActivityAction built from the same fields. Subclasses change the layout, background or action.
 */
package com.dratelor.android.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelor.android.R;

public class GeneralMenuItem extends BaseMenuItem
{
	//-------------------------------------------------------------------------
	//	fields
	//-------------------------------------------------------------------------
	protected Drawable icon = null;
	protected CharSequence title = null;
	protected CharSequence description = null;
	protected Intent intent = null;
	protected FragmentManager fragmentManager = null;
	protected Class fragmentClass = null;
	/**
	 * Starts as an empty bundle, so navigation gets non-null extras unless a subclass replaces it.
	 */
	protected Bundle extras = new Bundle();
	/**
	 * Built with this, so the action reads the item's fields at click time; subclasses replace it
	 * in their constructors.
	 */
	protected ContextAction action = new ActivityAction(this);
	
	//-------------------------------------------------------------------------
	//	Overriden BaseMenuItem members
	//-------------------------------------------------------------------------
	@Override
  public View decorate(View view)
  {
		// The layout must contain an R.id.name TextView, while desc and icon are optional and are
		// null-checked.
		TextView nameView = (TextView) view.findViewById(R.id.name);

		nameView.setText(title);

		TextView descView = (TextView) view.findViewById(R.id.desc);

		if (descView != null)
		{
			if (description != null)
			{
				descView.setText(description);
				// Visibility is set in both branches because MenuAdapter reuses views that an
				// earlier item may have hidden.
				descView.setVisibility(View.VISIBLE);
			}
			else
				descView.setVisibility(View.GONE);
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.icon);

		if (imageView != null)
		{
			if (icon != null)
			{
				imageView.setImageDrawable(icon);
				imageView.setVisibility(View.VISIBLE);
			}
			else
				imageView.setVisibility(View.GONE);
		}
		
		// Runs last, after the content is filled in; subclasses override it to pick their own
		// drawables.
		applyBackground(view);
		
    return view;
  }

	@Override
	public void run(Context context)
	{
		// A null action makes the click do nothing.
		if (action != null)
			action.run(context);
	}
	
	//-------------------------------------------------------------------------
	public GeneralMenuItemBuilder createBuilder(Context context)
	{
		// Subclasses override this to return a builder for their extra fields.
		return new GeneralMenuItemBuilder(this, context);
	}
	
	//-------------------------------------------------------------------------
	public Integer getLayoutId()
	{
		return R.layout.list_item_general;
	}
	
	//-------------------------------------------------------------------------
	protected void applyBackground(View view)
	{
		if (isEnabled())
			view.setBackgroundResource(R.drawable.list_item_bg_general);
		else
			view.setBackgroundResource(R.drawable.list_item_bg_disabled);
	}
}
