package com.dratelor.android.util;

import android.os.Environment;

/**
 * Tells whether the external storage can be read or written.
 */
public class ExternalStorage {
	public static boolean isReadable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
