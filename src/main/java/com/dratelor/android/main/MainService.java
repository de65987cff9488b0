/*
 * Runs the app's long-lived background service. Each start command builds init tasks and runs them
 * in order on one background thread, after which InitTaskWaiter checks their results and acts on
 * the toolkit login response. onCreate registers the package, scan and update receivers, the
 * provider monitor and a daily toolkit alarm, and onDestroy undoes each of these. The receivers
 * call back into updateNotification and startActivity on this service. The alarm re-enters
 * onStartCommand with the TOOLKIT action, which skips the signature reload and threat cleanup.
 */
package com.dratelor.android.main;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tipdisplay.login.LoginStatus;
import com.mirezo.android.logon.device.LogonManager;
import com.dratelor.android.R;
import com.dratelor.android.common.MainServiceBinder;
import com.dratelor.android.main.providers.ActivityLogWriter;
import com.dratelor.android.main.providers.ProtectionObserver;
import com.dratelor.android.main.providers.ProviderMonitor;
import com.dratelor.android.main.providers.ThreatEntry;
import com.dratelor.android.main.providers.ThreatProvider;
import com.dratelor.android.main.task.BundleTask;
import com.dratelor.android.main.task.SignatureCheckTask;
import com.dratelor.android.main.task.ToolkitTask;
import com.dratelor.android.ui.ToolkitMessageActivity;
import com.dratelor.android.ui.utils.NotificationHelper;
import com.dratelor.android.util.AppUtils;
import com.dratelor.android.util.ExternalStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainService extends Service implements OnSharedPreferenceChangeListener, ProtectionObserver {

	private static final String TAG = MainService.class.getSimpleName();

	private final MainServiceBinder binder = new MainServiceBinder(this);

	private ProviderMonitor providerMonitor;
	/**
	 * Built once in onCreate and passed to every scheduleAlarm call. Because the same
	 * PendingIntent is reused, a new setRepeating replaces the previous schedule instead of adding
	 * a second alarm.
	 */
	private PendingIntent toolkitIntent;

	/**
	 * Replaced with a fresh list by each submitTasks call. InitTaskWaiter copies this reference in
	 * its constructor, so the waiter must be built after the replacement.
	 */
	List futures = new ArrayList();

	ScanResultReceiver scanResultReceiver = new ScanResultReceiver(this);
	ScanStateReceiver scanStateReceiver = new ScanStateReceiver(this);
	private final UpdateStateReceiver updateStateReceiver = new UpdateStateReceiver(this);
	private final PackageAddedReceiver packageAddedReceiver = new PackageAddedReceiver(this);
	private final PackageRemovedReceiver packageRemovedReceiver = new PackageRemovedReceiver(this);

	/**
	 * Task order is the run order on the single-thread executor: signature reload (when present),
	 * then signature check, then the toolkit task.
	 */
	private Collection createTasks(final Context context, final Intent i, final Bundle b) {
		Collection tasks = new ArrayList();
		// The periodic TOOLKIT alarm skips stale-entry cleanup and the signature reload. Any other
		// action, including the MAIN action substituted for a null intent, does both.
		if (!"dratelor.intent.action.TOOLKIT".equals(i.getAction())) {
			removeMissingEntries();
			tasks.add(new SignatureUpdateTask(this, context, b));
		}
		tasks.add(new SignatureCheckTask(context, b));
		tasks.add(new ToolkitTask(context, b));
		return tasks;
	}

	// Drops stored threats whose app is no longer installed or whose file is gone
	private synchronized void removeMissingEntries() {
		// Package entries are checked against installed apps and file entries against the
		// filesystem; entries with any other scheme are kept.
		List entries = ThreatProvider.query(this, null, null);
		boolean sdCardReadable = ExternalStorage.isReadable();
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			ThreatEntry entry = (ThreatEntry) it.next();

			Uri u = entry.getUri();
			if (u.getScheme().equals("package")) {
				try {
					AppUtils.getSourceDir(this, u.getSchemeSpecificPart());
				} catch (NameNotFoundException e) {
					ThreatProvider.delete(this, entry.getUri());
				}
			} else if (u.getScheme().equals("file")) {
				// File entries are dropped only while external storage is readable, so an
				// unmounted card does not make every stored file look deleted.
				if (sdCardReadable && !new File(u.getPath()).exists()) {
					ThreatProvider.delete(this, entry.getUri());
				}
			}
		}
	}

	private void showMessage(final int id) {
		updateNotification(getText(id));
	}

	/**
	 * Always shows the message activity. The service is stopped only when exit is true.
	 */
	void showMessageAndStop(final int id, final boolean exit) {
		Context context = getApplicationContext();
		ToolkitMessageActivity.showMessage(context, context.getString(id), exit);
		if (exit) {
			stopSelf();
		}
	}

	private void scheduleAlarm(final PendingIntent i, final long delay) {
		AlarmManager a = (AlarmManager) getSystemService("alarm");
		// Type 1 is AlarmManager.RTC, wall-clock time that does not wake the device. The first
		// trigger comes one delay from now and then repeats every delay, e.g. 86400000 ms fires
		// once a day.
		a.setRepeating(1, System.currentTimeMillis() + delay, delay, i);
	}

	private void submitTasks(final Context context, final Intent intent, Collection tasks, final Bundle b) {
		futures = new ArrayList();
		// A single thread runs the tasks one after another in submission order. Submitting the
		// waiter last means it starts only after every task has finished.
		ExecutorService es = Executors.newSingleThreadExecutor();
		Runnable r = new InitTaskWaiter(this, context, b);
		Iterator it = tasks.iterator();
		while (it.hasNext()) {
			BundleTask task = (BundleTask) it.next();
			futures.add(es.submit(task));
		}
		es.submit(r);
		// shutdown still lets the queued tasks and the waiter run; it only refuses new work and
		// lets the thread end afterwards.
		es.shutdown();
	}

	void handleToolkitResponse(final Context context, final Bundle b) {
		// With no toolkit_response extra, the status counts as an unexpected failure and takes the
		// retry path below.
		LoginStatus status = LoginStatus.UnexpectedException;
		if (b.containsKey("toolkit_response")) {
			// The extra holds a LoginStatus ordinal. A value past the last constant throws
			// ArrayIndexOutOfBoundsException.
			status = LoginStatus.values()[b.getInt("toolkit_response")];
		}
		// A user id of -1 stops the service before the status, URL or message extras are looked
		// at.
		if (LogonManager.getUserId(context) == -1) {
			showMessageAndStop(R.string.msg_toolkit_not_inited, true);
		} else {
			switch (status) {
			case Success:
				scheduleAlarm(toolkitIntent, 86400000);
				Log.d(TAG, "toolkit logged in successfully");
				break;
			case NoInternetConnection:
			case UnexpectedException:
			case NotAuthenticated:
				// If a logon is already due, a failure stops the service instead of retrying, and
				// the URL and message extras are not shown.
				if (LogonManager.isLogonDue(context)) {
					showMessageAndStop(R.string.msg_toolkit_failed, true);
					return;
				}
				// Failures retry hourly (3600000 ms) rather than daily. A status matched by
				// neither case leaves the alarm from onCreate in place.
				scheduleAlarm(toolkitIntent, 3600000);
				Log.d(TAG, "toolkit not logged in");
				break;
			}
			if (b.containsKey("toolkit_msgsystem_url")) {
				String url = b.getString("toolkit_msgsystem_url");
				url = Uri.decode(url);
				ToolkitMessageActivity.showUrl(getApplicationContext(), url);
			}
			if (b.containsKey("toolkit_message")) {
				String msg = b.getString("toolkit_message");
				ToolkitMessageActivity.showMessage(getApplicationContext(), msg, false);
			}
		}
	}

	private synchronized void removeThreat(ThreatEntry entry) {
		if (entry != null) {
			Uri u = entry.getUri();
			boolean sdCardWritable = ExternalStorage.isWritable();
			// Package threats open the system uninstall screen. The entry itself is removed later
			// by PackageRemovedReceiver when the uninstall broadcast arrives.
			if (u.getScheme().equals("package")) {
				Intent i = new Intent("android.intent.action.DELETE", u);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else if ((u.getScheme().equals("file")) && (sdCardWritable) &&
					 (new File(u.getPath()).delete())) {
				// The entry and log line are written only when the scheme is file, storage is
				// writable and File.delete succeeded, in that order of checks.
				ThreatProvider.delete(this, entry.getUri());
				ActivityLogWriter.writeFormattedLog(this, R.string.log_scan_malware_removed_file, new Object[] {
						"filePath", u.getPath() });
			}
		}
	}

	void updateNotification(final CharSequence message) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// Nothing is posted unless the icon preference is on. With it off, a message only reaches
		// the user through other paths.
		if (p.getBoolean("showIconPref", false)) {
			Notification n = NotificationHelper.createStatusNotification(this, message);
			// A null message posts the notification once as built, then again under the same id
			// with its ticker text cleared.
			if (message == null) {
				startForeground(256, n);
				n.tickerText = null;
			}
			startForeground(256, n);
		}
	}

	private boolean isProInstalled(final Context context) {
		boolean result = true;
		try {
			// Side effect: finding the package also shows the message and stops the service, so
			// callers only need to return.
			AppUtils.getApplicationInfo2(context, "com.dratelor.pro.android");
			showMessageAndStop(R.string.msg_pro, true);
		} catch (NameNotFoundException e) {
			result = false;
		}
		return result;
	}

	@Override
	public void onProtectionChanged(final boolean isEnabled) {
		updateNotification(null);
	}

	public void removeThreatsById(final long[] ids) {
		for (long id : ids) {
			removeThreat(ThreatProvider.findById(this, id));
		}
	}

	@Override
	public IBinder onBind(final Intent i) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// false keeps values the user already set and only fills in missing defaults.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		p.registerOnSharedPreferenceChangeListener(this);

		// The added-package receiver starts registered unless monitoring is turned off. The
		// removed-package receiver is always needed to clean up entries.
		if (p.getBoolean("monitorEnabledPref", true)) {
			packageAddedReceiver.register(this);
		}
		packageRemovedReceiver.register(this);
		scanResultReceiver.register(this);
		scanStateReceiver.register(this);
		updateStateReceiver.register(this);

		providerMonitor = new ProviderMonitor(this);
		providerMonitor.register(this);

		Intent i = new Intent(getApplicationContext(), MainService.class);
		i.setAction("dratelor.intent.action.TOOLKIT");
		// 134217728 is PendingIntent.FLAG_UPDATE_CURRENT, so an existing matching PendingIntent
		// keeps its identity and gets the new extras.
		toolkitIntent = PendingIntent.getService(getApplicationContext(), 0, i, 134217728);
		scheduleAlarm(toolkitIntent, 86400000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		packageAddedReceiver.unregister(this);
		packageRemovedReceiver.unregister(this);
		scanResultReceiver.unregister(this);
		scanStateReceiver.unregister(this);
		updateStateReceiver.unregister(this);

		providerMonitor.unregister(this);

		AlarmManager a = (AlarmManager) getSystemService("alarm");
		a.cancel(toolkitIntent);
		stopForeground(true);
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences p, final String key) {
		if (key.equals("showIconPref")) {
			// Turning the icon off drops foreground state and removes the notification; turning it
			// on reposts it.
			if (!p.getBoolean("showIconPref", false))
				stopForeground(true);
			else {
				showMessage(R.string.msg_notification_protecting);
			}
		}
		if (key.equals("monitorEnabledPref")) {
			// Here a missing value counts as false, while onCreate treats a missing value as true.
			// Register and unregister are idempotent, so repeated changes are harmless.
			if (p.getBoolean("monitorEnabledPref", false))
				packageAddedReceiver.register(this);
			else
				packageAddedReceiver.unregister(this);
		}
	}

	@Override
	public int onStartCommand(Intent intent, final int flags, final int start) {
		showMessage(R.string.msg_notification_protecting);
		if (isProInstalled(this)) {
			// 2 is START_NOT_STICKY, so the stopped service is not restarted by the system.
			return 2;
		}

		// A null intent arrives when the system restarts a sticky service. Treating it as MAIN
		// runs the full init chain.
		if (intent == null) {
			intent = new Intent("dratelor.intent.action.MAIN");
		}
		Bundle b = intent.getExtras();
		// An empty bundle lets the tasks and handleToolkitResponse read extras without null
		// checks.
		if (b == null) {
			b = new Bundle();
		}
		Collection tasks = createTasks(getApplicationContext(), intent, b);
		submitTasks(getApplicationContext(), intent, tasks, b);
		// 1 is START_STICKY, so the service is restarted after being killed, arriving here again
		// with a null intent.
		return 1;
	}

}
