/*
 * Drives the home page's scan area from scanner state without using a view of its own: it finds
 * the HomeFragment registered under the tag "root" and changes that fragment's scan button, quick
 * tip text and scanning layout. renderState, invoked through the ScannerBaseFragment base, moves
 * the button, swaps its click listener between StopButtonListener and ScanButtonListener, and
 * shows or hides the tip and scanning layout with animations. startScanOrUpdate either starts a
 * definitions update, when the last update is more than three days old, or starts a scan. For an
 * update it registers an UpdateStateReceiver, which calls startScanOrUpdate(true) when the update
 * finishes or fails. The receiver is unregistered in onPause, and the receiverRegistered flag
 * shared with it keeps register and unregister from running twice.
 */
package com.dratelor.android.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelor.android.R;
import com.dratelor.android.scanner.ScannerState;

/**
 * Show the scan status on the minimal interface.
 */
public class ScanStatusFragment extends ScannerBaseFragment
{
    /**
     * Tag for this class.
     */
    public static final String TAG = ScanStatusFragment.class.getSimpleName();
    
    /**
     * Animation used to show the scanning layout.
     */
    private Animation slideInAnim;
    
    /**
     * Animation used to hide the scanning layout.
     */
    private Animation slideOutAnim;
    
    /**
     * Animation used to show the quick tip.
     */
    private Animation tipShowAnim;
    
    /**
     * Animation used to hide the quick tip.
     */
    private Animation tipHideAnim;
    
    /**
     * Animation used to move the button down.
     */
    private Animation buttonDownAnim;
    
    /**
     * Animation used to move the button up.
     */
    private Animation buttonUpAnim;
    
    /**
     * Reads and writes receiverRegistered on this fragment, so repeated register calls add the
     * receiver only once and unregister does nothing when it is not registered.
     */
    private UpdateStateReceiver receiver = new UpdateStateReceiver(this);
    

    
    /**
     * Used to indicate if the update state receiver is registered.
     */
    boolean receiverRegistered = false;

    /**
     * Returns the root fragment when it is the home page.
     */
    private Fragment findHomeFragment()
    {
        // Stays null when the fragment has no manager or when the "root" fragment is a page other
        // than HomeFragment.
        Fragment response = null;
        
        if (getFragmentManager() != null)
        {
            Fragment fragment = getFragmentManager().findFragmentByTag("root");
            
            if (fragment instanceof HomeFragment)
            {
                response = fragment;
            }
        }
        
        return response;
    }
    
    /**
     * Returns the scanning layout.
     */
    private View findScanningLayout()
    {
        // Returns null when the home page is not the root fragment; otherwise it searches the home
        // fragment's view.
        Fragment fragment = findHomeFragment();
        
        return (fragment == null ? null : fragment.getView().findViewById(
                R.id.scanning_layout));
    }
    
    /**
     * Returns the quick tip layout.
     */
    private View findQuickTipText()
    {
        Fragment fragment = findHomeFragment();
        
        return (fragment == null ? null : fragment.getView().findViewById(
                R.id.quick_tip_text));
    }
    
    /**
     * Called when a scan state changes.
     * @param state The current scanner state.
     */
    @Override
    protected void onStateChanged(ScannerState state)
    {
        // Progress is bound only while the home page is the root fragment; it is written into the
        // home fragment's view, not into a view of this fragment.
        FragmentActivity activity = getActivity();
        
        Fragment fragment = findHomeFragment();
        
        if (fragment != null)
        {
            ViewGroup layout = (ViewGroup) fragment.getView();
            
            bindScanState(activity, layout, state);
        }
    }
    
