/*
 * Init task that reloads the signature database and stores its signature count in the app_status
 * preferences for display.
 */
package com.dratelor.android.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dratelor.android.main.task.BundleTask;
import com.dratelor.android.scanner.engine.db.SignatureDatabase;

class SignatureUpdateTask extends BundleTask {
	final MainService service;

	SignatureUpdateTask(MainService service, final Context context, final Bundle bundle) {
		super(context, bundle);
		this.service = service;
	}

	public Boolean updateSignatures() {
		SignatureDatabase.getInstance().load(context);
		SharedPreferences p = context.getSharedPreferences("app_status", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putInt("signatureCountPref", SignatureDatabase.getInstance().getSignatureCount());
		e.commit();
		// Always returns true, so InitTaskWaiter stops the service only if load or the preference
		// write throws.
		return true;
	}

	@Override
	public Object call() {
		return updateSignatures();
	}
}
