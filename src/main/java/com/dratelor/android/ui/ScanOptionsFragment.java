/*
 * Finds the page fragment tagged "root" on each call and keeps no reference to it or to its views.
 * ScannerBaseFragment maps a state to SCANNING or NOTHING and calls renderState. renderState then
 * sets the description, the boxes' enabled flag, the action bar spinner and the button's listener
 * to match that state. scanTicked turns the two boxes and two preferences into the option extras
 * for startScan.
 */
package com.dratelor.android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dratelor.android.R;
import com.dratelor.android.scanner.ScannerState;

/**
 * Drives the scan page (the root ScanFragment): its button scans what the two boxes tick, and
 * while a scan runs the page shows its progress and the button stops it.
 */
public class ScanOptionsFragment extends ScannerBaseFragment
{
    /**
     * Tag for this class.
     */
    public static final String TAG = ScanOptionsFragment.class.getSimpleName();
    
    /**
     * Returns the root fragment when it is the scan page.
     */
    private ScanFragment findScanFragment()
    {
        // getFragmentManager is null while this fragment is not attached, so the lookup is skipped
        // and no page is found.
        Fragment fragment = getFragmentManager() == null ? null
                : getFragmentManager().findFragmentByTag("root");
        
        // A null result or a root fragment of any other page fails instanceof, so while another
        // page is in front every caller gets null and changes nothing.
        return fragment instanceof ScanFragment ? (ScanFragment) fragment : null;
    }
    
    /**
     * Scans what the boxes tick, with the settings' deep scan and user-apps-only.
     */
    private void scanTicked(View layout)
    {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        Bundle options = new Bundle();
        
        options.putBoolean("scan_apps",
                ((CheckBox) layout.findViewById(R.id.scan_apps)).isChecked());
        options.putBoolean("scan_sd",
                ((CheckBox) layout.findViewById(R.id.scan_sd)).isChecked());
        // The flag is inverted: with the preference unset it reads true, so system apps are left
        // out by default, and turning the preference off sets scan_system_apps to true.
        options.putBoolean("scan_system_apps",
                !preferences.getBoolean("scanUserAppsOnlyPref", true));
        options.putBoolean("scan_deep",
                preferences.getBoolean("scanDeepPref", false));
        
        startScan(options);
    }
    
    @Override
    protected boolean isScanAvailable()
    {
        ScanFragment fragment = findScanFragment();
        
        return fragment != null && fragment.isAdded();
    }
    
    /**
     * Shows the progress in place of the page's description.
     */
    @Override
    protected void onStateChanged(ScannerState state)
    {
        ScanFragment fragment = findScanFragment();
        
        // The page's view is null before it is created and after it is destroyed, so the text is
        // set only while that view exists.
        if (fragment != null && fragment.getView() != null)
        {
            ((TextView) fragment.getView().findViewById(R.id.desc)).setText(
                    getProgressText(getActivity(), state));
        }
    }
    
    @Override
    protected void renderState(DisplayState dstate, ScannerState state,
            boolean fadeout)
    {
        ScanFragment fragment = findScanFragment();
        
        if (fragment == null || fragment.getView() == null)
        {
            return;
        }
        
        final View layout = fragment.getView();
        Button scanButton = (Button) layout.findViewById(R.id.scan);
        boolean scanning = (dstate == DisplayState.SCANNING);
        
        // The boxes can't change what a running scan covers.
        layout.findViewById(R.id.scan_apps).setEnabled(!scanning);
        layout.findViewById(R.id.scan_sd).setEnabled(!scanning);
        ((SherlockFragmentActivity) getActivity())
                .setSupportProgressBarIndeterminateVisibility(scanning);
        
        if (scanning)
        {
            scanButton.setText(R.string.simple_label_stop);
            scanButton.setEnabled(true);
            // Each render sets a new listener over the one the other branch left, so the same
            // button stops or starts depending on the last state drawn.
            scanButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    stopScan();
                }
            });
            
            // Puts the progress text in the description, and that text is empty while the state
            // has no current item.
            onStateChanged(state);
        }
        else
        {
            ((TextView) layout.findViewById(R.id.desc)).setText(R.string.desc_scan);
            fragment.refreshScanButton(layout);
            scanButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The boxes are read when the button is clicked, not when this render ran, so
                    // ticks changed in between are used.
                    scanTicked(layout);
                }
            });
        }
    }
}
