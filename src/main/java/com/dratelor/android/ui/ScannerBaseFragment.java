package com.dratelor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratelor.android.R;
import com.dratelor.android.scanner.ScannerService;
import com.dratelor.android.scanner.ScannerState;
import com.dratelor.android.scanner.ScannerStatus;
import com.dratelor.android.updater.UpdaterService;

/**
 * A headless fragment that starts and stops scans and shows their state on the page in front. It
 * listens for the scan's state while resumed.
 */
public abstract class ScannerBaseFragment extends Fragment
{
    private final ScanStateReceiver receiver = new ScanStateReceiver(this);
    
    /**
     * True when the page that shows the scan is in front.
     */
    protected abstract boolean isScanAvailable();
    
    /**
     * Shows the progress of a running scan.
     */
    protected abstract void onStateChanged(ScannerState state);
    
    protected abstract void renderState(DisplayState dstate, ScannerState state,
            boolean fadeout);
    
    /**
     * Shows a scan state: scanning while it runs, nothing otherwise.
     */
    public void updateState(ScannerState state, boolean fadeout)
    {
        renderState(state.getStatus() == ScannerStatus.RUNNING ?
                DisplayState.SCANNING : DisplayState.NOTHING, state, fadeout);
    }
    
    /**
     * Shows the state of the scan last sent, running or not.
     */
    public void refreshState()
    {
        if (isScanAvailable())
        {
            updateState(ScannerService.getState(), false);
        }
    }
    
    /**
     * The progress text: items done, items in all and the item being scanned; empty before the
     * first item.
     */
    protected String getProgressText(Context context, ScannerState state)
    {
        return state.getCurrentItem() == null ? "" : context.getString(
                R.string.scan_progress, state.getProgress(), state.getMax(),
                state.getCurrentItem());
    }
    
    /**
     * Fills the scanning panel of the layout with the state's progress.
     */
    protected void bindScanState(Context context, ViewGroup layout,
            ScannerState state)
    {
        ((TextView) layout.findViewById(R.id.title)).setText(
                R.string.simple_label_scanning);
        ((TextView) layout.findViewById(R.id.title_desc1)).setText(
                getProgressText(context, state));
    }
    
    /**
     * Starts a scan with the options' extras (scan_apps, scan_sd, scan_system_apps, scan_deep).
     */
    protected void startScan(Bundle options)
    {
        Intent intent = new Intent(getActivity(), ScannerService.class);
        intent.putExtras(options);
        getActivity().startService(intent);
        
        renderState(DisplayState.SCANNING, new ScannerState(), true);
    }
    
    protected void startUpdate()
    {
        Intent intent = new Intent(getActivity(), UpdaterService.class);
        intent.setAction("dratelor.intent.action.UPDATE");
        getActivity().startService(intent);
        
        renderState(DisplayState.UPDATING, ScannerService.getState(), true);
    }
    
    /**
     * Stops the scanner service, which cancels its scan. The page shows the scan button at once,
     * also when the scan had not begun yet and so sends no CANCELLED state.
     */
    public void stopScan()
    {
        getActivity().stopService(new Intent(getActivity(), ScannerService.class));
        
        renderState(DisplayState.NOTHING, ScannerService.getState(), true);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        receiver.register(getActivity());
        // A state sent while paused was missed.
        refreshState();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        receiver.unregister(getActivity());
    }
}
