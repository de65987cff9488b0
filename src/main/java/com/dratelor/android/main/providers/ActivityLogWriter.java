package com.dratelor.android.main.providers;

import android.content.ContentValues;
import android.content.Context;

import com.dratelor.android.common.ResourceFormatter;

/**
 * Writes event log rows, each stamped with the current time.
 */
public class ActivityLogWriter {
	/**
	 * Stores the string resId with its |name| placeholders replaced by the name/value pairs.
	 */
	public static void writeFormattedLog(Context context, int resId, Object[] namePairs) {
		writeLog(context, ResourceFormatter.getFormattedString(context, resId, namePairs));
	}

	public static void writeResourceLog(Context context, int resId) {
		writeLog(context, context.getString(resId));
	}

	public static void clearLog(Context context) {
		context.getContentResolver().delete(LogContract.CONTENT_URI, null, null);
	}

	private static void writeLog(Context context, String text) {
		ContentValues values = new ContentValues();
		values.put(LogContract.TEXT, text);
		values.put(LogContract.TIME, System.currentTimeMillis());
		context.getContentResolver().insert(LogContract.CONTENT_URI, values);
	}
}
