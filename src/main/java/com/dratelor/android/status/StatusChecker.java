/*
 * Combines four checks by OR-ing their codes: threats, the monitorEnabledPref setting, the age of
 * the last scan and the age of the last update. It then keeps only the highest set bit among 4, 2
 * and 1.
 */
package com.dratelor.android.status;

import android.content.Context;

import com.dratelor.android.common.StatusProvider;
import com.dratelor.android.status.checks.LastScanStatus;
import com.dratelor.android.status.checks.LastUpdateStatus;
import com.dratelor.android.status.checks.PreferenceStatus;
import com.dratelor.android.status.checks.ThreatCountStatus;

public class StatusChecker implements StatusProvider {
	private final Context context;
	
	public StatusChecker(Context context) {
		this.context = context;
	}
	
	@Override
	public int getStatus() {
		int code = 0;
		
		code |= new ThreatCountStatus(context).getStatus();
		code |= new PreferenceStatus(context, "monitorEnabledPref", 0, 0).getStatus();
		code |= new LastScanStatus(context).getStatus();
		code |= new LastUpdateStatus(context).getStatus();
		
		// The most severe flag wins.
		if ((code & 0x04) == 0x04) {
			code = 0x04;
		} else if ((code & 0x02) == 0x02) {
			code = 0x02;
		} else if ((code & 0x01) == 0x01) {
			code = 0x01;
		}
		
		return code;
	}

	@Override
	public String getDescription() {
		return null;
	}
}
