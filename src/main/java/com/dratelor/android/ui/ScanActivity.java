package com.dratelor.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dratelor.android.ui.utils.NavigationUtils;

/**
 * Shows the scan page beside the sliding menu, with the headless scan options fragment that
 * drives its scan button.
 */
public class ScanActivity extends BaseSlidingActivity {
    @Override
    protected void initContent() {
        updateActionBar();
    }

    @Override
    protected Fragment createContentFragment() {
        return new ScanFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On tablets BaseSlidingActivity has already added one (its commit is still pending here).
        if (savedInstanceState == null && !NavigationUtils.isTablet(this)) {
            getSupportFragmentManager().beginTransaction()
                    .add(new ScanOptionsFragment(), ScanOptionsFragment.TAG).commit();
        }
    }
}