    /**
     * Start a new scan or perform updates if required
     */
    protected void startScanOrUpdate(boolean forceScan)
    {
        // Nothing happens when the fragment is detached or has no activity.
        Context activity = getActivity();
        
        if (!isDetached() && activity != null)
        {
            // The "app_status" preferences hold the last update time; the scan options read
            // below are kept in the default preferences, where the settings screen writes them.
            SharedPreferences appStatus = activity.getSharedPreferences(
                    "app_status", Context.MODE_PRIVATE);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            
            // Check if it's been 72 hours (3 days) since the last update.
            long needsUpdate = System.currentTimeMillis() -
                    appStatus.getLong("lastUpdateDatePref", 0) - (3 * 24 * 3600000);

            //Only update if the definitions expired.
            if (!forceScan && needsUpdate > 0)
            {
                //Listen for updates
                receiver.register(activity);
                
                // needsUpdate is now minus the last update time minus 259,200,000 ms; an update
                // last done four days ago gives 345,600,000 − 259,200,000 = 86,400,000 > 0, so it
                // updates. With no stored time the default 0 makes the value positive, so a first
                // run always updates. The receiver is registered before the update starts so its
                // end is not missed, and on FINISHED or EXCEPTION it calls back with forceScan
                // true to run the scan.
                startUpdate();
            }
            else
            {
                
                // System apps are scanned only when scanUserAppsOnlyPref is false (default true),
                // and deep scan defaults to off; apps and SD are always both requested here,
                // whatever the ScanFragment check boxes hold.
                Bundle options = new Bundle();
                
                boolean scanUserAppsOnly =
                        settings.getBoolean("scanUserAppsOnlyPref", true);
                
                boolean scanDeep =
                        settings.getBoolean("scanDeepPref", false);
                
                options.putBoolean("scan_system_apps", !scanUserAppsOnly);
                options.putBoolean("scan_deep", scanDeep);
                options.putBoolean("scan_apps", true);
                options.putBoolean("scan_sd", true);
                
                startScan(options);
            }
        }
    }
    
    /**
     * Displays the new state.
     * @param dstate The new display state.
     * @param state the new scan state.
     */
    @Override
    protected void renderState(DisplayState dstate, ScannerState state,
            boolean fadeout)
    {
        // HIDDEN changes nothing, and nothing is drawn unless the home fragment is the root and
        // already has a view.
        if (dstate != DisplayState.HIDDEN
                && !isDetached() && findHomeFragment() != null
                && findHomeFragment().getView() != null)
        {
            View quickTip = findQuickTipText();
            View scanLayout = findScanningLayout();
            Resources res = getResources();
            View v = findHomeFragment().getView();
            Button scanButton;
            
            if (v != null)
            {
                scanButton = (Button) v.findViewById(R.id.scan);
            }
            else
            {
                scanButton = null;
            }
            
            // Dips are converted to pixels with the screen density; at density 2.0, 50 dp gives
            // 100 px for the idle button position and 200 dp gives 400 px for the busy position
            // (150 dp, so 300 px, in landscape).
            int marginTop = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50,
                    res.getDisplayMetrics());
            
            int newHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 200,
                    res.getDisplayMetrics());
            
