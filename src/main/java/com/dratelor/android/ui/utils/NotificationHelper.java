/*
 * Builds notifications with the legacy Notification constructor and setLatestEventInfo.
 * createScreenNotification opens a given page and shows the app name above a text resource.
 * createStatusNotification counts rows in the malware provider and uses the count to choose both
 * its text and the page it opens: home when there are none, found-malware otherwise.
 */
package com.dratelor.android.ui.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dratelor.android.R;
import com.dratelor.android.main.providers.MalwareContract;
import com.dratelor.android.common.ResourceFormatter;
import com.dratelor.android.ui.MainPage;

public class NotificationHelper
{
	//-------------------------------------------------------------------------
	//	screen notification
	//-------------------------------------------------------------------------
	public static Notification createScreenNotification(Context context,
			                                                MainPage screen,
			                                                int iconId,
			                                                int titleId,
			                                                int textId)
	{
		// The ticker text is the title resource and the timestamp is the current time.
		Notification notification = new Notification(iconId,
		                                             context.getText(titleId),
		                                             System.currentTimeMillis());

		Intent notifyIntent = NavigationUtils.buildLaunchIntent(context, screen);

		// Request code 1 keeps this PendingIntent separate from the status one, which uses 0; with
		// flags 0, an existing matching PendingIntent is reused unchanged.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
				                                            notifyIntent, 0);

		// The content title is the app name and the content text comes from textId.
		notification.setLatestEventInfo(context,
										context.getText(R.string.app_name_free),
		                                context.getText(textId),
		                                contentIntent);
		
		return notification;
	}
	
	//-------------------------------------------------------------------------
	//	status notification
	//-------------------------------------------------------------------------
	public static Notification createStatusNotification(Context context,
			                                                CharSequence title)
	{
		// Only _id is requested because only the row count is used.
		String[] columns = { "_id" };
		
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(MalwareContract.CONTENT_URI,
																	 columns,
																	 null,
																	 null,
																	 null
															);
		
		int count = cursor.getCount();
		
		// Closed right after counting, before any strings are built.
		cursor.close();
		
		
		// For example, a count of 0 gives the "none" text and the home page, 1 gives the "one"
		// text, and 5 gives the "many" text with 5 in its count placeholder; both nonzero cases
		// open found-malware.
		MainPage screen = (count == 0) ? MainPage.HOME : MainPage.FOUND_MALWARE;
		String text = null;
		
		if (count == 0)
			text = context.getString(R.string.msg_notification_status_none);
		else if (count == 1)
			text = context.getString(R.string.msg_notification_status_one);
		else
			text = ResourceFormatter.getFormattedString(context,
																									R.string.msg_notification_status_many,
																									"count",
																									count);
		
		// The caller's title becomes the ticker; when is 0 here, unlike the current time used for
		// the screen notification.
		Notification notification = new Notification(R.drawable.ic_stat_notify_main,
		                                             title,
		                                             0
		                                             );
		
		Intent notifyIntent = NavigationUtils.buildLaunchIntent(context, screen);
		
		// Request code 0, distinct from the screen notification's 1.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 
                                                            0,
																														notifyIntent,
																														0);
		
		// The content title is the "protecting" message and the content text is the count-based
		// text.
		notification.setLatestEventInfo(context,
										                context.getText(R.string.msg_notification_protecting),
		                                text,
		                                contentIntent);
		
		return notification;
	}
}
