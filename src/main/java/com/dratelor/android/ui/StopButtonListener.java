package com.dratelor.android.ui;

import android.view.View;

/**
 * Invoked when the stop button is clicked.
 */
class StopButtonListener implements View.OnClickListener
{
    /**
     * The fragment whose scan is stopped.
     */
    final ScanStatusFragment fragment;
    
    @Override
    public void onClick(View v)
    {
        // Delegates to the fragment's stopScan.
        fragment.stopScan();
    }
    
    /**
     * Constructor.
     * 
     * @param fragment The fragment whose scan is stopped.
     */
    StopButtonListener(ScanStatusFragment fragment)
    {
        this.fragment = fragment;
    }

}
