/*
 * Shows the scan page: two check boxes, one for apps and one for the SD card, whose states are
 * loaded from the activity's private preferences when the view is created and written back on
 * pause. A shared ScanCheckListener calls refreshScanButton whenever a box changes, so the scan
 * button's label always matches the selection and the button is disabled when nothing is selected.
 * On resume it refreshes the ScanOptionsFragment if one is present.
 */
package com.dratelor.android.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dratelor.android.R;

public class ScanFragment extends PageFragment
{
    /**
     * Log tag for this class. 
     */
    private static final String TAG = ScanFragment.class.getSimpleName();
    
    /**
     * Identifies this fragment as the SCAN entry among the main pages.
     */
    @Override
    public MainPage getPage()
    {
        return MainPage.SCAN;
    }
    
    /**
     * Configure the scan button to show the correct text.
     */
    public void refreshScanButton(View layout)
    {
        // The two check box states pick one of four labels; for example, apps checked and SD
        // unchecked gives scan_button_apps with the button enabled, while both unchecked gives
        // scan_button_none with the button disabled.
        boolean scanApps = ((CheckBox)layout.findViewById(R.id.scan_apps)).isChecked();
        boolean scanSd = ((CheckBox)layout.findViewById(R.id.scan_sd)).isChecked();
        String scanButtonText;
        
        Resources res = getActivity().getResources();
        
        if (!scanApps && !scanSd)
        {
            scanButtonText = res.getString(R.string.scan_button_none);
        }
        else if (scanApps && !scanSd)
        {
            scanButtonText = res.getString(R.string.scan_button_apps);
        }
        else if (!scanApps && scanSd)
        {
            scanButtonText = res.getString(R.string.scan_button_sd);
        }
        else
        {
            scanButtonText = res.getString(R.string.scan_button_full);
        }
        
        ((Button)layout.findViewById(R.id.scan)).setText(scanButtonText);
        ((Button)layout.findViewById(R.id.scan)).setEnabled((scanApps || scanSd));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.fragment_scan,
                null);
        
        ((TextView)layout.findViewById(R.id.desc)).setText(
                R.string.desc_scan);
        
        // One listener instance serves both check boxes.
        ScanCheckListener listener = new ScanCheckListener(this);

        // On first use neither key exists, so both boxes default to checked.
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        
        ((CheckBox)layout.findViewById(R.id.scan_apps)).setChecked(
                preferences.getBoolean("prefScanApps", true));
        ((CheckBox)layout.findViewById(R.id.scan_sd)).setChecked(
                preferences.getBoolean("prefScanSD", true));
        
        ((CheckBox)layout.findViewById(R.id.scan_apps)).
                setOnCheckedChangeListener(listener);
        ((CheckBox)layout.findViewById(R.id.scan_sd)).
                setOnCheckedChangeListener(listener);
        
        // The boxes are checked before the listeners are attached because the listener passes
        // getView(), which is still null while onCreateView runs; the label is therefore set once
        // here by hand.
        refreshScanButton(layout);
        
        return layout;
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // Reads the boxes from the current view, so this relies on the view created in
        // onCreateView still existing when the fragment pauses.
        boolean scanApps = ((CheckBox)getView().findViewById(R.id.scan_apps)). 
                isChecked();
        boolean scanSd = ((CheckBox)getView().findViewById(R.id.scan_sd)). 
                isChecked();
        
        // commit writes synchronously, so the next onCreateView sees these values.
        SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean("prefScanApps", scanApps);
        editor.putBoolean("prefScanSD", scanSd);
        editor.commit();
    }
    
    @Override
    public void onResume()
    {
        // Finds the ScanOptionsFragment by its tag and refreshes it only if it is present.
        super.onResume();
        
        //Refresh the scan options panel
        ScanOptionsFragment currentFragment = (ScanOptionsFragment) 
                getFragmentManager().findFragmentByTag(ScanOptionsFragment.TAG);
        
        if (currentFragment != null)
        {
            currentFragment.refreshState();
        }
    }
}
