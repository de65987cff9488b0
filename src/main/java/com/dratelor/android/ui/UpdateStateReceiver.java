package com.dratelor.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dratelor.android.updater.UpdaterState;

/**
 * Listens for update state broadcasts and starts the scan once an update ends.
 */
class UpdateStateReceiver extends BroadcastReceiver
{
    /**
     * The fragment notified when an update ends.
     */
    final ScanStatusFragment fragment;
    
    /**
     * Registers the broadcast receiver.
     * @param context The current context.
     */
    public void register(Context context)
    {
        // The fragment's flag prevents a second registration of this instance.
        if (!fragment.receiverRegistered)
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("dratelor.intent.action.UPDATE_STATE_CHANGED");
            context.registerReceiver(this, intentFilter);
            
            fragment.receiverRegistered = true;
        }
    }
    
    /**
     * Unregisters the broadcast receiver.
     * @param context The current context.
     */
    public void unregister(Context context)
    {
        // Unregistering a receiver that is not registered throws, so the flag guards this call.
        if (fragment.receiverRegistered)
        {
            context.unregisterReceiver(this);
            
            fragment.receiverRegistered = false;
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The broadcast must carry a "state" extra; its status decides the action.
        UpdaterState state = intent.getParcelableExtra("state");
        
        switch (state.getStatus())
        {
            // Both a finished and a failed update lead to a forced scan. Passing true skips the
            // age check, so an update is not started again.
            case FINISHED :
            case EXCEPTION :
            {
                fragment.startScanOrUpdate(true);
                unregister(context);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Constructor.
     * 
     * @param fragment The fragment notified when an update ends.
     */
    UpdateStateReceiver(ScanStatusFragment fragment)
    {
        this.fragment = fragment;
    }
}
