/*
 * Runs each posted intent on the worker looper of a BackgroundService. It holds the shared wake
 * lock and marks the service busy and unpaused. It then runs onHandleIntent, clears busy, calls
 * stopSelf with the message's start id and releases the lock.
 */
package com.dratelor.android.common;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler {
	final BackgroundService service;
	
	public ServiceHandler(BackgroundService service, Looper looper) {
		super(looper);
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg) {
		BackgroundService.acquireWakeLock(service.getApplicationContext()).acquire();
		
		service.busy = true;
		service.paused = false;
		service.onHandleIntent((Intent)msg.obj);		
		service.busy = false;		
				
		service.stopSelf(msg.arg1);
		
		BackgroundService.acquireWakeLock(service.getApplicationContext()).release();
	}
}
