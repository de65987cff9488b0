/*
 * Rates the time since the last scan, stored as milliseconds in the app_status preferences, and
 * turns that rating into a localized message.
 */
package com.dratelor.android.status.checks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.dratelor.android.R;
import com.dratelor.android.common.ResourceFormatter;
import com.dratelor.android.common.StatusProvider;
import com.dratelor.android.util.Formatters;

public final class LastScanStatus implements StatusProvider {	
	private final Context context;
	
	public LastScanStatus(Context context) {
		this.context = context;
	}
	
	@Override
	public int getStatus() {
		int status = 0;

		SharedPreferences prefs = context.getSharedPreferences("app_status", Context.MODE_PRIVATE);
		long lastScan = prefs.getLong("lastScanDatePref", 0);
		// A missing entry reads as 0, so the difference is the whole current epoch time and the
		// status is 2.
		long between = System.currentTimeMillis() - lastScan;

		// Last scan older than a week.
		if (between > 7 * 24 * 60 * 60 * 1000) {
			status = 2;
		}

		return status;
	}

	@Override
	public String getDescription() {
		SharedPreferences prefs = context.getSharedPreferences("app_status", Context.MODE_PRIVATE);
		long scanDate = prefs.getLong("lastScanDatePref", 0);
		
		String date = Formatters.formatDateTime(context, scanDate);
		
		Resources r = context.getResources();
		// Status 0 fills scanDate in the good message with the formatted date. Any other status
		// returns the bad message as is.
		String ret = (getStatus() == 0) ?
			ResourceFormatter.getFormattedString(r, R.string.status_lastscan_good, "scanDate", date) :
			 r.getString(R.string.status_lastscan_bad);
		
		return ret;
	}	
}
