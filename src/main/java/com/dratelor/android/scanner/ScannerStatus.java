package com.dratelor.android.scanner;

/**
 * The stages of a full scan, carried in ScannerState.
 */
public enum ScannerStatus {
	IDLE,
	RUNNING,
	FINISHED,
	CANCELLED
}
