/*
 * Returns 4 when ThreatProvider reports one or more threats and 0 otherwise. StatusChecker ranks 4
 * as the most severe code. There is no description; getDescription returns null.
 */
package com.dratelor.android.status.checks;

import android.content.Context;

import com.dratelor.android.common.StatusProvider;
import com.dratelor.android.main.providers.ThreatProvider;

public final class ThreatCountStatus implements StatusProvider {
	private final Context context;
	
	public ThreatCountStatus(Context context) {
		this.context = context;
	}
	
	@Override
	public int getStatus() {
		return (ThreatProvider.getThreatCount(context) > 0) ? 4 : 0;
	}

	@Override
	public String getDescription() {
		return null;
	}
}
