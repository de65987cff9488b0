/*
 * Rates a boolean in the default shared preferences: true gives 0, and false or absent gives 2.
 * getDescription picks the ok or bad string resource from that result.
 */
package com.dratelor.android.status.checks;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dratelor.android.common.StatusProvider;

public class PreferenceStatus implements StatusProvider {
	private Context context;
	private String prefKey;
	private int okResId;
	private int badResId;
	
	/**
	 * okResId and badResId are used only by getDescription.
	 */
	public PreferenceStatus(Context context, String prefKey, int okResId, int badResId) {
		this.context = context;
		this.prefKey = prefKey;
		this.okResId = okResId;
		this.badResId = badResId;
	}

	@Override
	public int getStatus() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean setting = prefs.getBoolean(prefKey, false);
		
		return (setting) ? 0 : 2;		
	}

	@Override
	public String getDescription() {
		return (getStatus() == 0) ? context.getString(okResId) : context.getString(badResId);
	}
}
