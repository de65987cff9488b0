/*
 * Rates the time since the last update, stored as lastUpdateDatePref in the app_status
 * preferences, against a three-day limit. A value that was never stored reads as 0 and therefore
 * rates 2.
 */
package com.dratelor.android.status.checks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.dratelor.android.R;
import com.dratelor.android.common.ResourceFormatter;
import com.dratelor.android.common.StatusProvider;
import com.dratelor.android.util.Formatters;

public final class LastUpdateStatus implements StatusProvider {
	private final Context context;
	
	public LastUpdateStatus(Context context) {
		this.context = context;
	}
	
	@Override
	public int getStatus() {
		int status = 0;
		
		SharedPreferences prefs = context.getSharedPreferences("app_status", Context.MODE_PRIVATE);
		long lastUpdate = prefs.getLong("lastUpdateDatePref", 0);
		long between = System.currentTimeMillis() - lastUpdate;
		
		// Last update older than three days.
		if (between > 3 * 24 * 60 * 60 * 1000) {
			status = 2;
		} else {
			status = 0;
		}
		
		return status;
	}

	@Override
	public String getDescription() {
		SharedPreferences prefs = context.getSharedPreferences("app_status", Context.MODE_PRIVATE);
		long updateDate = prefs.getLong("lastUpdateDatePref", 0);
		
		String date = Formatters.formatDateTime(context, updateDate);
		
		Resources r = context.getResources();
		// getStatus is read again, so the message reflects the clock at this call. Status 0 fills
		// updateDate with the formatted date; any other status returns the bad message as is.
		String ret = (getStatus() == 0) ?
			ResourceFormatter.getFormattedString(r, R.string.status_lastupdate_good, "updateDate", date) :
			 r.getString(R.string.status_lastupdate_bad);
		
		return ret;
	}
}
