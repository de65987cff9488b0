package com.dratelor.android.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.dratelor.android.R;

/**
 * The settings, kept in the default shared preferences. The "getProPref" entry opens the store
 * listing of the Pro version.
 */
public class SettingsActivity extends SherlockPreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        findPreference("getProPref").setOnPreferenceClickListener(new SettingsClickListener(this));
    }

    void handlePreferenceClick() {
        new BuyDialogFragment().openStore(this);
    }
}
