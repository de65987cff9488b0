/*
 * Supplies values to the BuildInfo class it extends: the serial is the key from
 * DrateLorApp.getAppKey, while the vendor string and format version are fixed. Two methods build
 * tip-of-day XML URLs from one template.
 */
package com.dratelor.android;

import android.content.Context;

import com.mirezo.android.logon.device.BuildInfo;

import java.net.MalformedURLException;
import java.net.URL;

public class TipOfDaySource extends BuildInfo {
	@Override
	public String getSerial(Context context) {
		return DrateLorApp.getAppKey(context);
	}

	@Override
	public String getVendor(Context context) {
		return "VFAND";
	}

	@Override
	public int getFormatVersion(Context c) {
		return 5;
	}
	
	public URL getTipUrl(Context c) {
		URL retVal = null;
		try {
			// The template is filled with getLanguage2(c). If the result is not a valid URL, the
			// exception is swallowed and null is returned. getDefaultTipUrl fills the same
			// template with EN instead.
			retVal = new URL(String.format("http://download.vendor.example/VFAND/SyncTipofDay-5/TipOfDay_%s.xml", getLanguage2(c)));
		} catch (MalformedURLException e) {
		}
		return retVal;
	}
	
	public URL getDefaultTipUrl(Context c) {
		URL retVal = null;
		try {
			retVal = new URL(String.format("http://download.vendor.example/VFAND/SyncTipofDay-5/TipOfDay_%s.xml", "EN"));
		} catch (MalformedURLException e) {
		}
		return retVal;
	}
}
