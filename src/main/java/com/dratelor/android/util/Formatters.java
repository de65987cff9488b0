/*
 * Text helpers for display: durations as minutes:seconds, timestamps in the device's date and time
 * format, file paths from package or file Uris, and lowercase hex from bytes.
 */
package com.dratelor.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dratelor.android.R;

import java.util.Date;

public class Formatters {
	public static String formatDuration(long durationMillis) {
		long durationSeconds = durationMillis / 1000;
		long minutes = durationSeconds / 60;
		// Only whole seconds count, and minutes are not wrapped into hours: 125,500 ms gives
		// "2:05" and 3,600,000 ms gives "60:00".
		long seconds = durationSeconds % 60;
		return String.format("%d:%02d", minutes, seconds);
	}

	public static String formatDateTime(Context context, long dateTime) {
		String ret = "";

		// 0 is the value the status checks read when no date is stored. In that case the none
		// string is shown instead of a date.
		if (dateTime == 0) {
			ret = context.getString(R.string.none);
		} else {
			java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
			java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

			Date date = new Date(dateTime);

			ret = dateFormat.format(date) + " " + timeFormat.format(date);
		}

		return ret;
	}

	public static String getPathFromUri(Context context, Uri uri) throws PackageManager.NameNotFoundException {
		String scheme = uri.getScheme();
		
		String ret = "";
		
		// A package Uri maps to the installed app's sourceDir and a file Uri to its path. Any
		// other scheme throws UnsupportedOperationException.
		if (scheme.equals("package")) {
			ret = AppUtils.getSourceDir(context, uri.getSchemeSpecificPart());
		} else
		if (scheme.equals("file")) {
			ret = uri.getPath();
		} else {
			throw new UnsupportedOperationException("wrong scheme: " + scheme);
		}
		
		return ret;
	}
	
	public static String toHex(byte[] buf) {		
		if (buf == null) {
			return "";
		}
		
		StringBuffer result = new StringBuffer();		
		for (int i = 0; i < buf.length; ++i) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps exactly two. Byte -1
			// becomes 0x1FF, giving "ff"; byte 10 becomes 0x10A, giving "0a".
			String hex = Integer.toHexString(0x0100 + (buf[i] & 0x00FF)).substring(1);
			if (hex.length() == 1) {
				result.append('0');
			}
			result.append(hex);
		}
		
		return result.toString();
	}
}
