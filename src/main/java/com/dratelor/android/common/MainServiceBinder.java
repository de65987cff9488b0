package com.dratelor.android.common;

import android.app.Service;
import android.os.Binder;

/**
 * Hands the bound service back to a client in the same process.
 */
public class MainServiceBinder extends Binder {
	private final Service service;
	
	public MainServiceBinder(Service service) {
		this.service = service;
	}
	
	public Service getService() {
		return service;
	}
}
