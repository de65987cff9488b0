/*
 * Forwards each preference click to the SettingsActivity's handlePreferenceClick and returns true,
 * marking the click handled.
 */
package com.dratelor.android.ui;

import android.preference.Preference;

class SettingsClickListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity activity;
    
    SettingsClickListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        activity.handlePreferenceClick(); return true;
    }
}
