/*
 * Robolectric tests open the app's list pages and work them as a user would: the activity log, the
 * clear-log dialog, the found-threats page where a threat is checked and removed, and the threat
 * status row. Each page hosts a ListFragment tagged "root" whose adapter fills asynchronously, so
 * `idleUntil` pumps the main looper until a condition holds. `openLog` combines the two steps and
 * waits for an exact row count. `logRows` counts rows through the log provider, so the tests check
 * the stored data as well as what the page shows.
 */
package com.dratelor.android.records;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.*;
import android.widget.*;
import com.dratelor.android.R;
import com.dratelor.android.main.MainService;
import com.dratelor.android.main.providers.*;
import com.dratelor.android.status.OverallStatus;
import com.dratelor.android.ui.*;
import com.dratelor.android.util.Formatters;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	static void idleUntil(BooleanSupplier done) throws Exception {
		// Up to 300 rounds with a 10 ms sleep each, then a final assertion, so a condition that
		// never holds fails the test instead of hanging it.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	static ListFragment page(FragmentActivity a) {
		return (ListFragment) a.getSupportFragmentManager().findFragmentByTag("root");
	}

	private ListFragment openLog(int rows) throws Exception {
		ListFragment f = page(Robolectric.buildActivity(LogActivity.class).setup().get());
		CursorAdapter adapter = (CursorAdapter) f.getListAdapter();
		// The cursor arrives later from a loader; waiting for a non-null cursor and the exact
		// count keeps the test from reading an empty or stale adapter.
		idleUntil(() -> adapter.getCursor() != null && adapter.getCount() == rows);
		return f;
	}

	private int logRows() {
		// try-with-resources closes the cursor once it has been counted.
		try (Cursor c = app.getContentResolver().query(LogContract.CONTENT_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void logPageShowsHtmlTextAndTime() throws Exception {
		// The arguments alternate placeholder name and value.
		ActivityLogWriter.writeFormattedLog(app, R.string.log_scan_malware_found_file,
				new Object[] { "malwareName", "EICAR", "filePath", "/sdcard/a.com" });
		ListFragment f = openLog(1);
		View row = f.getListAdapter().getView(0, null, f.getListView());
		CharSequence text = ((TextView) row.findViewById(R.id.text)).getText();
		assertEquals("Threat EICAR found in file /sdcard/a.com.", text.toString());
		// Markup in the stored text becomes two StyleSpans, while the visible text keeps no tags.
		assertEquals(2, ((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length);
		// getView(0) moved the cursor to row 0, so column 2 holds that row's time, and the row
		// must show it formatted by Formatters.formatDateTime.
		long time = ((CursorAdapter) f.getListAdapter()).getCursor().getLong(2);
		assertEquals(Formatters.formatDateTime(app, time), ((TextView) row.findViewById(R.id.time)).getText().toString());
	}

	@Test
	public void emptyLogShowsEmptyText() throws Exception {
		ListFragment f = openLog(0);
		TextView empty = (TextView) f.getListView().getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(app.getString(R.string.empty), empty.getText().toString());
	}

	private void clearLog(int button, int rowsLeft) throws Exception {
		// One row is written first so both outcomes of the dialog can be told apart: 0 rows left
		// after OK, 1 after Cancel.
		ActivityLogWriter.writeResourceLog(app, R.string.log_scan_cancelled);
		ListFragment f = openLog(1);
		shadowOf(f.getActivity()).clickMenuItem(R.id.menu_delete);
		// Idling lets the dialog show before ShadowDialog is asked for the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idleUntil(() -> f.getListAdapter().getCount() == rowsLeft);
		// Checks the provider as well as the adapter, so a page that only hides rows would fail.
		assertEquals(rowsLeft, logRows());
	}

	@Test
	public void clearLogOkEmptiesIt() throws Exception {
		clearLog(DialogInterface.BUTTON_POSITIVE, 0);
	}

	@Test
	public void clearLogCancelKeepsIt() throws Exception {
		clearLog(DialogInterface.BUTTON_NEGATIVE, 1);
	}

	/** Opens the found threats page with MainService bound, checks the first row by a touch beside its checkmark and removes it. */
	private ListFragment removeFirstThreat(String name) throws Exception {
		// Binding is rerouted so the activity's bindService call receives this service's binder.
		MainService service = Robolectric.setupService(MainService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, MainService.class), service.onBind(null));
		ActivityController<FoundMalwareActivity> c = Robolectric.buildActivity(FoundMalwareActivity.class).setup();
		ListFragment f = page(c.get());
		idleUntil(() -> f.getListView().getChildCount() == 1);
		View row = f.getListView().getChildAt(0);
		assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
		View check = row.findViewById(R.id.lta__checkmark);
		// Coordinates are in the row's own space: 5 px left of the checkmark's left edge, at
		// mid-height; DOWN then UP at the same point makes a tap.
		float x = check.getLeft() - 5, y = row.getHeight() / 2f;
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The tap must have switched the checkmark to its checked drawable before Remove is
		// chosen.
		assertEquals(R.drawable.btn_check_on_holo_light, shadowOf(((ImageButton) check).getDrawable()).getCreatedFromResId());
		shadowOf(c.get()).clickMenuItem(R.id.menu_remove);
		shadowOf(Looper.getMainLooper()).idle();
		return f;
	}

	@Test
	public void removingAFileThreatDeletesFileRowAndLogs() throws Exception {
		// Storage must be mounted for the file threat to be removable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(app.getFilesDir(), "eicar.com");
		assertTrue(file.createNewFile());
		ThreatProvider.insert(app, Uri.fromFile(file), "EICAR-Test-File");
		ListFragment f = removeFirstThreat(file.getPath());
		// Removing a file threat deletes the file and the threat row, empties the list and writes
		// one log entry.
		assertFalse(file.exists());
		assertEquals(0, ThreatProvider.getThreatCount(app));
		assertEquals(0, f.getListAdapter().getCount());
		assertEquals(1, logRows());
	}

	@Test
	public void removingAnAppThreatUninstallsThenDropsRowAndLogs() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.evil.app";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "Evil App";
		shadowOf(app.getPackageManager()).installPackage(info);
		Uri uri = Uri.parse("package:com.evil.app");
		ThreatProvider.insert(app, uri, "Evil.A");
		removeFirstThreat("Evil App");
		Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(uri, uninstall.getData());
		// For an app threat, Remove only asks for an uninstall with ACTION_DELETE and the package
		// uri; the threat stays stored until the package is gone.
		assertNotNull(ThreatProvider.findByUri(app, uri));

		shadowOf(app.getPackageManager()).removePackage("com.evil.app");
		// The removal broadcast is what drops the stored threat and writes the log entry.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, uri));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ThreatProvider.findByUri(app, uri));
		assertEquals(1, logRows());
	}

	private int threatsIcon(ListFragment f) {
		View row = f.getListAdapter().getView(0, null, f.getListView());
		// Returns the resource id of the status icon in the first row, which holds the threat
		// status.
		return shadowOf(((ImageView) row.findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void threatCountTurnsStatusRedWhileAThreatIsStored() throws Exception {
		ThreatProvider.insert(app, Uri.parse("package:com.evil.app"), "Evil.A");
		ActivityController<StatusActivity> c = Robolectric.buildActivity(StatusActivity.class).setup();
		assertEquals(R.drawable.ic_state_red, threatsIcon(page(c.get())));
		// While a threat is stored, the overall status is expected to be 4.
		assertEquals(4, new OverallStatus(app).getStatus());
		ThreatProvider.delete(app, Uri.parse("package:com.evil.app"));
		// Pausing and resuming refreshes the page, so the icon turns green after the threat is
		// deleted.
		c.pause().resume();
		assertEquals(R.drawable.ic_state_green, threatsIcon(page(c.get())));
	}
}
