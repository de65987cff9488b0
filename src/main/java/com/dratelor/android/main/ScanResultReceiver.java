/*
 * Turns scan results broadcast by ScannerService into threat-store updates, activity-log lines and
 * notification text. Clean results produce output only when the scan asked for a notification.
 * Infected results are always stored and logged. When a notification was requested, infected
 * results also update the ongoing notification and open FoundMalwareActivity.
 */
package com.dratelor.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.dratelor.android.R;
import com.dratelor.android.common.ResourceFormatter;
import com.dratelor.android.main.providers.ActivityLogWriter;
import com.dratelor.android.main.providers.ThreatProvider;
import com.dratelor.android.scanner.ScanResultCode;
import com.dratelor.android.scanner.ScannerService;
import com.dratelor.android.ui.FoundMalwareActivity;
import com.dratelor.android.util.AppUtils;

class ScanResultReceiver extends BroadcastReceiver {
	final MainService service;
	private volatile boolean registered = false;

	ScanResultReceiver(MainService service) {
		this.service = service;
	}

	/**
	 * Package URIs give the app label and throw NameNotFoundException if the app is not installed.
	 * File URIs give the last segment when shortName is set (/sdcard/a/b.apk gives b.apk) or else
	 * the full path. Any other scheme gives null.
	 */
	public String getThreatName(Context context, Uri uri, boolean shortName) throws NameNotFoundException {
		if (uri.getScheme().equals("package")) {
			return AppUtils.getAppLabelFromUri(context, uri);
		} else if (uri.getScheme().equals("file")) {
			if (shortName) {
				return uri.getLastPathSegment();
			}

			return uri.getPath();
		}

		return null;
	}

	public void register(final Context context) {
		if (!registered) {
			IntentFilter f = new IntentFilter();
			f.addAction("dratelor.intent.action.SCAN_RESULT");
			// Only senders holding ScannerService.PERMISSION can deliver to this receiver.
			context.registerReceiver(this, f, ScannerService.PERMISSION, null);
			registered = true;
		}
	}

	public void unregister(final Context context) {
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// code is a ScanResultCode ordinal. A missing extra defaults to 0, the first constant, and
		// codes other than CLEAN and INFECTED fall through the switch with no effect.
		ScanResultCode code = ScanResultCode.values()[intent.getIntExtra("code", 0)];
		Uri u = intent.getParcelableExtra("uri");
		String threat = intent.getStringExtra("threat");
		boolean pushNotification = intent.getBooleanExtra("notification", false);
		switch (code) {
		case CLEAN:
			// Clean results from scans without the notification flag are neither logged nor shown.
			if (!pushNotification) {
				break;
			}
			try {
				String appName = getThreatName(context, u, true);
				String message;
				if (u.getScheme().equals("package")) {
					message = ResourceFormatter
							.getFormattedString(context,
										R.string.msg_ticker_app_clean,
										new Object[] { "appName", appName });
					ActivityLogWriter.writeFormattedLog(context,
							R.string.log_scan_app_safe,
							new Object[] { "appName", appName });
				} else {
					message = ResourceFormatter
							.getFormattedString(context,
										R.string.msg_ticker_file_clean,
										new Object[] { "fileName", appName });
					ActivityLogWriter.writeFormattedLog(context,
							R.string.log_scan_file_safe, new Object[] {
									"fileName", appName });
				}
				service.updateNotification(message);
			} catch (NameNotFoundException e) {
				// Reached only for package URIs, since only the label lookup throws. The raw URI
				// stands in for the name and the notification is left unchanged.
				ActivityLogWriter.writeFormattedLog(context,
						R.string.log_scan_app_safe,
						new Object[] { "appName", u });
			}
			break;
		case INFECTED:
			// The existence check keeps repeated scans of the same item from adding duplicate
			// entries.
			if (ThreatProvider.findByUri(service, u) == null) {
				ThreatProvider.insert(service, u, threat);
			}
			try {
				if (u.getScheme().equals("package")) {
					ActivityLogWriter
							.writeFormattedLog(
									context,
									R.string.log_scan_malware_found_app,
									new Object[] {
											"appName",
											getThreatName(context, u, false),
											"malwareName", threat });
				} else {
					ActivityLogWriter
							.writeFormattedLog(
									context,
									R.string.log_scan_malware_found_file,
									new Object[] {
											"filePath",
											getThreatName(context, u, false),
											"malwareName", threat });
				}
			} catch (NameNotFoundException e) {
				// The app was removed between the scan and this broadcast, so the URI is logged in
				// place of its label.
				ActivityLogWriter.writeFormattedLog(context,
						R.string.log_scan_malware_found_app, new Object[] {
								"appName", u, "malwareName", threat });
			}
			if (pushNotification) {
				try {
					String appName = getThreatName(context, u, true);
					String message = ResourceFormatter
							.getFormattedString(context,
										R.string.msg_ticker_app_infected,
										new Object[] { "appName", appName });
					// On NameNotFoundException the notification text is left as it was, but the
					// activity below is still opened.
					service.updateNotification(message);
				} catch (NameNotFoundException e) {
				}
				Intent i = new Intent(service, FoundMalwareActivity.class);
				// The receiver context has no activity task, so NEW_TASK is required. SINGLE_TOP
				// reuses an instance already on top instead of stacking a new one.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("show", true);
				i.putExtra("recommendations", true);
				service.startActivity(i);
			}
			break;
		}
	}
}
