/*
 * Formats the two data-bound cells of a log row: the text column is parsed as HTML, and the time
 * column is read as a long and formatted by Formatters.formatDateTime. It compares column indexes
 * with those the adapter refreshes on each swapCursor, so it always matches the current cursor.
 */
package com.dratelor.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dratelor.android.util.Formatters;

class EventLogViewBinder implements SimpleCursorAdapter.ViewBinder
{
	final EventLogAdapter adapter;

	EventLogViewBinder(EventLogAdapter adapter)
	{
		this.adapter = adapter;
	}

	//----------------------------------------------------
	//	SimpleCursorAdapter.ViewBinder interface methods
	//----------------------------------------------------
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex)
	{
		// set view value for the two data-bound columns
		// return false when the original handler should be called

		boolean result = true;
		Context context = view.getContext();

		if (columnIndex == adapter.textColumnIndex)
		{
			// HTML markup in the stored message is rendered as styled text rather than shown
			// literally.
			String message = cursor.getString(adapter.textColumnIndex);
			((TextView) view).setText(Html.fromHtml(message));
		}
		else
		{
			if (columnIndex == adapter.timeColumnIndex)
			{
				String time = Formatters.formatDateTime(context,
						cursor.getLong(adapter.timeColumnIndex));
				((TextView) view).setText(time);
			}
			else
				result = false;
		}

		return result;
	}
};
