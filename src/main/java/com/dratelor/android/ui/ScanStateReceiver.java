/*
 * Receives scanner state-change and progress broadcasts for a scanner fragment. register and
 * unregister must be called as a pair with the same context. Each broadcast is acted on only while
 * the fragment reports scanning as available. A FINISHED state opens the found-malware page with a
 * "show" flag, and any other state is passed to the fragment as an intermediate update.
 */
package com.dratelor.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dratelor.android.scanner.ScannerService;
import com.dratelor.android.scanner.ScannerState;
import com.dratelor.android.scanner.ScannerStatus;
import com.dratelor.android.ui.utils.NavigationUtils;

class ScanStateReceiver extends BroadcastReceiver
{
	//--------------------------------------
	//	fields
	//--------------------------------------
	final ScannerBaseFragment fragment;
	
	//--------------------------------------
	//	ctor
	//--------------------------------------
	ScanStateReceiver(ScannerBaseFragment fragment)
	{
		this.fragment = fragment;
	}
	
	//--------------------------------------
	//	registration
	//--------------------------------------
	public void register(Context context)
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("dratelor.intent.action.SCAN_STATE_CHANGED");
		filter.addAction("dratelor.intent.action.SCAN_PROGRESS");
		
		// Only broadcasters holding ScannerService.PERMISSION reach this receiver; the null
		// handler makes onReceive run on the main thread.
		context.registerReceiver(this, filter, ScannerService.PERMISSION, null);
	}
	
	public void unregister(Context context)
	{
		// Context.unregisterReceiver throws IllegalArgumentException if this receiver is not
		// registered with that context.
		context.unregisterReceiver(this);
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Broadcasts arriving while the fragment reports scanning unavailable are dropped without
		// any update.
		if (fragment.isScanAvailable())
		{
			ScannerState state = intent.getParcelableExtra("state");
			
			if  (state.getStatus() == ScannerStatus.FINISHED) // final result - show it immediately
			{
				Bundle bundle = new Bundle();
				// Passed as the arguments of the new FoundMalwareFragment, with "show" set to
				// true.
				bundle.putBoolean("show", true);
				
				NavigationUtils.navigate(context,
										 new Intent(context, FoundMalwareActivity.class),
										 fragment.getFragmentManager(),
										 new FoundMalwareFragment(),
										 bundle,
										 true,
										 true);
			}
			else // update the intermediate state
				fragment.updateState(state, false);	
		}
	}
}
