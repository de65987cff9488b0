package com.dratelor.android.main.task;

import android.content.Context;
import android.os.Bundle;

import com.dratelor.android.scanner.engine.db.SignatureDatabase;

/**
 * True when the signature database holds signatures. A start by the toolkit alarm runs no
 * SignatureUpdateTask, so a database not yet loaded in this process is loaded first.
 */
public class SignatureCheckTask extends BundleTask {

	public SignatureCheckTask(final Context context, final Bundle bundle) {
		super(context, bundle);
	}

	@Override
	public Boolean call() {
		SignatureDatabase db = SignatureDatabase.getInstance();
		if (db.getSignatureCount() == 0) {
			db.load(context);
		}
		return db.getSignatureCount() > 0;
	}
}
