/*
 * Records signature-update outcomes broadcast by the updater. A finished update stores its date
 * and the current signature count in app_status and logs the sender's description. An exception
 * logs a description with a failure default, and other statuses are ignored.
 */
package com.dratelor.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.dratelor.android.R;
import com.dratelor.android.main.providers.ActivityLogWriter;
import com.dratelor.android.scanner.engine.db.SignatureDatabase;
import com.dratelor.android.updater.UpdaterState;

class UpdateStateReceiver extends BroadcastReceiver
{
  final MainService service;
  private volatile boolean registered = false;

  UpdateStateReceiver(MainService service) {
    this.service = service;
  }

  public void register(Context c) {
    if (!this.registered) {
      IntentFilter f = new IntentFilter();
      f.addAction("dratelor.intent.action.UPDATE_STATE_CHANGED");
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
    UpdaterState state = intent.getParcelableExtra("state");
    long currentTime;
    SharedPreferences.Editor e;
    switch (state.getStatus()) {
    case FINISHED:
		currentTime = System.currentTimeMillis();
		SharedPreferences p = context.getSharedPreferences("app_status", Context.MODE_PRIVATE);
		e = p.edit();
		e.putLong("lastUpdateDatePref", currentTime);
		e.commit();
		int defaultMsg = R.string.msg_update_successful;
		// A description extra from the sender overrides the default success text; it must be a
		// string resource id, since it is logged as a resource.
		ActivityLogWriter.writeResourceLog(context, intent.getIntExtra("description", defaultMsg));
		// Reuses the already committed editor, so this second commit writes only the signature
		// count read after the update.
		e.putInt("signatureCountPref", SignatureDatabase.getInstance().getSignatureCount());
		e.commit();
		break;
	case EXCEPTION:
		// The same description extra overrides the failure default here. Nothing is stored, so the
		// last update date keeps its previous value.
		defaultMsg = R.string.msg_update_exception_occured;
		ActivityLogWriter.writeResourceLog(context, intent.getIntExtra("description", defaultMsg));
    }
  }
}
