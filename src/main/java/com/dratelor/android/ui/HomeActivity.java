package com.dratelor.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dratelor.android.main.MainService;

/**
 * The launcher: the home page with the sliding menu. Its start also starts MainService.
 */
public class HomeActivity extends BaseSlidingActivity {
    @Override
    protected void initContent() {
        updateActionBar();
    }

    @Override
    protected Fragment createContentFragment() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // HomeFragment finds the headless scan status fragment by its tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(new ScanStatusFragment(), ScanStatusFragment.TAG).commit();
            startService(new Intent(this, MainService.class));
        }
    }
}
