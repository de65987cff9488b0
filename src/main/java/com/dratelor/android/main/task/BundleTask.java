package com.dratelor.android.main.task;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * An init task of MainService: it reads and fills the start bundle, and its result (a Boolean)
 * tells InitTaskWaiter whether the service may go on.
 */
public abstract class BundleTask implements Callable {
	protected final Context context;
	protected final Bundle bundle;

	protected BundleTask(final Context context, final Bundle bundle) {
		this.context = context;
		this.bundle = bundle;
	}
}
