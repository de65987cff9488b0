package com.dratelor.android;

import android.app.Application;
import android.content.Context;

import com.dratelor.android.scanner.engine.definitions.DefinitionStore;

public class DrateLorApp extends Application {
	/**
	 * The key sent as the serial to the logon server. This build carries none.
	 */
	public static String getAppKey(Context context) {
		return null;
	}
	
	/**
	 * The dotted version of the installed definitions, as UpdateQueryClient.versionToLong reads it.
	 */
	public static String getDefinitionsVersion(Context context) {
		return DefinitionStore.getInstance().getVersion(context);
	}
}
