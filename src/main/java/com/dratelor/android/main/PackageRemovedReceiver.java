/*
 * When an app is uninstalled, removes its stored threat entry, if there is one, and writes an
 * activity-log line naming the app. This completes the package branch of MainService.removeThreat,
 * which only opens the uninstall screen.
 */
package com.dratelor.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.dratelor.android.R;
import com.dratelor.android.main.providers.ActivityLogWriter;
import com.dratelor.android.main.providers.ThreatEntry;
import com.dratelor.android.main.providers.ThreatProvider;
import com.dratelor.android.util.AppUtils;

class PackageRemovedReceiver extends BroadcastReceiver
{
  final MainService service;
  private volatile boolean registered = false;

  PackageRemovedReceiver(MainService service)
  {
    this.service = service;
  }

  public void register(Context c) {
    if (!this.registered) {
      IntentFilter f = new IntentFilter();
      // Package broadcasts carry a package: data URI, so without this scheme the filter would
      // match no intent.
      f.addDataScheme("package");
      f.addAction("android.intent.action.PACKAGE_REMOVED");
      c.registerReceiver(this, f);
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
  public void onReceive(Context context, Intent intent)
  {
    Uri u = intent.getData();
    ThreatEntry entry = ThreatProvider.findByUri(context, u);
    // Uninstalls of apps that were never flagged find no entry and produce no log line.
    if (entry != null) {
      ThreatProvider.delete(context, u);
      try {
        // The label lookup can fail with NameNotFoundException once the app is gone; the catch
        // logs the raw package URI instead.
        ActivityLogWriter.writeFormattedLog(context, R.string.log_scan_malware_removed_app, new Object[] { "appName", AppUtils.getAppLabelFromUri(context, u) });
      } catch (NameNotFoundException e) {
        ActivityLogWriter.writeFormattedLog(context, R.string.log_scan_malware_removed_app, new Object[] { "appName", u });
      }
    }
  }
}
