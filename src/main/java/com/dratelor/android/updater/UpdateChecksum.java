/*
 * Computes the double MD5 digests used to sign update queries and to check update responses. Both
 * methods hash a lowercase UTF-8 string and hex-encode the result.
 */
package com.dratelor.android.updater;

import com.dratelor.android.util.Formatters;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class UpdateChecksum {

	public static String hashString(String lowString) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		final byte bytes[] = lowString.getBytes("UTF-8");
		final MessageDigest digester = MessageDigest.getInstance("MD5");
		digester.update(bytes);
		// digest() resets the digester, so this line hashes the first digest and the result is
		// MD5(MD5(bytes)).
		digester.update(digester.digest());
		return Formatters.toHex(digester.digest());
	}

	public static boolean verifyResponse(UpdateInfo info) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		final StringBuilder key = new StringBuilder();
		key.append(info.getResult());
		key.append(info.getVersion());

		// The base URL and file entries count toward the key only when there is at least one file
		// and the URL is non-empty.
		if (info.getFiles().size() > 0 && info.getBaseUrl().length() > 0) {
			key.append(info.getBaseUrl());
			key.append(info.getFiles().size());

			for (UpdateFile spec : info.getFiles()) {
				key.append(spec.getPath());
				key.append(spec.getName());
				key.append(spec.getMd5());
				key.append(spec.getSize());
				key.append(spec.isMandatory() ? "1" : "0");
				key.append(spec.isActive() ? "1" : "0");
			}
		}

		// Uses the same scheme as hashString: lowercase with Locale.US, UTF-8 bytes, then double
		// MD5.
		final byte bytes[] = key.toString().toLowerCase(Locale.US).getBytes("UTF-8");
		final MessageDigest digester = MessageDigest.getInstance("MD5");
		digester.update(bytes);
		digester.update(digester.digest());
		final String checksum = Formatters.toHex(digester.digest());
		// The comparison ignores hex letter case.
		return checksum.equalsIgnoreCase(info.getChecksum());
	}

}
