/*
 * Binds log rows from a cursor to list item views and gives each newly created row view the
 * general list background. EventLogViewBinder formats the cells using textColumnIndex and
 * timeColumnIndex. swapCursor refreshes both indexes from each non-null cursor before handing it
 * to the superclass, so the binder always looks up columns of the cursor currently shown.
 */
package com.dratelor.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dratelor.android.R;

class EventLogAdapter extends SimpleCursorAdapter
{
	//------------------------------------------------------------------------------
	//	fields
	//------------------------------------------------------------------------------
	private SimpleCursorAdapter.ViewBinder viewBinder = new EventLogViewBinder(this);
	final EventLogFragment owner;
	/**
	 * Position of the "text" column in the current cursor; getColumnIndex gives -1 if the column
	 * is absent, and the field is 0 before any cursor arrives.
	 */
	int textColumnIndex;
	int timeColumnIndex;
			
	//------------------------------------------------------------------------------
	//	constructor
	//------------------------------------------------------------------------------
	public EventLogAdapter(EventLogFragment owner,
											Context context,
											int layout,
											Cursor c,
											String[] from,
											int[] to,
											int flags)
	{
		super(context, layout, c, from, to, flags);
		
		this.owner = owner;
		
		// Installs the binder so the text and time columns get custom formatting instead of plain
		// text binding.
		setViewBinder(viewBinder);
	}
	
	//---------------------------------------------------------------------
	//	SimpleCursorAdapter overrides
	//---------------------------------------------------------------------
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = super.newView(context, cursor, parent);
		
		view.setBackgroundResource(R.drawable.list_item_bg_general);
		
		return view;
	}
	
	//---------------------------------------------------------------------
	//	CursorAdapter overrides
	//---------------------------------------------------------------------
	@Override
  public Cursor swapCursor(Cursor newCursor)
  {
		// A null cursor, as passed on loader reset, leaves the old indexes in place; they are not
		// read while the adapter has no rows.
		if (newCursor != null)
		{
			textColumnIndex = newCursor.getColumnIndex("text");
			timeColumnIndex = newCursor.getColumnIndex("time");
		}
		
		// The indexes must be updated before the superclass swap, because the swap can trigger a
		// redraw that binds rows straight away.
		return super.swapCursor(newCursor);
  }
};
