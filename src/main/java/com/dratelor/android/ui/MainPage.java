/*
 * Fixed list of main pages, each pairing an activity class, a fragment class and a title string
 * resource, where a title of 0 makes PageFragment clear the title. SETTINGS has no fragment and
 * BUY_DIALOG no activity. BaseSlidingActivity picks a page by its ordinal from the intent bundle,
 * so reordering the constants changes which page a stored index selects.
 */
package com.dratelor.android.ui;

import com.dratelor.android.R;

public enum MainPage {
    HOME(
            HomeActivity.class, HomeFragment.class, 0
    ),
    STATUS(
            StatusActivity.class, StatusFragment.class, R.string.main_status
    ),
    FOUND_MALWARE(
            FoundMalwareActivity.class, FoundMalwareFragment.class, R.string.status_found_malware_title
    ),
    EVENT_LOG(
            LogActivity.class, EventLogFragment.class, R.string.log_title
    ),
    SCAN(
            ScanActivity.class, ScanFragment.class, R.string.main_scan
    ),
    SETTINGS(
            SettingsActivity.class, null, R.string.main_settings
    ),
    ABOUT(
            AboutActivity.class, AboutFragment.class, R.string.main_about
    ),
    BUY_DIALOG(
            null, BuyDialogFragment.class, 0
    );

    private Class activityClass;
    private Class fragmentClass;
    private int titleRes;

    MainPage(Class activityClass, Class fragmentClass, int titleRes) {
        this.activityClass = activityClass;
        this.fragmentClass = fragmentClass;
        this.titleRes = titleRes;
    }

    public Class getActivityClass() {
        return activityClass;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
