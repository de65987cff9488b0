package com.dratelor.android.updater;

/**
 * The stages of an update, carried in UpdaterState.
 */
public enum UpdateStatus {
	UPDATING,
	FINISHING,
	FINISHED,
	EXCEPTION
}
