package com.dratelor.android.updater;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * The update server's answer to QueryUpdate: plain text, one "key=value" a line:
 *
 * <pre>
 * Result=0
 * Version=1.0.0.2
 * BaseUrl=https://download.vendor.example/
 * File=VFAND/Definitions/definitions.txt|definitions.txt|&lt;md5 hex&gt;|&lt;size&gt;|1|1
 * Checksum=&lt;hex, as UpdateChecksum.verifyResponse makes it&gt;
 * </pre>
 *
 * One File line a file: path (under BaseUrl), name, MD5, size in bytes, mandatory and active (1 or
 * 0). BaseUrl and the File lines may be left out; other lines are skipped.
 */
public final class UpdateInfo {
	static final String DEFINITIONS_NAME = "definitions.txt";

	private int result;
	private String version;
	private String baseUrl = "";
	private String checksum;
	private final List<UpdateFile> files = new ArrayList<UpdateFile>();

	/**
	 * Reads the answer's lines. A missing Result, Version or Checksum, or a field that is not a
	 * number where one belongs, throws NumberFormatException (a version that is not dotted numbers
	 * throws it from isNewerThan).
	 */
	public static UpdateInfo parse(Queue lines) {
		final UpdateInfo info = new UpdateInfo();
		String result = null;
		for (Object o : lines) {
			final String line = (String) o;
			final int eq = line.indexOf('=');
			if (eq < 0) {
				continue;
			}
			final String key = line.substring(0, eq).trim();
			final String value = line.substring(eq + 1).trim();
			if (key.equals("Result")) {
				result = value;
			} else if (key.equals("Version")) {
				info.version = value;
			} else if (key.equals("BaseUrl")) {
				info.baseUrl = value;
			} else if (key.equals("Checksum")) {
				info.checksum = value;
			} else if (key.equals("File")) {
				final String[] f = value.split("\\|", -1);
				if (f.length != 6) {
					throw new NumberFormatException("File needs 6 fields: " + value);
				}
				info.files.add(new UpdateFile(f[0], f[1], f[2], Long.parseLong(f[3]), Integer.parseInt(f[4]) != 0, Integer.parseInt(f[5]) != 0));
			}
		}
		info.result = Integer.parseInt(result);
		if (info.version == null || info.checksum == null) {
			throw new NumberFormatException("Version and Checksum are needed");
		}
		return info;
	}

	public int getResult() {
		return result;
	}

	public String getVersion() {
		return version;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public List<UpdateFile> getFiles() {
		return files;
	}

	public String getChecksum() {
		return checksum;
	}

	/**
	 * False only when the answer's version is older than the given dotted version: an answer of
	 * the same version goes on to the MD5 check, which tells the definitions are current.
	 */
	public boolean isNewerThan(String dottedVersion) {
		final UpdateQueryClient client = new UpdateQueryClient();
		return client.versionToLong(version) >= client.versionToLong(dottedVersion);
	}

	/**
	 * The definitions file's entry: the active file named definitions.txt, else the first file;
	 * null when the answer has none.
	 */
	public UpdateFile getFileSpec() {
		for (UpdateFile file : files) {
			if (file.isActive() && DEFINITIONS_NAME.equals(file.getName())) {
				return file;
			}
		}
		return files.isEmpty() ? null : files.get(0);
	}
}
