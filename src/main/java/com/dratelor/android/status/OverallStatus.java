/*
 * Reports an overall status by OR-ing a StatusChecker's code into zero, which returns that code
 * unchanged. There is no description; getDescription returns null.
 */
package com.dratelor.android.status;

import android.content.Context;

import com.dratelor.android.common.StatusProvider;

public final class OverallStatus implements StatusProvider {	
	private final Context context;
	
	public OverallStatus(Context context) {
		this.context = context;
	}
	
	@Override
	public int getStatus() {
		int code = 0;
		
		code |= new StatusChecker(context).getStatus();
		
		return code;
	}
	
	@Override
	public String getDescription() {
		return null;
	}	
}
