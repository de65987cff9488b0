package com.dratelor.android.main;

import android.content.Context;
import android.os.Bundle;

import com.dratelor.android.R;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

class InitTaskWaiter implements Runnable {
	final MainService service;
	final Context context;
	final Bundle bundle;
	// this start's tasks: a later start gets a list of its own
	final List futures;

	InitTaskWaiter(MainService service, final Context context, final Bundle bundle) {
		this.service = service;
		this.context = context;
		this.bundle = bundle;	
		this.futures = service.futures;
	}

	@Override
	public void run() {
		Iterator it = futures.iterator();
		while (it.hasNext()) {
			Future f = (Future) it.next();
			try {
				if ((Boolean) f.get()) {
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed or unsuccessful init task stops the service
			service.showMessageAndStop(R.string.msg_init_failed, true);
			return;
		}
		service.handleToolkitResponse(context, bundle);
	}
}
