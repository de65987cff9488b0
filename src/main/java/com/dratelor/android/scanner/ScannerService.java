package com.dratelor.android.scanner;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;

import com.dratelor.android.common.BackgroundService;
import com.dratelor.android.scanner.engine.db.SignatureDatabase;
import com.dratelor.android.util.AppUtils;
import com.dratelor.android.util.ExternalStorage;
import com.dratelor.android.util.Formatters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Scans apps (their APK files) and the files of the external storage against SignatureDatabase,
 * or, for the MONITOR action, one package. Each item's MD5 is looked up; a deep scan also looks up
 * each entry of the items that are zip archives. Sends SCAN_RESULT per item, SCAN_PROGRESS per
 * item of a full scan and SCAN_STATE_CHANGED when a full scan starts, finishes or is cancelled.
 * They go out under PERMISSION, a signature permission: the app's receivers take them only from
 * its holders, so no other app reads or fakes them.
 */
public class ScannerService extends BackgroundService {
	public static final String PERMISSION = "com.dratelor.android.permission.SCAN";

	/**
	 * The state last sent, for the pages that show the scan when they resume.
	 */
	private static volatile ScannerState lastState = new ScannerState();

	/**
	 * The running full scan's state, changed by the worker thread alone.
	 */
	private ScannerState state;

	public ScannerService() {
		super("ScannerService");
	}

	public static ScannerState getState() {
		return lastState;
	}

	@Override
	public void onHandleIntent(Intent intent) {
		boolean deep = intent.getBooleanExtra("scan_deep", false);
		if ("dratelor.intent.action.MONITOR".equals(intent.getAction())) {
			scanPackage(intent.getParcelableExtra("uri"), deep, intent.getBooleanExtra("notification", false));
		} else {
			scanAll(intent.getBooleanExtra("scan_apps", false), intent.getBooleanExtra("scan_sd", false),
					intent.getBooleanExtra("scan_system_apps", false), deep);
		}
	}

	/**
	 * Scans the item of a package (or file) uri. An item that is gone, can't be read or has
	 * another scheme has nothing to scan and sends no result.
	 */
	private void scanPackage(Uri uri, boolean deep, boolean notification) {
		try {
			sendResult(uri, scanFile(new File(Formatters.getPathFromUri(this, uri)), deep), notification);
		} catch (NameNotFoundException | UnsupportedOperationException | IOException | InterruptedException e) {
		}
	}

	private void scanAll(boolean scanApps, boolean scanSd, boolean scanSystemApps, boolean deep) {
		state = new ScannerState();
		state.status = ScannerStatus.RUNNING;
		state.startTime = System.currentTimeMillis();
		sendState("dratelor.intent.action.SCAN_STATE_CHANGED");

		try {
			// The start tasks load the signatures; a scan started before them loads them itself.
			if (SignatureDatabase.getInstance().getSignatureCount() == 0) {
				SignatureDatabase.getInstance().load(this);
			}

			List apps = new ArrayList();
			if (scanApps) {
				apps = scanSystemApps ? AppUtils.getInstalledApps(this) : AppUtils.getFilteredApps(this);
			}
			List<File> files = new ArrayList<File>();
			if (scanSd && ExternalStorage.isReadable()) {
				listFiles(Environment.getExternalStorageDirectory(), files);
			}
			state.max = apps.size() + files.size();

			for (Object o : apps) {
				ApplicationInfo app = (ApplicationInfo) o;
				if (scanItem(Uri.parse("package:" + app.packageName), new File(app.sourceDir),
						AppUtils.getAppLabel(this, app), deep)) {
					state.appsCount++;
				}
			}
			for (File file : files) {
				if (scanItem(Uri.fromFile(file), file, file.getName(), deep)) {
					state.filesCount++;
				}
			}
			state.status = ScannerStatus.FINISHED;
		} catch (InterruptedException e) {
			state.status = ScannerStatus.CANCELLED;
		}
		sendState("dratelor.intent.action.SCAN_STATE_CHANGED");
	}

	/**
	 * Scans one item of a full scan and sends its result. Returns false when it can't be read.
	 */
	private boolean scanItem(Uri uri, File file, String name, boolean deep) throws InterruptedException {
		checkCancelledAndPaused();
		state.currentItem = name;
		sendState("dratelor.intent.action.SCAN_PROGRESS");

		boolean scanned;
		try {
			sendResult(uri, scanFile(file, deep), false);
			scanned = true;
		} catch (IOException e) {
			scanned = false;
		}
		state.progress++;
		return scanned;
	}

	/**
	 * Returns the threat the file (or, deep, one of its zip entries) matches, or null.
	 */
	private String scanFile(File file, boolean deep) throws IOException, InterruptedException {
		String threat;
		InputStream in = new FileInputStream(file);
		try {
			threat = SignatureDatabase.getInstance().lookup(md5Hex(in));
		} finally {
			in.close();
		}
		if (threat == null && deep) {
			threat = scanArchive(file);
		}
		return threat;
	}

	/**
	 * Looks up each entry of a zip archive (an APK is one). A file that is no archive holds none.
	 */
	private String scanArchive(File file) throws IOException, InterruptedException {
		ZipFile zip;
		try {
			zip = new ZipFile(file);
		} catch (ZipException e) {
			return null;
		}
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				checkCancelledAndPaused();
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					InputStream in = zip.getInputStream(entry);
					try {
						String threat = SignatureDatabase.getInstance().lookup(md5Hex(in));
						if (threat != null) {
							return threat;
						}
					} finally {
						in.close();
					}
				}
			}
			return null;
		} finally {
			zip.close();
		}
	}

	private static String md5Hex(InputStream in) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) != -1) {
			md.update(buffer, 0, length);
		}
		return Formatters.toHex(md.digest());
	}

	private static void listFiles(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					listFiles(child, files);
				} else if (child.isFile()) {
					files.add(child);
				}
			}
		}
	}

	private void sendResult(Uri uri, String threat, boolean notification) {
		Intent intent = new Intent("dratelor.intent.action.SCAN_RESULT");
		intent.putExtra("code", (threat == null ? ScanResultCode.CLEAN : ScanResultCode.INFECTED).ordinal());
		intent.putExtra("uri", uri);
		intent.putExtra("threat", threat);
		intent.putExtra("notification", notification);
		sendBroadcast(intent, PERMISSION);
	}

	/**
	 * Sends a copy of the state, so what a receiver reads does not change as the scan goes on.
	 */
	private void sendState(String action) {
		ScannerState sent = new ScannerState(state);
		Intent intent = new Intent(action);
		intent.putExtra("state", sent);
		sendBroadcast(intent, PERMISSION);
		lastState = sent;
	}
}