            if (res.getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE)
            {
                newHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 150,
                        res.getDisplayMetrics());
            }
            
            switch (dstate)
            {
                // Scanning: the button moves down and becomes a stop button, the tip hides, and
                // the scanning layout appears; animations play only when fadeout is true.
                case SCANNING :
                {
                    RelativeLayout.LayoutParams layout =
                    (RelativeLayout.LayoutParams) scanButton.getLayoutParams();
                    // Only the top margin changes; the other margins are kept from the current
                    // params.
                    layout.setMargins(layout.leftMargin, newHeight,
                            layout.rightMargin, layout.bottomMargin);
                    scanButton.setLayoutParams(layout);
                    
                    if (fadeout)
                    {
                        scanButton.startAnimation(buttonDownAnim);
                    }
                    
                    scanButton.setEnabled(true);
                    scanButton.setText(R.string.simple_label_stop);
                    // A new listener replaces the previous one, so the same button alternates
                    // between stopping and starting scans.
                    scanButton.setOnClickListener(new StopButtonListener(this));
                    
                    // The visibility checks make each transition happen only on a real change, so
                    // repeated renders of the same state do not replay animations.
                    if (quickTip.getVisibility() == View.VISIBLE)
                    {
                        quickTip.setVisibility(View.INVISIBLE);
                        
                        if (fadeout)
                        {
                            quickTip.startAnimation(tipHideAnim);
                        }
                    }
                    
                    if (scanLayout.getVisibility() == View.INVISIBLE)
                    {
                        scanLayout.setVisibility(View.VISIBLE);
                        
                        if (fadeout)
                        {
                            scanLayout.startAnimation(slideInAnim);
                        }
                    }
                    
                    // After the layout is visible, the current progress is bound into it.
                    onStateChanged(state);
                    
                    break;
                }
                // Updating: the button moves down and is disabled but keeps its label and
                // listener; here the tip and layout animations start whenever visibility changes,
                // regardless of fadeout, and the layout's title and first description show the
                // updating text.
                case UPDATING :
                {
                    RelativeLayout.LayoutParams layout =
                    (RelativeLayout.LayoutParams) scanButton.getLayoutParams();
                    layout.setMargins(layout.leftMargin, newHeight,
                            layout.rightMargin, layout.bottomMargin);
                    scanButton.setLayoutParams(layout);
                    
                    if (fadeout)
                    {
                        scanButton.startAnimation(buttonDownAnim);
                    }
                    
                    scanButton.setEnabled(false);
                    
                    if (quickTip.getVisibility() == View.VISIBLE)
                    {
                        quickTip.setVisibility(View.INVISIBLE);
                        quickTip.startAnimation(tipHideAnim);
                    }
                    
                    if (scanLayout.getVisibility() == View.INVISIBLE)
                    {
                        scanLayout.setVisibility(View.VISIBLE);
                        scanLayout.startAnimation(slideInAnim);
                    }
                    
                    TextView title = (TextView) scanLayout.findViewById(R.id.
                            title);
                    title.setText(R.string.simple_label_updating);
                    TextView desc = (TextView) scanLayout.findViewById(R.id.
                            title_desc1);
                    desc.setText(R.string.simple_label_updating_desc);
                    
                    break;
                }
                // Idle: the button returns to the 50 dp position as a scan button, the tip is
                // shown and the scanning layout hidden; visibility is set unconditionally and
                // animations play only with fadeout.
                case NOTHING:
                {
                    RelativeLayout.LayoutParams layout =
                    (RelativeLayout.LayoutParams) scanButton.getLayoutParams();
                    layout.setMargins(layout.leftMargin, marginTop,
                            layout.rightMargin, layout.bottomMargin);
                    scanButton.setLayoutParams(layout);
                    
                    if (fadeout)
                    {
                        scanButton.startAnimation(buttonUpAnim);
                    }
                    
                    scanButton.setEnabled(true);
                    scanButton.setText(R.string.simple_label_scan);
                    scanButton.setOnClickListener(
                            new ScanButtonListener(this));
                    
                    quickTip.setVisibility(View.VISIBLE);
                    
                    if (fadeout)
                    {
                        quickTip.startAnimation(tipShowAnim);
                    }
                    
                    scanLayout.setVisibility(View.INVISIBLE);
                    
                    if (fadeout)
                    {
                        scanLayout.startAnimation(slideOutAnim);
                    }
                    
                    break;
                }
                // Any other display state leaves the views as they are.
                default:
                {
                    break;
                }
            }
        }
    }
    
    @Override
    protected boolean isScanAvailable()
    {
        // True only when the activity is present and not finishing, this fragment is not detached,
        // and an added HomeFragment is the root.
        boolean response = false;
        
        if (getActivity() != null && !getActivity().isFinishing()
                && !isDetached())
        {
            Fragment fragment = findHomeFragment();
            
            if (fragment != null && fragment.isAdded())
            {
                response = (fragment instanceof HomeFragment);
            }
        }
        
        return response;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        FragmentActivity activity = getActivity();
        
        // The in animation slides in from the left and the out animation slides out to the left;
        // all six are built once per onCreate from the activity context.
        slideInAnim = 
                AnimationUtils.makeInAnimation(activity, true);
        slideOutAnim =
                AnimationUtils.makeOutAnimation(activity, false);
        tipShowAnim =
                AnimationUtils.loadAnimation(activity,
                        R.anim.tips_show);
        tipHideAnim =
                AnimationUtils.loadAnimation(activity,
                        R.anim.tips_hide);
        buttonDownAnim = AnimationUtils.loadAnimation(activity,
                R.anim.scan_button_down);
        buttonUpAnim = AnimationUtils.loadAnimation(activity,
                R.anim.scan_button_up);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // Because of the flag, this does nothing when no update was started; an update that ends
        // while the fragment is paused is not followed by a scan.
        receiver.unregister(getActivity());
    }
}
