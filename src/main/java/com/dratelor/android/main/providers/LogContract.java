package com.dratelor.android.main.providers;

import android.net.Uri;

/**
 * The event log: columns _id, text (may hold HTML) and time (milliseconds).
 */
public final class LogContract {
	public static final Uri CONTENT_URI = Uri.parse("content://" + DataProvider.AUTHORITY + "/log");

	public static final String TEXT = "text";
	public static final String TIME = "time";
}
