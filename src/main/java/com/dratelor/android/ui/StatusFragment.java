/*
 * Shows the status page as a list. When the activity is created it builds a MenuAdapter with four
 * status rows (threat count, monitor preference, last scan, last update) and one event-log row,
 * and the same adapter handles item clicks. On resume it redraws the list, registers an
 * UpdateResultReceiver and picks the page description from OverallStatus; on pause it unregisters
 * that receiver.
 */
package com.dratelor.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratelor.android.R;
import com.dratelor.android.status.OverallStatus;
import com.dratelor.android.status.checks.LastScanStatus;
import com.dratelor.android.status.checks.LastUpdateStatus;
import com.dratelor.android.status.checks.PreferenceStatus;
import com.dratelor.android.status.checks.ThreatCountStatus;
import com.dratelor.android.ui.utils.GeneralMenuItem;
import com.dratelor.android.ui.utils.MenuAdapter;
import com.dratelor.android.ui.utils.StatusItem;

/**
 * Status page fragment.
 */
public class StatusFragment extends PageListFragment
{
    /**
     * Tag for this class.
     */
    private static final String TAG = StatusFragment.class.getSimpleName();
    
    /**
     * Receiver registered while the fragment is resumed.
     */
    UpdateResultReceiver updateReceiver = new UpdateResultReceiver(this);
    
    /**
     * Identifies this fragment as the STATUS entry among the main pages.
     */
    @Override
    public MainPage getPage()
    {
        return MainPage.STATUS;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        FragmentManager fragmentManager = getFragmentManager();
        FragmentActivity activity = getActivity();
        
        // Each row is built through a builder: a status object supplies its state, and the row
        // gets a title, an icon and a target activity; rows that also get a fragment class receive
        // the fragment manager as well.
        MenuAdapter adapter = new MenuAdapter(activity);
        
        adapter.addItem((new StatusItem()).createBuilder(activity).
                setState(new ThreatCountStatus(activity)).title(
                R.string.status_found_malware).icon(R.drawable.
                ic_status_found_malware).activity(FoundMalwareActivity.class).fragment(
                fragmentManager, FoundMalwareFragment.class).getItem());
        // The monitor row reads the boolean "monitorEnabledPref" and shows the good or bad string;
        // it targets SettingsActivity with no fragment.
        adapter.addItem((new StatusItem()).createBuilder(activity).
                setState(new PreferenceStatus(activity, "monitorEnabledPref",
                R.string.status_monitor_good, 
                R.string.status_monitor_bad)).title(R.string.status_monitor).icon(
                R.drawable.ic_status_realtime_monitor).activity(SettingsActivity.class).
                getItem());
        adapter.addItem((new StatusItem()).createBuilder(activity).
                setState(new LastScanStatus(activity)).title(R.string.status_lastscan).
                icon(R.drawable.ic_status_last_scan).activity(ScanActivity.class).
                fragment(fragmentManager, ScanFragment.class).getItem());
        // The last-update row is forced to show and runs an UpdateStarter action instead of
        // opening a page.
        adapter.addItem((new StatusItem()).createBuilder(activity).
                setState(new LastUpdateStatus(activity)).setForceShow(true).title(
                R.string.status_lastupdate).icon(R.drawable.
                ic_status_last_update).action(new UpdateStarter(this)).getItem());
        adapter.addItem((new GeneralMenuItem()).createBuilder(activity).title(
                R.string.status_log).description(R.string.status_log_desc).icon(
                R.drawable.ic_status_log).activity(LogActivity.class).
                fragment(fragmentManager, EventLogFragment.class).getItem());
        
        // Done in onActivityCreated because getListView needs the view from onCreateView; the
        // adapter is both the data source and the click listener.
        setListAdapter(adapter);
        getListView().setOnItemClickListener(adapter);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The description set here is the default; onResume may replace it with the all-clear
        // text.
        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.fragment_menulist, null);
        
        ((TextView)layout.findViewById(R.id.desc)).setText(
                R.string.desc_status);
        
        return layout;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        
        // Paired with the register call in onResume, so the receiver is only registered while the
        // fragment is resumed.
        updateReceiver.unregister(getActivity());
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        FragmentActivity activity = getActivity();
        // Forces every visible row to be redrawn by the adapter on each resume.
        getListView().invalidateViews();
        
        updateReceiver.register(activity);
        
        // A new OverallStatus is built on every resume, so the description follows the current
        // state.
        OverallStatus overallStatus = new OverallStatus(activity);
        
        // A status of 0 shows the all-clear description; any other status shows the default one.
        if (overallStatus.getStatus() == 0)
        {
            ((TextView)getView().findViewById(R.id.desc)).setText(
                    R.string.desc_status_ok);
        }
        else
        {
            ((TextView)getView().findViewById(R.id.desc)).setText(
                    R.string.desc_status);
        }
    }
}
