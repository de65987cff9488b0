/*
 * Watches the threat uri and its descendants and forwards each change to a ProtectionObserver;
 * register starts the callbacks and unregister stops them.
 */
package com.dratelor.android.main.providers;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells its observer whenever the stored threats change.
 */
public class ProviderMonitor extends ContentObserver {
	private final ProtectionObserver observer;

	public ProviderMonitor(ProtectionObserver observer) {
		// A main-looper handler makes onChange, and so the observer, run on the main thread.
		super(new Handler(Looper.getMainLooper()));
		this.observer = observer;
	}

	public void register(Context context) {
		context.getContentResolver().registerContentObserver(MalwareContract.CONTENT_URI, true, this);
	}

	public void unregister(Context context) {
		context.getContentResolver().unregisterContentObserver(this);
	}

	@Override
	public void onChange(boolean selfChange) {
		observer.onProtectionChanged(true);
	}
}
