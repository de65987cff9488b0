/*
 * Adds a sliding behind-menu to a Sherlock fragment activity by forwarding lifecycle calls to a
 * SlidingActivityHelper: the helper is created in onCreate and then receives onPostCreate,
 * onSaveInstanceState and key-up events. Every setContentView overload ends in the two-argument
 * one, which registers the view with the helper as the above view, while the behind view goes to
 * the helper through addBehindView. View lookups fall back to the helper, and because every method
 * that reaches menuHelper needs it, content and behind views must be set only after onCreate.
 */
package com.dratelor.android.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivityHelper;

public class SlidingMenuActivity extends SherlockFragmentActivity 
{
    /**
     * Null until onCreate runs; every method that reaches it depends on that order.
     */
    private SlidingActivityHelper menuHelper;

    public void setBehindLayout(int layoutResID) 
    {
        // Inflated with a null parent and then given MATCH_PARENT params through
        // setBehindContentView.
        setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    public void addBehindView(View v, ViewGroup.LayoutParams params)
    {
        menuHelper.setBehindContentView(v, params);
    }
    
    public void setBehindEnabled(boolean enabled)
    {
        menuHelper.setBehindEnabled(enabled);
    }
    
    public SlidingMenu getSlidingMenu()
    {
        return menuHelper.getSlidingMenu();
    }
    
    public void toggleMenu()
    {
        menuHelper.toggle();
    }
    
    @Override
    public View findViewById(int id)
    {
        View v = super.findViewById(id);
        // Fall back to the views held by the sliding menu helper
        return v == null ? menuHelper.findViewById(id) : v;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        menuHelper = new SlidingActivityHelper(this);
        menuHelper.onCreate(savedInstanceState);
    }
    

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = menuHelper.onKeyUp(keyCode, event);
        // The helper gets the key event first; the activity's default handling runs only when the
        // helper returns false.
        return handled ? handled : super.onKeyUp(keyCode, event);
    }
    
    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Called after super so the helper sets up once the activity's own post-create work has
        // run.
        menuHelper.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        menuHelper.onSaveInstanceState(outState);
    }

    public void setBehindContentView(View v)
    {
        addBehindView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    @Override
    public void setContentView(int id)
    {
        // The inflated view goes through the view overloads, so it is registered with the helper
        // like any other content view.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View view)
    {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) 
    {
        super.setContentView(v, params);
        // The view is set on the activity first, then registered with the helper with the same
        // params.
        menuHelper.registerAboveContentView(v, params);
    }
}
