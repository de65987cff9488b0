/*
 * Receives ProviderMonitor's change reports, on the main thread, with a flag.
 */
package com.dratelor.android.main.providers;

public interface ProtectionObserver {
	void onProtectionChanged(boolean isEnabled);
}
