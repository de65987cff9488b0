package com.dratelor.android.scanner;

/**
 * The result of one scanned item. Its ordinal travels in the SCAN_RESULT extra "code".
 */
public enum ScanResultCode {
	CLEAN,
	INFECTED
}
