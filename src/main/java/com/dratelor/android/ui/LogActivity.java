package com.dratelor.android.ui;

import android.support.v4.app.Fragment;

/**
 * Shows the event log beside the sliding menu.
 */
public class LogActivity extends BaseSlidingActivity {
    @Override
    protected void initContent() {
        updateActionBar();
    }

    @Override
    protected Fragment createContentFragment() {
        return new EventLogFragment();
    }
}
