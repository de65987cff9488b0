package com.dratelor.android.ui;

import android.view.View;

/**
 * Invoked when the scan button is clicked.
 */
class ScanButtonListener implements View.OnClickListener
{
    /**
     * The fragment that starts the scan or update.
     */
    final ScanStatusFragment fragment;
    
    @Override
    public void onClick(View v)
    {
        fragment.startScanOrUpdate(false);
    }
    
    /**
     * Constructor.
     * 
     * @param fragment The fragment that starts the scan or update.
     */
    ScanButtonListener(ScanStatusFragment fragment)
    {
        this.fragment = fragment;
    }
}
