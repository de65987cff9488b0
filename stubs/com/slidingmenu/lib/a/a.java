/*
 * Stand-in for the activity helper of an outside sliding-menu library that no registry serves,
 * written from its caller SlidingMenuActivity (which keeps the helper's short member names): it
 * keeps the activity's content and menu views and, on post-create, moves the content into a
 * SlidingMenu that it puts in the window's content frame.
 */
package com.slidingmenu.lib.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.slidingmenu.lib.SlidingMenu;

public class a {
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

    public a(Activity activity) {
        this.activity = activity;
        slidingMenu = new SlidingMenu(activity);
    }

    /** On create: remembers whether the menu showed when the state was saved. */
    public void a(Bundle savedInstanceState) {
        showMenuOnAttach = savedInstanceState != null
                && savedInstanceState.getBoolean(KEY_MENU_SHOWING);
    }

    /**
     * On post-create (the same saved state as a(Bundle), already read there): puts the sliding
     * menu with both views in the window, and reopens the menu if it showed before.
     */
    public void b(Bundle savedInstanceState) {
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
    public void c(Bundle outState) {
        outState.putBoolean(KEY_MENU_SHOWING, slidingMenu.isMenuShowing());
    }

    /** The activity's content view, already set in the window; a later one replaces it. */
    public void a(View v, ViewGroup.LayoutParams params) {
        content = v;
        contentParams = params;
        if (attached) {
            // the window's setContentView has just dropped the sliding menu for v
            attach();
        }
    }

    /** The menu view, shown behind the content. */
    public void b(View v, ViewGroup.LayoutParams params) {
        behind = v;
        slidingMenu.setMenu(v, params);
    }

    /** Whether the menu may be opened; disabling closes it. */
    public void a(boolean enabled) {
        behindEnabled = enabled;
        if (!enabled) {
            slidingMenu.showContent();
        }
    }

    public SlidingMenu a() {
        return slidingMenu;
    }

    /** Opens a closed menu or closes an open one. */
    public void c() {
        if (behindEnabled) {
            slidingMenu.toggle();
        }
    }

    /** A view of the menu, or null when there is none (or no menu view yet). */
    public View a(int id) {
        return behind == null ? null : behind.findViewById(id);
    }

    /** The back key closes an open menu and is then consumed. */
    public boolean a(int keyCode, KeyEvent event) {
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
