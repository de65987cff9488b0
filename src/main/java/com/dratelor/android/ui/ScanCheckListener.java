package com.dratelor.android.ui;

import android.widget.CompoundButton;

/**
 * Handles changes on both scan checkboxes and rebuilds the scan button text from the fragment's
 * view.
 */
class ScanCheckListener implements CompoundButton.OnCheckedChangeListener
{
    /**
     * The fragment this listener is associated with.
     */
    final ScanFragment fragment;
    
    /**
     * Creates a new ScanCheckListener
     */
    ScanCheckListener(ScanFragment fragment)
    {
        this.fragment = fragment;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked)
    {
        // The new checked value is ignored because refreshScanButton reads both boxes itself.
        fragment.refreshScanButton(fragment.getView());
    }
}
