/*
 * Asks the update server whether a newer version exists. queryUpdate converts the installed
 * version with versionToLong, builds a signed query string, and returns the response body as a
 * queue of lines in read order. The signature is hashString over the same fields with the
 * separators stripped and the text lowercased, and it is sent as Chk.
 */
package com.dratelor.android.updater;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public final class UpdateQueryClient {
	private static final String TAG = UpdateQueryClient.class.getSimpleName();

	private static final String URL_BASE = "https://update.vendor.example/enterprise/service.axd?";
	private static final String ACTION = "QueryUpdate";
	private static final int SCHEMA = 4;
	private static final int UPDATE_SCHEMA = 4;
	private static final String PROD_NAME = "VFAND3";
	private static final String FIELD_SEP = "";
	private static final String PAIR_SEP = "=";
	private static final String ARG_SEP = "&";

	/**
	 * Converts version string to long value
	 */
	public long versionToLong(String ver) {
		// Each dotted part fills 16 bits, most significant first. For "1.2.3": 1 is shifted to
		// 65536, plus 2 is 65538, shifted to 4295098368, plus 3 gives 4295098371. A non-numeric or
		// empty part throws NumberFormatException.
		final String[] parts = ver.split("\\.");
		long num = 0;
		int i = 0;
		final int max = parts.length;
		while (i != max) {
			// Parts above 65535 are masked. With more than four parts, the earliest parts are
			// shifted out of the long.
			num += Long.parseLong(parts[i]) & 0xFFFF;
			if (i != max - 1) {
				num <<= 16;
			}
			i++;
		}
		return num;
	}

	public Queue queryUpdate(String oldVersion, String machineId, boolean debugDef) throws IOException, NoSuchAlgorithmException {
		final Queue lines = new LinkedList();

		final StringBuilder query = new StringBuilder();

		final StringBuilder concat = new StringBuilder();
		concat.append("Action").append(FIELD_SEP).append(ACTION).append(FIELD_SEP);
		concat.append("Schema").append(FIELD_SEP).append(SCHEMA).append(FIELD_SEP);
		concat.append("UpdateSchema").append(FIELD_SEP).append(UPDATE_SCHEMA).append(FIELD_SEP);
		concat.append("ProductName").append(FIELD_SEP).append(PROD_NAME).append(FIELD_SEP);
		concat.append("Lsn").append(FIELD_SEP).append(versionToLong(oldVersion));

		// UpdateKey goes into both the signed string and the query only when a machine id is
		// known, so the two stay matched.
		if (machineId != null) {
			concat.append(FIELD_SEP).append("UpdateKey").append(FIELD_SEP).append(machineId);
		}

		final String hash = UpdateChecksum.hashString(concat.toString().replace(ARG_SEP, "").replace(PAIR_SEP, "").toLowerCase(Locale.US));

		query.append("Action").append(PAIR_SEP).append(URLEncoder.encode(ACTION)).append(ARG_SEP);
		query.append("Schema").append(PAIR_SEP).append(SCHEMA).append(ARG_SEP);
		query.append("UpdateSchema").append(PAIR_SEP).append(UPDATE_SCHEMA).append(ARG_SEP);
		query.append("ProductName").append(PAIR_SEP).append(URLEncoder.encode(PROD_NAME)).append(ARG_SEP);
		query.append("Lsn").append(PAIR_SEP).append(versionToLong(oldVersion));

		if (machineId != null) {
			query.append(ARG_SEP).append("UpdateKey").append(PAIR_SEP).append(URLEncoder.encode(machineId));
		}

		query.append(ARG_SEP).append("Chk").append(PAIR_SEP).append(URLEncoder.encode(hash));

		final URL url = new URL(URL_BASE + query.toString());
		final URLConnection con = url.openConnection();
		// Connecting times out after 7 seconds and reading after 8.
		con.setConnectTimeout(7000);
		con.setReadTimeout(8000);
		final BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String line;
		try {
			while ((line = in.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			in.close();
		}
		return lines;
	}

}
