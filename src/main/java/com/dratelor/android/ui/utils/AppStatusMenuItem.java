/*
 * Menu item that displays the app's overall status. decorate reads OverallStatus and chooses a
 * title, description and color from the status value. It puts the status word into the app_status
 * format string and styles the name bold in that color. The superclass then fills in the text,
 * icon and background.
 */
package com.dratelor.android.ui.utils;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dratelor.android.R;
import com.dratelor.android.status.OverallStatus;
import com.dratelor.android.common.ResourceFormatter;

public class AppStatusMenuItem extends ScreenMenuItem
{
	//--------------------------------------------
	@Override
	public View decorate(View view)
	{
		// context is set only by ScreenMenuItemBuilder, so the item must be built through it
		// before decorate runs.
		OverallStatus status = new OverallStatus(context);

		int value = status.getStatus();

		Resources resources = context.getResources();
		int colorId = 0;

		// Values 0, 1 and 2 pick green, yellow and orange; any other value, including a negative
		// one, falls to red.
		switch (value)
		{
			case 0: // Green
				title = resources.getString(R.string.app_status_green);
				description = resources.getString(R.string.app_status_green_desc);
				colorId = R.color.status_green;
				break;

			case 1: // Yellow
				title = resources.getString(R.string.app_status_yellow);
				description = resources.getString(R.string.app_status_yellow_desc);
				colorId = R.color.status_yellow;
				break;

			case 2: // Orange
				title = resources.getString(R.string.app_status_orange);
				description = resources.getString(R.string.app_status_orange_desc);
				colorId = R.color.status_orange;
				break;

			default: // Red
				title = resources.getString(R.string.app_status_red);
				description = resources.getString(R.string.app_status_red_desc);
				colorId = R.color.status_red;
				break;
		}

		// For example, the yellow status word replaces the appStatus placeholder in
		// R.string.app_status.
		title = ResourceFormatter.getFormattedString(resources, R.string.app_status, "appStatus", title);

		TextView nameView = (TextView) view.findViewById(R.id.name);
		nameView.setTypeface(null, Typeface.BOLD);
		nameView.setTextColor(resources.getColor(colorId));

		// Must come after title and description are set, because the superclass copies them into
		// the row's views.
		return super.decorate(view);
	}
}
