/*
 * Forwards each newly installed package to ScannerService as a MONITOR scan. The scan is flagged
 * to show a notification and carries the deep-scan preference read at the time of the broadcast.
 */
package com.dratelor.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dratelor.android.scanner.ScannerService;

class PackageAddedReceiver extends BroadcastReceiver {
	final MainService service;
	private volatile boolean registered = false;

	PackageAddedReceiver(MainService service) {
		this.service = service;
	}

	public void register(final Context context) {
		// The flag makes register and unregister idempotent. MainService calls them from onCreate,
		// onDestroy and preference changes, and the platform throws IllegalArgumentException when
		// an unregistered receiver is unregistered.
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addDataScheme("package");
			filter.addAction("android.intent.action.PACKAGE_ADDED");
			context.registerReceiver(this, filter);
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
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Read on each broadcast, so changing the preference affects the next install without
		// re-registering.
		boolean scanDeep = p.getBoolean("scanDeepPref", false);
		Uri u = intent.getData();
		Intent i = new Intent(context.getApplicationContext(),
				ScannerService.class);
		i.setAction("dratelor.intent.action.MONITOR");
		i.putExtra("uri", u);
		i.putExtra("notification", true);
		i.putExtra("scan_deep", scanDeep);
		service.startService(i);
	}
}
