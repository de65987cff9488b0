package com.dratelor.android.updater;

/**
 * One file of a QueryUpdate answer: its path under the answer's base URL, name, MD5 (hex), size in
 * bytes and flags.
 */
public final class UpdateFile {
	private final String path;
	private final String name;
	private final String md5;
	private final long size;
	private final boolean mandatory;
	private final boolean active;

	UpdateFile(String path, String name, String md5, long size, boolean mandatory, boolean active) {
		this.path = path;
		this.name = name;
		this.md5 = md5;
		this.size = size;
		this.mandatory = mandatory;
		this.active = active;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public String getMd5() {
		return md5;
	}

	public long getSize() {
		return size;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isActive() {
		return active;
	}
}
