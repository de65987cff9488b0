/*
 * Records scan completion and cancellation from ScannerService broadcasts. A finished scan stores
 * its date, duration and counts in the app_status preferences and logs a summary; a cancelled scan
 * only logs. Other statuses are ignored, and only senders holding ScannerService.PERMISSION are
 * accepted.
 */
package com.dratelor.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.dratelor.android.R;
import com.dratelor.android.main.providers.ActivityLogWriter;
import com.dratelor.android.scanner.ScannerService;
import com.dratelor.android.scanner.ScannerState;

class ScanStateReceiver extends BroadcastReceiver
{
  final MainService service;
  private volatile boolean registered = false;

  ScanStateReceiver(MainService service) {
    this.service = service;
  }

  public void register(Context c) {
    if (!this.registered) {
      IntentFilter f = new IntentFilter();
      f.addAction("dratelor.intent.action.SCAN_STATE_CHANGED");
      c.registerReceiver(this, f, ScannerService.PERMISSION, null);
      this.registered = true;
    }
  }

  public void unregister(Context c) {
    if (this.registered) {
      c.unregisterReceiver(this);
      this.registered = false;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    ScannerState state = intent.getParcelableExtra("state");
    long currentTime;
    long totalCount;
    long appsCount;
    long filesCount;
    SharedPreferences.Editor e;
    switch (state.getStatus()) {
    	case FINISHED:
		      currentTime = System.currentTimeMillis();
		      // Duration in milliseconds from the scanner's start time to now. For example, a
		      // start 95400 ms ago gives 95400 stored, and 95 seconds logged after the integer
		      // division below.
		      long time = currentTime - state.getStartTime();
		      totalCount = state.getTotalCount();
		      appsCount = state.getAppsCount();
		      filesCount = state.getFilesCount();
		      // app_status is the same private file used by the update receiver and the signature
		      // task for their status values.
		      SharedPreferences p = context.getSharedPreferences("app_status", Context.MODE_PRIVATE);
		      e = p.edit();
		      e.putLong("lastScanDatePref", currentTime);
		      e.putLong("lastScanTimePref", time);
		      e.putLong("lastScanCountPref", totalCount);
		      e.putLong("lastScanAppsCountPref", appsCount);
		      e.putLong("lastScanSDCountPref", filesCount);
		      e.commit();
		      // Dividing by 1000L truncates to whole seconds, so a scan shorter than one second is
		      // logged as 0.
		      ActivityLogWriter.writeFormattedLog(context, R.string.log_scan_success, new Object[] { "totalCount", totalCount, "appsCount", appsCount, "filesCount", filesCount, "time", time / 1000L });
		      break;
    	case CANCELLED:
    		// The last case, so no break is needed.
    		ActivityLogWriter.writeResourceLog(context, R.string.log_scan_cancelled);
    }
  }
}
