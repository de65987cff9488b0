package com.dratelor.android.ui;

import android.widget.TextView;

import com.tipdisplay.login.model.Tip;
import com.dratelor.android.R;
import com.dratelor.android.ui.utils.TipsLoadTask;

import java.util.List;
import java.util.Random;

/**
 * Shows one randomly chosen tip in the home fragment once the tips have loaded.
 */
class TipLoadTask extends TipsLoadTask
{
    /**
     * Container for the fragment that started the TipLoadTask.
     */
    final HomeFragment home;
    
    /*
     * Constructor.
     */
    TipLoadTask(HomeFragment home)
    {
        super();
        
        this.home = home;
    }

    @Override
    protected void onTipsLoaded(List tips)
    {
        // Results arrive after the load finishes; if the fragment is no longer added, nothing is
        // shown.
        if (home.isAdded())
        {
            // Random number to choose a tip.
            int randomIdx = new Random(System.currentTimeMillis()).
                    nextInt(tips.size());
            
            TextView tipText = (TextView) home.getView().
                    findViewById(R.id.quick_tip_text);
            
            // The same index is used for text and URL, so both belong to one tip.
            String msg = ((Tip) tips.get(randomIdx)).getText();
            String url = ((Tip) tips.get(randomIdx)).getUrl();
            
            // Only add the URL to the tip if it is not empty
            if (url != null && url.length() > 0)
            {
                // For example, text "Update often" with URL "u" is shown as "Update often u".
                msg += " " + url;
            }
            
            tipText.setText(msg);
        }
    }
}
