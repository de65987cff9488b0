package com.dratelor.android.scanner.engine.db;

import android.content.Context;

import com.dratelor.android.scanner.engine.definitions.DefinitionStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The signatures of the definitions, by MD5. Loaded by the start tasks and after an update while
 * the scanner may be reading it, hence synchronized.
 */
public final class SignatureDatabase {
	private static final SignatureDatabase instance = new SignatureDatabase();

	private Map<String, String> signatures = new HashMap<String, String>();

	public static SignatureDatabase getInstance() {
		return instance;
	}

	/**
	 * Loads the signatures from DefinitionStore. Definitions that can't be read load none.
	 */
	public void load(Context context) {
		Map<String, String> loaded = new HashMap<String, String>();
		try {
			String[] lines = new String(DefinitionStore.getInstance().load(context), "UTF-8").split("\n");
			// The first line is the version.
			for (int i = 1; i < lines.length; i++) {
				String line = lines[i].trim();
				int space = line.indexOf(' ');
				if (space > 0) {
					loaded.put(line.substring(0, space).toLowerCase(Locale.US), line.substring(space + 1).trim());
				}
			}
		} catch (IOException e) {
		}
		synchronized (this) {
			signatures = loaded;
		}
	}

	public synchronized int getSignatureCount() {
		return signatures.size();
	}

	/**
	 * The threat name for an MD5 in hex, or null when no signature matches.
	 */
	public synchronized String lookup(String md5Hex) {
		return signatures.get(md5Hex.toLowerCase(Locale.US));
	}
}
