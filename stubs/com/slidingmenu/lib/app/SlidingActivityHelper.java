/*
 * Stand-in for the activity helper of an outside sliding-menu library that no registry serves,
 * written from its caller SlidingMenuActivity: it
 * keeps the activity's content and menu views and, on post-create, moves the content into a
 * SlidingMenu that it puts in the window's content frame.
 */
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {
    private static final String KEY_MENU_SHOWING = "slidingmenu.menuShowing";

    private final Activity activity;
    // exists from the start: the activity configures it in onCreate, before post-create
    private final SlidingMenu slidingMenu;
    private View content;
    private ViewGroup.LayoutParams contentParams;
    private View behind;
    private boolean attached;
    private boolean behindEnabled = true;
    private boolean showMenuOnAttach;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
        slidingMenu = new SlidingMenu(activity);
    }

    /** On create: remembers whether the menu showed when the state was saved. */
    public void onCreate(Bundle savedInstanceState) {
        showMenuOnAttach = savedInstanceState != null
                && savedInstanceState.getBoolean(KEY_MENU_SHOWING);
    }

    /**
     * On post-create (the same saved state as onCreate, already read there): puts the sliding
     * menu with both views in the window, and reopens the menu if it showed before.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        if (content == null || behind == null) {
            throw new IllegalStateException(
                    "Both a content view and a behind view must be set in onCreate");
        }
        attach();
        if (showMenuOnAttach && behindEnabled) {
            slidingMenu.showMenu();
        }
    }

    /** On save: whether the menu shows. */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MENU_SHOWING, slidingMenu.isMenuShowing());
    }

    /** The activity's content view, already set in the window; a later one replaces it. */
    public void registerAboveContentView(View v, ViewGroup.LayoutParams params) {
        content = v;
        contentParams = params;
        if (attached) {
            // the window's setContentView has just dropped the sliding menu for v
            attach();
        }
    }

    /** The menu view, shown behind the content. */
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        behind = v;
        slidingMenu.setMenu(v, params);
    }

    /** Whether the menu may be opened; disabling closes it. */
    public void setBehindEnabled(boolean enabled) {
        behindEnabled = enabled;
        if (!enabled) {
            slidingMenu.showContent();
        }
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Opens a closed menu or closes an open one. */
    public void toggle() {
        if (behindEnabled) {
            slidingMenu.toggle();
        }
    }

    /** A view of the menu, or null when there is none (or no menu view yet). */
    public View findViewById(int id) {
        return behind == null ? null : behind.findViewById(id);
    }

    /** The back key closes an open menu and is then consumed. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }

    // Moves the content from the window's content frame into the sliding menu, and the sliding
    // menu into that frame in its place.
    private void attach() {
        final ViewGroup frame = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
        final ViewParent parent = content.getParent();
        if (parent instanceof ViewGroup && parent != slidingMenu) {
            ((ViewGroup) parent).removeView(content);
        }
        slidingMenu.setContent(content, contentParams);
        if (slidingMenu.getParent() != frame) {
            if (slidingMenu.getParent() != null) {
                ((ViewGroup) slidingMenu.getParent()).removeView(slidingMenu);
            }
            frame.addView(slidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        attached = true;
    }
}
