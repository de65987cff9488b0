/*
 * Tests the rules of the record providers without any UI: how ActivityLogWriter fills placeholders
 * and orders rows, that clearing an empty log is harmless, how ThreatProvider answers lookups for
 * ids and uris it does not hold, and that ProviderMonitor reports threat changes only while it is
 * registered.
 */
package com.dratelor.android.records;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import com.dratelor.android.R;
import com.dratelor.android.main.providers.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordsRulesTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private Cursor log() {
		// With this projection, column 0 is the text and column 1 the time.
		return app.getContentResolver().query(LogContract.CONTENT_URI, new String[] { "text", "time" }, null, null, null);
	}

	@Test
	public void placeholdersAreReplacedAndNewestRowComesFirst() {
		ActivityLogWriter.writeFormattedLog(app, R.string.log_scan_success,
				new Object[] { "totalCount", 3L, "appsCount", 2L, "filesCount", 1L, "time", 5L });
		ActivityLogWriter.writeResourceLog(app, R.string.log_scan_cancelled);
		try (Cursor c = log()) {
			// The cancelled entry was written second but is read first, so the newest row comes
			// first.
			assertTrue(c.moveToFirst());
			assertEquals(app.getString(R.string.log_scan_cancelled), c.getString(0));
			assertTrue(c.moveToNext());
			assertEquals("Scan finished: <b>3</b> items checked (2 apps, 1 files) in 5 s.", c.getString(0));
			// The time is the moment of writing, so it must lie within 60 s of now.
			assertTrue(Math.abs(System.currentTimeMillis() - c.getLong(1)) < 60000);
		}
	}

	@Test
	public void clearingAnEmptyLogLeavesItEmpty() {
		ActivityLogWriter.clearLog(app);
		try (Cursor c = log()) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void unknownThreatsAreNotFound() {
		// The apostrophe in the path checks that a quote character survives storage and lookup.
		Uri uri = ThreatProvider.insert(app, Uri.parse("file:///sdcard/it's.apk"), "X");
		// An id one past the stored row is not found, so the result is null.
		assertNull(ThreatProvider.findById(app, ContentUris.parseId(uri) + 1));
		assertNull(ThreatProvider.findByUri(app, Uri.parse("file:///sdcard/other.apk")));
		// Deleting an unknown uri removes 0 rows.
		assertEquals(0, ThreatProvider.delete(app, Uri.parse("package:none")));
		ThreatEntry entry = ThreatProvider.findById(app, ContentUris.parseId(uri));
		assertEquals("/sdcard/it's.apk", entry.getUri().getPath());
		// The item uri returned by insert queries exactly one row.
		try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
			assertEquals(1, c.getCount());
		}
	}

	@Test
	public void monitorTellsItsObserverOfThreatChanges() {
		final int[] calls = { 0 };
		// The observer only counts calls; the flag it receives is ignored.
		ProviderMonitor monitor = new ProviderMonitor(enabled -> calls[0]++);
		monitor.register(app);
		Uri uri = Uri.parse("package:com.evil.app");
		ThreatProvider.insert(app, uri, "Evil.A");
		shadowOf(Looper.getMainLooper()).idle();
		// One insert gives exactly one call once the main looper has run the notification.
		assertEquals(1, calls[0]);
		monitor.unregister(app);
		ThreatProvider.delete(app, uri);
		shadowOf(Looper.getMainLooper()).idle();
		// After unregister, the delete produces no further call.
		assertEquals(1, calls[0]);
	}
}
