package com.dratelor.android.ui;

import android.support.v4.app.Fragment;

/**
 * Shows the about page beside the sliding menu.
 */
public class AboutActivity extends BaseSlidingActivity {
    @Override
    protected void initContent() {
        updateActionBar();
    }

    @Override
    protected Fragment createContentFragment() {
        return new AboutFragment();
    }
}
