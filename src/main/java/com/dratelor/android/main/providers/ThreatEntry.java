/*
 * Row of the threats table as ThreatProvider.query builds it: row id, the item's uri parsed back
 * from text, and threat name.
 */
package com.dratelor.android.main.providers;

import android.net.Uri;

/**
 * One row of the threats table.
 */
public class ThreatEntry {
	private final long id;
	private final Uri uri;
	private final String threat;

	public ThreatEntry(long id, Uri uri, String threat) {
		this.id = id;
		this.uri = uri;
		this.threat = threat;
	}

	public long getId() {
		return id;
	}

	public Uri getUri() {
		return uri;
	}

	public String getThreat() {
		return threat;
	}
}
