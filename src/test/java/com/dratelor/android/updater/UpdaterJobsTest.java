/*
 * Robolectric tests of the update job from start to finish. serve() starts a VendorServer with
 * definitions and tips and aims the app's URLs at it. update() runs UpdaterService directly and
 * returns the "description" extra of the last broadcast as the result message. log() reads the
 * activity log. The tests cover installing newer definitions, definitions that are already
 * current, failures that must install nothing, a home scan that updates before scanning, and tip
 * caching. tearDown resets the shared signature database and the network settings.
 */
package com.dratelor.android.updater;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.dratelor.android.R;
import com.dratelor.android.main.MainService;
import com.dratelor.android.main.providers.ActivityLogWriter;
import com.dratelor.android.main.providers.LogContract;
import com.dratelor.android.scanner.ScannerService;
import com.dratelor.android.scanner.engine.db.SignatureDatabase;
import com.dratelor.android.scanner.engine.definitions.DefinitionStore;
import com.dratelor.android.status.checks.LastUpdateStatus;
import com.dratelor.android.ui.HomeActivity;
import com.dratelor.android.ui.StatusActivity;
import com.dratelor.android.ui.StatusFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import vendor.server.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class UpdaterJobsTest {
	/**
	 * The first line is the version, followed by two hash and name lines, which is why the
	 * signature count becomes 2 after install.
	 */
	static final String NEWER = "1.0.0.2\n44d88612fea8a8f36de82e1278abb02f EICAR-Test-File\n0123456789abcdef0123456789abcdef Test-Threat\n";
	/**
	 * Two tips; only the first has a url, which is shown after its text, separated by a space.
	 */
	static final String TIPS = "<tips><tip url=\"http://t.example/1\">Tip one</tip><tip>Tip two</tip></tips>";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the class loads, before any test replaces the default factory.
	 */
	static final SSLSocketFactory TLS = HttpsURLConnection.getDefaultSSLSocketFactory();
	final PausedExecutorService tasks = new PausedExecutorService();
	VendorServer server;

	@Before
	public void setUp() {
		// AsyncTasks started by activities queue here until tasks.runAll().
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void tearDown() {
		tasks.shutdownNow();
		// the signature database outlives the test: back to the default definitions
		new File(app.getFilesDir(), "definitions.txt").delete();
		// Reloads from the defaults once the downloaded file is gone.
		SignatureDatabase.getInstance().load(app);
		if (server != null)
			server.stop();
		for (String p : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" })
			System.clearProperty(p);
		HttpsURLConnection.setDefaultSSLSocketFactory(TLS);
	}

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** Starts the stand-in and aims the app's URLs at it. */
	void serve(VendorServer s) throws Exception {
		server = s;
		s.start();
		s.aimHere();
	}

	void serve(byte[] definitions) throws Exception {
		serve(new VendorServer(0, definitions, bytes(TIPS)));
	}

	/** Runs the update the intent starts; gives the description of its last state. */
	int update(Intent i) {
		// onHandleIntent is called on the test thread, so the whole update finishes before the
		// looper is idled for toasts and broadcasts.
		Robolectric.buildService(UpdaterService.class, i).create().get().onHandleIntent(i);
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Returns -1 if the last broadcast has no description; with no broadcast at all, get(-1)
		// throws.
		return sent.get(sent.size() - 1).getIntExtra("description", -1);
	}

	int update() {
		return update(new Intent(app, UpdaterService.class).setAction("dratelor.intent.action.UPDATE"));
	}

	Intent started(Class<?> service) {
		// Keeps the last matching start, or returns null if the service was never started.
		Intent found = null;
		for (Intent i : shadowOf(app).getAllStartedServices())
			if (i.getComponent().getClassName().equals(service.getName()))
				found = i;
		return found;
	}

	String log() {
		Cursor c = app.getContentResolver().query(LogContract.CONTENT_URI, null, null, null, null);
		StringBuilder b = new StringBuilder();
		// One line per log entry, in the cursor's order.
		while (c.moveToNext())
			b.append(c.getString(c.getColumnIndex(LogContract.TEXT))).append('\n');
		c.close();
		return b.toString();
	}

	@Test
	public void statusPageUpdateInstallsNewerDefinitions() throws Exception {
		serve(bytes(NEWER));
		Robolectric.buildService(MainService.class).create();
		StatusActivity a = Robolectric.buildActivity(StatusActivity.class).setup().get();
		((StatusFragment) a.getSupportFragmentManager().findFragmentByTag("root")).getListView().performItemClick(null, 3, 3);
		Intent i = started(UpdaterService.class);
		assertEquals("dratelor.intent.action.UPDATE", i.getAction());
		assertEquals(R.string.msg_update_successful, update(i));
		assertEquals("1.0.0.2", DefinitionStore.getInstance().getVersion(app));
		assertEquals("Test-Threat", SignatureDatabase.getInstance().lookup("0123456789abcdef0123456789abcdef"));
		assertEquals(app.getString(R.string.msg_update_successful), ShadowToast.getTextOfLatestToast().toString());
		assertEquals(0, new LastUpdateStatus(app).getStatus());
		// Matches the two signature lines in NEWER.
		assertEquals(2, app.getSharedPreferences("app_status", 0).getInt("signatureCountPref", 0));
		assertTrue(log().contains(app.getString(R.string.msg_update_successful)));
	}

	@Test
	public void serverFileWithInstalledMd5IsAlreadyCurrent() throws Exception {
		// The server offers the exact installed definitions, so their MD5 matches and the same
		// version counts as current.
		serve(DefinitionStore.getInstance().load(app));
		assertEquals(R.string.msg_update_already_ok, update());
		server.stop();
		// a server with nothing newer than the installed version
		serve(bytes("1.0.0.0\n"));
		assertEquals(R.string.msg_update_already_ok, update());
		assertFalse(new File(app.getFilesDir(), "definitions.txt").exists());
	}

	void failsWith(int message) {
		// The log is cleared first, so the message found must come from this update.
		ActivityLogWriter.clearLog(app);
		assertEquals(message, update());
		assertTrue(log().contains(app.getString(message)));
	}

	@Test
	public void badAnswerOrFileAndNetworkFailuresInstallNothing() throws Exception {
		VendorServer badChecksum = new VendorServer(0, bytes(NEWER), bytes(TIPS)) {
			@Override
			protected byte[] respond(String path, String query) {
				// Adding a leading 0 to the Checksum value changes it, so the answer no longer
				// verifies.
				return bytes(new String(super.respond(path, query), StandardCharsets.UTF_8).replace("Checksum=", "Checksum=0"));
			}
		};
		VendorServer badFile = new VendorServer(0, bytes(NEWER), bytes(TIPS)) {
			@Override
			protected byte[] respond(String path, String query) {
				// The answer stays intact, but the downloaded .txt holds only a version line,
				// which does not match the file the answer describes.
				return path.endsWith(".txt") ? bytes("1.0.0.2\n") : super.respond(path, query);
			}
		};
		Robolectric.buildService(MainService.class).create();
		for (VendorServer s : new VendorServer[] { badChecksum, badFile }) {
			serve(s);
			failsWith(R.string.msg_update_exception_bad_file);
			s.stop();
		}
		// the proxy's port is closed now: the query can't connect
		failsWith(R.string.msg_update_exception_occured);
		// With no active network, the network message is expected instead of a connection failure.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		failsWith(R.string.msg_update_exception_network);
		assertFalse(new File(app.getFilesDir(), "definitions.txt").exists());
		// After every failure, the installed version is still the default 1.0.0.1.
		assertEquals("1.0.0.1", DefinitionStore.getInstance().getVersion(app));
	}

	@Test
	public void homeScanUpdatesOldDefinitionsFirstThenScans() throws Exception {
		serve(bytes(NEWER));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Button scan = (Button) home.findViewById(R.id.scan);
		scan.performClick();
		// While updating, the scan button is disabled and the title reads as updating; no scan
		// starts until the update is done.
		assertFalse(scan.isEnabled());
		assertEquals(app.getString(R.string.simple_label_updating), ((TextView) home.findViewById(R.id.title)).getText().toString());
		assertNull(started(ScannerService.class));
		assertEquals(R.string.msg_update_successful, update(started(UpdaterService.class)));
		Intent i = started(ScannerService.class);
		// After a successful update, the scan starts with both the app and storage flags set.
		assertTrue(i.getBooleanExtra("scan_apps", false) && i.getBooleanExtra("scan_sd", false));
	}

	String tip() {
		// A fresh HomeActivity each time, so the tip is loaded again.
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) a.findViewById(R.id.quick_tip_text)).getText().toString();
	}

	@Test
	public void homeShowsAServerTipCachedForADay() throws Exception {
		List<String> served = Arrays.asList("Tip one http://t.example/1", "Tip two");
		serve(bytes(NEWER));
		// Either tip may be shown, so the text is only checked against both.
		assertTrue(served.contains(tip()));
		assertTrue(new File(app.getFilesDir(), "tips.xml").exists());
		assertTrue(app.getSharedPreferences("toolkit", 0).getLong("lastTipsDlPref", 0) > 0);
		server.stop();
		// Set to null so tearDown does not stop the server a second time; the next tip must come
		// from the cached tips.xml.
		server = null;
		assertTrue(served.contains(tip()));
	}
}
