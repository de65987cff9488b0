/*
 * Starts the UpdaterService with the action "dratelor.intent.action.UPDATE" whenever this
 * ContextAction runs; StatusFragment attaches it to its last-update row.
 */
package com.dratelor.android.ui;

import android.content.Context;
import android.content.Intent;

import com.dratelor.android.ui.utils.ContextAction;
import com.dratelor.android.updater.UpdaterService;

public class UpdateStarter implements ContextAction
{
    /**
     * The fragment from which the update starter is called.
     */
    final StatusFragment fragment;
    
    protected UpdateStarter(StatusFragment fragment)
    {
        this.fragment = fragment;
    }
    
    @Override
    public void run(Context context)
    {
        // An explicit intent naming UpdaterService, started from whatever context run receives.
        Intent updateIntent = new Intent(context, UpdaterService.class);
        updateIntent.setAction("dratelor.intent.action.UPDATE");
        
        context.startService(updateIntent);
    }
}
