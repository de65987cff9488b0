/*
 * Shows the home page: it inflates a simple layout, starts a TipLoadTask that later writes a
 * random tip into the layout's quick tip text, and offers share, about and buy entries in the
 * options menu. An int seed is saved in onSaveInstanceState and read back in onCreate, so it stays
 * the same across recreation. On each resume it looks up the ScanStatusFragment by its tag and
 * asks it to refresh, which redraws this fragment's scan button, tip and scanning layout.
 */
package com.dratelor.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dratelor.android.R;
import com.dratelor.android.ui.utils.NavigationUtils;

import java.util.Random;

/**
 * The fragment for the home page.
 */
public class HomeFragment extends PageFragment
{
    /**
     * Log tag for this class. 
     */
    private static final String TAG = HomeFragment.class.getSimpleName();
    
    /**
     * Bundle key under which the tip seed is saved.
     */
    private static String SEED_KEY = "tip_seed";
    
    /**
     * Random seed kept across saved instance states.
     */
    private int seed;
    
    /**
     * Identifies this fragment as the HOME entry among the main pages.
     */
    @Override
    public MainPage getPage()
    {
        return MainPage.HOME;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected below are never invoked
        // for this fragment.
        setHasOptionsMenu(true);
        
        // A seed is restored only when the bundle holds SEED_KEY; a first start, or a bundle
        // without the key, draws a new seed from a Random seeded with the current time.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey(SEED_KEY))
        {
            seed = savedInstanceState.getInt(SEED_KEY);
        }
        else
        {
            // Initialize random seed if there is no state saved
            Random rand = new Random(System.currentTimeMillis());
            seed = rand.nextInt();
        }
    }
    
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The menu is inflated before calling super, so the share, about and buy items come before
        // anything the superclass adds.
        inflater.inflate(R.menu.simple_home_menu, menu);
        
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflating with a null parent drops the root element's layout attributes, so on screens
        // that are not large the layout is given MATCH_PARENT in both directions here; on large
        // screens it gets whatever params its container assigns.
        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.fragment_simple, null);
        
        FragmentActivity activity = getActivity();
        
        if (!NavigationUtils.isLargeScreen(getActivity()))
        {
            layout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        
        (new TipLoadTask(this)).execute(activity);
        
        // The tip task started above finishes after this view is returned and only fills in the
        // tip if the fragment is still added.
        return layout;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem
            item)
    {
        // Stays true for the three known items; an unknown item id returns false so other handlers
        // can process it.
        boolean response = true;
        
        FragmentActivity activity = getActivity();
        
        switch (item.getItemId())
        {
            case (R.id.menu_share):
            {
                // A plain-text ACTION_SEND intent wrapped in a chooser; when no activity can
                // handle it, ActivityNotFoundException is caught and an error toast is shown.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, 
                        getString(R.string.msg_share));
                try
                {
                    startActivity(Intent.createChooser(sendIntent,
                            "Share with"));
                } catch (ActivityNotFoundException e)
                {
                    Toast.makeText(activity, R.string.msg_error_share, 
                            Toast.LENGTH_SHORT).show();
                }
                
                break;
            }
            case (R.id.menu_about):
            {
                // Both an AboutActivity intent and a new AboutFragment are handed to
                // NavigationUtils.navigate, which decides how the about page is opened.
                Intent intent = new Intent(activity, 
                        AboutActivity.class);
                
                NavigationUtils.navigate(activity, intent, 
                        getFragmentManager(), new AboutFragment(),
                        null);
                
                break;
            }
            case (R.id.menu_gopro):
            {
                // The buy dialog is shown through a new transaction under the tag "buypro".
                FragmentTransaction fragmentTransaction =
                        getFragmentManager().beginTransaction();
                BuyDialogFragment newFragment = new BuyDialogFragment();
                newFragment.show(fragmentTransaction, "buypro");
                
                break;
            }
            default:
            {
                response = false;
                break;
            }
        }
        
        return response;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // The lookup returns null when no ScanStatusFragment with that tag is in the manager;
        // nothing is refreshed then.
        ScanStatusFragment statusFragment = (ScanStatusFragment)
                getFragmentManager().findFragmentByTag(ScanStatusFragment.TAG);
        
        if (statusFragment != null)
        {
            statusFragment.refreshState();
        }
        
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Written after super, under the same key that onCreate reads back.
        savedInstanceState.putInt(SEED_KEY, seed);
    }
}
