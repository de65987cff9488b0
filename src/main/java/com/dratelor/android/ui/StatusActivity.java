package com.dratelor.android.ui;

import android.support.v4.app.Fragment;

/**
 * Shows the status page beside the sliding menu.
 */
public class StatusActivity extends BaseSlidingActivity {
    @Override
    protected void initContent() {
        updateActionBar();
    }

    @Override
    protected Fragment createContentFragment() {
        return new StatusFragment();
    }
}
