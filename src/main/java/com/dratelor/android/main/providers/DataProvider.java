/*
 * Serves two SQLite tables through content uris. A uri is matched to its table, and /malware/#
 * adds an id condition to the selection and its arguments. Each write notifies observers of that
 * uri, and queries register the same uri on their cursor, so readers learn of later writes. The
 * helper is created in onCreate and opens the database when a call first needs it.
 */
package com.dratelor.android.main.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's records in SQLite: the event log (/log) and the stored threats (/malware, /malware/#).
 */
public class DataProvider extends ContentProvider {
	public static final String AUTHORITY = "com.dratelor.android.data";

	/**
	 * Codes that MATCHER returns; MALWARE_ID uses the malware table but adds a row filter.
	 */
	private static final int LOG = 1;
	private static final int MALWARE = 2;
	private static final int MALWARE_ID = 3;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(AUTHORITY, "log", LOG);
		MATCHER.addURI(AUTHORITY, "malware", MALWARE);
		// # matches only a numeric segment, so /malware/abc gets no match and table() throws
		// IllegalArgumentException.
		MATCHER.addURI(AUTHORITY, "malware/#", MALWARE_ID);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Database file name and schema version 1; onCreate runs only when the file does not
			// exist yet.
			super(context, "dratelor.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, time INTEGER)");
			db.execSQL("CREATE TABLE malware (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, threat TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private DatabaseHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case LOG:
			return "log";
		case MALWARE:
		case MALWARE_ID:
			return "malware";
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	/**
	 * /malware/# narrows the selection to that row; its id goes in as one more argument.
	 */
	private static String selection(Uri uri, String selection) {
		if (MATCHER.match(uri) != MALWARE_ID) {
			return selection;
		}
		// Example: /malware/7 with "threat = ?" gives "(threat = ?) AND _id = ?". The parentheses
		// keep an OR in the caller's selection from escaping the id filter.
		return (selection == null) ? "_id = ?" : "(" + selection + ") AND _id = ?";
	}

	private static String[] selectionArgs(Uri uri, String[] args) {
		if (MATCHER.match(uri) != MALWARE_ID) {
			return args;
		}
		// The id goes last to match the trailing _id placeholder; null args become just the id, so
		// /malware/7 gives {"7"}.
		int n = (args == null) ? 0 : args.length;
		String[] result = new String[n + 1];
		if (n > 0) {
			System.arraycopy(args, 0, result, 0, n);
		}
		result[n] = String.valueOf(ContentUris.parseId(uri));
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		if (sortOrder == null && MATCHER.match(uri) == LOG) {
			// newest first
			sortOrder = "time DESC, _id DESC";
		}
		Cursor c = helper.getReadableDatabase().query(table, projection, selection(uri, selection),
				selectionArgs(uri, selectionArgs), null, null, sortOrder);
		// Lets the cursor learn of the notifyChange calls that insert, delete and update make on
		// this uri.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		// SQLite returns -1 when the row could not be inserted: nothing is notified and null is
		// returned.
		if (id == -1) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), selection(uri, selection),
				selectionArgs(uri, selectionArgs));
		// Notifies even when nothing matched, so observers may refresh with no change.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table(uri), values, selection(uri, selection),
				selectionArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
