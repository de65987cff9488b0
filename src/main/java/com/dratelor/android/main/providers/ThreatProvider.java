/*
 * Wraps the content resolver calls for stored threats. Rows are read into ThreatEntry objects, and
 * lookup, insert and delete all match on the uri's string form, so two uris that differ only in
 * spelling count as different items.
 */
package com.dratelor.android.main.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the stored threats. An item is found by its uri's string form.
 */
public class ThreatProvider {
	private static final String[] COLUMNS = { "_id", MalwareContract.URI, MalwareContract.THREAT };

	public static List<ThreatEntry> query(Context context, String selection, String[] args) {
		List<ThreatEntry> entries = new ArrayList<ThreatEntry>();
		// The cursor is closed in finally even when a row fails to convert.
		Cursor c = context.getContentResolver().query(MalwareContract.CONTENT_URI, COLUMNS, selection, args, null);
		try {
			while (c.moveToNext()) {
				entries.add(new ThreatEntry(c.getLong(0), Uri.parse(c.getString(1)), c.getString(2)));
			}
		} finally {
			c.close();
		}
		return entries;
	}

	public static Uri insert(Context context, Uri uri, String threat) {
		ContentValues values = new ContentValues();
		// No check for an existing row, so the same uri can be stored twice; delete then removes
		// every copy.
		values.put(MalwareContract.URI, uri.toString());
		values.put(MalwareContract.THREAT, threat);
		return context.getContentResolver().insert(MalwareContract.CONTENT_URI, values);
	}

	public static int delete(Context context, Uri uri) {
		return context.getContentResolver().delete(MalwareContract.CONTENT_URI, MalwareContract.URI + " = ?",
				new String[] { uri.toString() });
	}

	public static ThreatEntry findByUri(Context context, Uri uri) {
		return first(query(context, MalwareContract.URI + " = ?", new String[] { uri.toString() }));
	}

	public static ThreatEntry findById(Context context, long id) {
		return first(query(context, "_id = ?", new String[] { String.valueOf(id) }));
	}

	public static int getThreatCount(Context context) {
		// Only _id is projected, since only the row count is needed.
		Cursor c = context.getContentResolver().query(MalwareContract.CONTENT_URI, new String[] { "_id" }, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	private static ThreatEntry first(List<ThreatEntry> entries) {
		// Returns null when no row matched; with several matches it returns the first row the
		// cursor gave.
		return entries.isEmpty() ? null : entries.get(0);
	}
}
