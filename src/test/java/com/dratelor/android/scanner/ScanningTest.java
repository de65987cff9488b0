/*
 * Tests the scanning flow end to end. ScannerService is run on the test thread through
 * onHandleIntent, and its broadcasts are read back as results keyed by item uri. Around that, the
 * tests cover the pages that start scans, the monitor path for added packages and the loading of
 * signature definitions. `run` clears the recorded broadcasts, handles one intent and returns what
 * that scan sent, while `results` turns the SCAN_RESULT broadcasts into "CODE threat" strings.
 * `started` finds the last ScannerService start, so page clicks can be turned into scans the test
 * then runs itself. `install`, `write` and `hex` build the fixtures: fake packages, files and MD5
 * keys.
 */
package com.dratelor.android.scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dratelor.android.R;
import com.dratelor.android.main.MainService;
import com.dratelor.android.main.providers.LogContract;
import com.dratelor.android.main.providers.ThreatProvider;
import com.dratelor.android.scanner.engine.db.SignatureDatabase;
import com.dratelor.android.scanner.engine.definitions.DefinitionStore;
import com.dratelor.android.ui.FoundMalwareActivity;
import com.dratelor.android.ui.HomeActivity;
import com.dratelor.android.ui.ScanActivity;
import com.dratelor.android.updater.UpdateStatus;
import com.dratelor.android.updater.UpdaterState;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanningTest {
	/**
	 * These bytes are what the default definitions name EICAR-Test-File, as the engine test shows.
	 */
	static final byte[] EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*".getBytes();
	static final String MONITOR = "dratelor.intent.action.MONITOR";
	static final String STATE = "dratelor.intent.action.SCAN_STATE_CHANGED";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	File sd;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Mounted before each test, because one test unmounts storage and files are scanned only
		// from mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
	}

	@Test
	public void homeScanFindsThreatsAndOpensFoundMalware() throws Exception {
		File bad = write(new File(sd, "eicar.com"), EICAR);
		HomeActivity home = startHome();
		// another app's scan broadcasts reach none of the app's receivers
		install("com.example.other", tmp.newFile());
		// A context of another package, used to send broadcasts that the app must ignore.
		Context other = app.createPackageContext("com.example.other", 0);
		other.sendBroadcast(new Intent("dratelor.intent.action.SCAN_RESULT").putExtra("code", 1)
				.putExtra("uri", Uri.fromFile(bad)).putExtra("threat", "Fake"));
		other.sendBroadcast(new Intent(STATE));
		idle();
		assertNull(ThreatProvider.findByUri(app, Uri.fromFile(bad)));
		// The foreign broadcasts must leave no threat stored and no last scan date.
		assertEquals(0, app.getSharedPreferences("app_status", 0).getLong("lastScanDatePref", 0));
		Button scan = (Button) home.findViewById(R.id.scan);
		scan.performClick();
		Intent i = started();
		// The home page's scan asks for both apps and external storage.
		assertTrue(i.getBooleanExtra("scan_apps", false) && i.getBooleanExtra("scan_sd", false));
		assertEquals(app.getString(R.string.simple_label_stop), scan.getText().toString());

		// Android hands a receiver the activity it was registered on, Robolectric a ContextImpl,
		// from which the page could not start the found-threats activity: the test delivers the
		// page's receiver the scan's states as Android does.
		BroadcastReceiver page = null;
		// The page's receiver is found by class name; unregistering it keeps the real broadcasts
		// from reaching it with the wrong context.
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(STATE))) {
			if (r.getClass().getName().equals("com.dratelor.android.ui.ScanStateReceiver")) {
				page = r;
			}
		}
		app.unregisterReceiver(page);
		// Only the state broadcasts go to the page, with the home activity as the context.
		for (Intent sent : run(i)) {
			if (!sent.getAction().equals("dratelor.intent.action.SCAN_RESULT")) {
				page.onReceive(home, sent);
			}
		}
		idle();
		assertTrue(((TextView) home.findViewById(R.id.title_desc1)).getText().length() > 0);
		Intent shown = shadowOf(home).getNextStartedActivity();
		assertEquals(FoundMalwareActivity.class.getName(), shown.getComponent().getClassName());
		assertTrue(shown.getBooleanExtra("show", false));
		assertNotNull(ThreatProvider.findByUri(app, Uri.fromFile(bad)));
		assertTrue(app.getSharedPreferences("app_status", 0).getLong("lastScanDatePref", 0) > 0);
		// A finished scan stores the threat, sets the last scan date, opens the found-threats page
		// with "show" and writes a "Scan finished" log entry.
		assertTrue(log().contains("Scan finished"));
	}

	@Test
	public void detectsSignaturesInAppsFilesAndDeepInZips() throws Exception {
		install("com.example.bad", write(tmp.newFile(), EICAR));
		install("com.example.good", write(tmp.newFile(), "good".getBytes()));
		File file = write(new File(sd, "eicar.com"), EICAR);
		File other = write(new File(sd, "notes.txt"), "notes".getBytes());
		File zip = new File(sd, "eicar.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("eicar.com"));
		out.write(EICAR);
		// Fixtures: one infected app, one clean app, an infected file, a clean file and a zip
		// whose single entry is infected.
		out.close();

		// Without the deep flag the zip counts as clean, because its entries are not opened.
		Map<String, String> r = results(run(full(true, true, false)));
		assertEquals("INFECTED EICAR-Test-File", r.get("package:com.example.bad"));
		assertEquals("INFECTED EICAR-Test-File", r.get(Uri.fromFile(file).toString()));
		assertEquals("CLEAN null", r.get("package:com.example.good"));
		assertEquals("CLEAN null", r.get(Uri.fromFile(other).toString()));
		assertEquals("CLEAN null", r.get(Uri.fromFile(zip).toString()));

		// The second run skips apps and turns on deep scanning, which finds the infected entry
		// inside the zip.
		r = results(run(full(false, true, true)));
		assertEquals("INFECTED EICAR-Test-File", r.get(Uri.fromFile(zip).toString()));
		assertEquals("CLEAN null", r.get(Uri.fromFile(other).toString()));
	}

	@Test
	public void stopCancelsTheRunningScan() throws Exception {
		write(new File(sd, "notes.txt"), "notes".getBytes());
		HomeActivity home = startHome();
		Button scan = (Button) home.findViewById(R.id.scan);
		scan.performClick();
		ServiceController<ScannerService> service = Robolectric.buildService(ScannerService.class, started()).create();
		// Holding the database keeps the scan from its first lookup until it is stopped.
		synchronized (SignatureDatabase.getInstance()) {
			service.startCommand(0, 1);
			// The scan is RUNNING but blocked on the lock, so the stop click lands mid-scan.
			await(ScannerStatus.RUNNING);
			scan.performClick();
			assertEquals(ScannerService.class.getName(),
					shadowOf(app).getNextStoppedService().getComponent().getClassName());
			// destroy runs while the lock is still held, so the cancel is requested before the
			// scan can resume.
			service.destroy();
		}
		// Once the lock is released the scan ends as CANCELLED, logs the cancellation and the
		// button returns to Scan.
		await(ScannerStatus.CANCELLED);
		idle();
		assertTrue(log().contains(app.getString(R.string.log_scan_cancelled)));
		assertEquals(app.getString(R.string.simple_label_scan), scan.getText().toString());
	}

	@Test
	public void scanPageScansWhatIsTicked() {
		// Deep scanning is on and user-apps-only is off in preferences, so the started intent
		// should carry scan_deep and scan_system_apps as true.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("scanDeepPref", true)
				.putBoolean("scanUserAppsOnlyPref", false).commit();
		ScanActivity page = Robolectric.buildActivity(ScanActivity.class).setup().get();
		Button scan = (Button) page.findViewById(R.id.scan);
		((CheckBox) page.findViewById(R.id.scan_sd)).setChecked(false);
		// With external storage unticked, the button shows the apps-only label.
		assertEquals(app.getString(R.string.scan_button_apps), scan.getText().toString());

		scan.performClick();
		Intent i = started();
		assertTrue(i.getBooleanExtra("scan_apps", false));
		assertFalse(i.getBooleanExtra("scan_sd", true));
		assertTrue(i.getBooleanExtra("scan_deep", false) && i.getBooleanExtra("scan_system_apps", false));
		assertEquals(app.getString(R.string.simple_label_stop), scan.getText().toString());
	}

	@Test
	public void monitorScansAnAddedPackage() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("monitorEnabledPref", true).commit();
		install("com.example.bad", write(tmp.newFile(), EICAR));
		// Creating MainService registers its package receiver, which with monitoring on answers
		// PACKAGE_ADDED by starting ScannerService with the MONITOR action.
		Robolectric.buildService(MainService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bad")));
		idle();
		Intent i = started();
		assertEquals(MONITOR, i.getAction());

		// Running that start stores the app as a threat and opens the found-threats page.
		run(i);
		idle();
		assertNotNull(ThreatProvider.findByUri(app, Uri.parse("package:com.example.bad")));
		assertEquals(FoundMalwareActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void engineLoadsInstalledDefinitionsElseTheDefault() throws Exception {
		DefinitionStore store = DefinitionStore.getInstance();
		SignatureDatabase db = SignatureDatabase.getInstance();
		db.load(app);
		assertEquals("1.0.0.1", store.getVersion(app));
		assertEquals(1, db.getSignatureCount());
		assertEquals("EICAR-Test-File", db.lookup(hex(EICAR)));

		Robolectric.buildService(MainService.class).create();
		// The definitions format is a version line followed by lines of "md5hex name"; this set
		// holds two signatures.
		byte[] defs = ("1.0.0.2\n" + hex(EICAR) + " EICAR-Test-File\n" + hex("x".getBytes()) + " Test-X\n").getBytes("UTF-8");
		store.install(app, defs);
		UpdaterState state = new UpdaterState();
		state.setStatus(UpdateStatus.FINISHED);
		// A FINISHED update state makes MainService reload the engine from the installed
		// definitions.
		app.sendBroadcast(new Intent("dratelor.intent.action.UPDATE_STATE_CHANGED").putExtra("state", state));
		idle();
		assertEquals("1.0.0.2", store.getVersion(app));
		assertEquals("Test-X", db.lookup(hex("x".getBytes())));
		// The stored checksum is the MD5 digest of the installed bytes.
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(defs), store.getChecksum());
		assertEquals(2, app.getSharedPreferences("app_status", 0).getInt("signatureCountPref", 0));
	}

	@Test
	public void unreadableStorageScansNoFiles() throws Exception {
		File file = write(new File(sd, "eicar.com"), EICAR);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted the infected file gets no result, and the scan still finishes
		// with a file count of 0.
		assertNull(results(run(full(false, true, false))).get(Uri.fromFile(file).toString()));
		assertEquals(ScannerStatus.FINISHED, ScannerService.getState().getStatus());
		assertEquals(0, ScannerService.getState().getFilesCount());
	}

	@Test
	public void monitorSkipsUnknownSchemesAndMissingPackages() {
		for (String uri : new String[] { "content://x/y", "package:com.example.gone" }) {
			Intent i = new Intent(MONITOR).putExtra("uri", Uri.parse(uri)).putExtra("notification", true);
			// A content uri and an uninstalled package both end with no result broadcast.
			assertTrue(results(run(i)).isEmpty());
		}
	}

	HomeActivity startHome() {
		// A recent last update date is stored before the home page opens, and MainService is
		// created so its receivers exist.
		app.getSharedPreferences("app_status", 0).edit().putLong("lastUpdateDatePref", System.currentTimeMillis()).commit();
		Robolectric.buildService(MainService.class).create();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	Intent full(boolean apps, boolean sd, boolean deep) {
		return new Intent(app, ScannerService.class).putExtra("scan_apps", apps).putExtra("scan_sd", sd)
				.putExtra("scan_deep", deep);
	}

	/** The last ScannerService start. */
	Intent started() {
		Intent found = null;
		// Every recorded start is checked and the last match kept; the result is null if
		// ScannerService was never started.
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(ScannerService.class.getName())) {
				found = i;
			}
		}
		return found;
	}

	List<Intent> run(Intent i) {
		shadowOf(app).clearBroadcastIntents();
		// Calling onHandleIntent directly finishes the scan before returning, so every broadcast
		// it sent has been recorded.
		Robolectric.buildService(ScannerService.class, i).create().get().onHandleIntent(i);
		return shadowOf(app).getBroadcastIntents();
	}

	/** "CODE threat" by item uri. */
	static Map<String, String> results(List<Intent> broadcasts) {
		Map<String, String> r = new HashMap<String, String>();
		for (Intent i : broadcasts) {
			if (i.getAction().equals("dratelor.intent.action.SCAN_RESULT")) {
				r.put(i.getParcelableExtra("uri").toString(),
						ScanResultCode.values()[i.getIntExtra("code", -1)] + " " + i.getStringExtra("threat"));
			}
		}
		return r;
	}

	void install(String name, File apk) {
		PackageInfo p = new PackageInfo();
		p.packageName = name;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = name;
		// The scanner reads this file as the app's package.
		p.applicationInfo.sourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	static File write(File f, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	static String hex(byte[] data) throws Exception {
		StringBuilder s = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			// Two lowercase hex digits per byte give a 32-character MD5 key, the form the
			// signature lookup uses.
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(ScannerStatus status) throws InterruptedException {
		// Up to 5000 checks 2 ms apart; the looper is not idled because the scan runs on its own
		// thread.
		for (int i = 0; i < 5000 && ScannerService.getState().getStatus() != status; i++) {
			Thread.sleep(2);
		}
		assertEquals(status, ScannerService.getState().getStatus());
	}

	String log() {
		StringBuilder s = new StringBuilder();
		Cursor c = app.getContentResolver().query(LogContract.CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) {
			// The texts of all log rows are joined without separators, so callers can only test
			// whether a text is contained.
			s.append(c.getString(c.getColumnIndex("text")));
		}
		c.close();
		return s.toString();
	}
}
