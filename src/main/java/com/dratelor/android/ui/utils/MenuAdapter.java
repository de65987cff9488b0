/*
 * List adapter and click handler for BaseMenuItem rows. Each distinct item class added gets the
 * next view-type number, so a row is only recycled into a row of the same class. getView inflates
 * the item's layout when no view is recycled, then lets the item decorate it. Clicks run the item
 * with the adapter's context.
 */
package com.dratelor.android.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.Map;

public class MenuAdapter extends ArrayAdapter<BaseMenuItem> implements
		AdapterView.OnItemClickListener
{
	//-------------------------------------------------------------------------
	//	fields
	//-------------------------------------------------------------------------
	private Map<Class<?>, Integer> itemTypes = new HashMap<Class<?>, Integer>();
	/**
	 * Both the next type number to hand out and the number of distinct classes seen; it resets to
	 * 0 on clear.
	 */
	private volatile int typeCount = 0;
	private boolean stableIds = true;
	private LayoutInflater inflater;

	//-------------------------------------------------------------------------
	public MenuAdapter(Context context)
	{
		super(context, 0);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	//-------------------------------------------------------------------------
	public void addItem(BaseMenuItem item)
	{
		// Calls super.add so it does not recurse into the overridden add below.
		super.add(item);

		// each item class gets its own view type
		if (!itemTypes.containsKey(item.getClass()))
		{
			// For example, adding General, Screen and then General items assigns types 0 and 1,
			// the third reuses 0, and typeCount stays 2.
			itemTypes.put(item.getClass(), typeCount);
			++typeCount;
		}
	}
	
	
	//--------------------------------------
	// ArrayAdapter/Adapter overrides
	//--------------------------------------
	@Override
	public void add(BaseMenuItem item)
	{
		// Routes add through addItem so the type map is updated for it as well.
		addItem(item);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// False makes the list ask isEnabled for each row, so a ProMenuItem row is neither
		// clickable nor selectable.
		return false;
	}

	@Override
	public void clear()
	{
		super.clear();
		itemTypes.clear();
		typeCount = 0;
	}

	@Override
	public int getItemViewType(int position)
	{
		BaseMenuItem item = getItem(position);

		return itemTypes.get(item.getClass());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		if (view == null)
		{
			// The parent is null, so layout parameters on the layout's root are not applied.
			view = inflater.inflate(getItem(position).getLayoutId(), null);
		}

		view.setEnabled(isEnabled(position));

		return (getItem(position)).decorate(view);
	}

	@Override
	public int getViewTypeCount()
	{
		// ListView requires at least one view type, so an empty adapter reports 1 instead of 0.
		return typeCount <= 0 ? 1 : typeCount;
	}

	@Override
	public boolean hasStableIds()
	{
		return stableIds ? true : super.hasStableIds();
	}

	@Override
	public boolean isEnabled(int position)
	{
		return getItem(position).isEnabled();
	}

	//-------------------------------------------------------------------------
	// OnItemClickListener implementation members
	//-------------------------------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int index, long id)
	{
		Context context = getContext();
		(getItem(index)).run(context);
	}
}
