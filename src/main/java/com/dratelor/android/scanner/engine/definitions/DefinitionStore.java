package com.dratelor.android.scanner.engine.definitions;

import android.content.Context;

import com.dratelor.android.scanner.engine.db.SignatureDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The definitions file: the one installed by an update (files/definitions.txt), else the default
 * that ships in the assets. Plain UTF-8 text: the dotted version on the first line, then one
 * signature a line, "<md5 hex> <threat name>".
 */
public final class DefinitionStore {
	static final String FILE_NAME = "definitions.txt";

	private static final DefinitionStore instance = new DefinitionStore();

	/**
	 * The bytes read by the last load, null before it.
	 */
	private byte[] definitions;

	public static DefinitionStore getInstance() {
		return instance;
	}

	/**
	 * Reads the installed definitions, else the default ones, and keeps their bytes.
	 */
	public synchronized byte[] load(Context context) throws IOException {
		File file = new File(context.getFilesDir(), FILE_NAME);
		InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(FILE_NAME);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			definitions = out.toByteArray();
		} finally {
			in.close();
		}
		return definitions;
	}

	/**
	 * The dotted version on the first line. Definitions that can't be read count as version 0, so
	 * any update replaces them.
	 */
	public String getVersion(Context context) {
		try {
			return new String(load(context), "UTF-8").split("\n", 2)[0].trim();
		} catch (IOException e) {
			return "0";
		}
	}

	/**
	 * The MD5 of the loaded definitions, null when none were loaded.
	 */
	public synchronized byte[] getChecksum() {
		if (definitions == null) {
			return null;
		}
		try {
			return MessageDigest.getInstance("MD5").digest(definitions);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes new definitions over the installed ones; the signature database then reloads them.
	 */
	public void install(Context context, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME));
		try {
			out.write(data);
		} finally {
			out.close();
		}
		SignatureDatabase.getInstance().load(context);
	}
}
