/*
 * Base for page fragments that set the activity title on each resume. They also highlight their
 * page in the fragment tagged "menu", using the page reported through PageHolder.
 */
package com.dratelor.android.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragment;
import com.dratelor.android.ui.utils.NavigationUtils;

public abstract class PageFragment extends SherlockFragment implements PageHolder {
    public static void setActivityTitle(Activity activity, MainPage page) {
        final boolean isTablet = NavigationUtils.isTablet(activity);
        // Titles are set only on tablets; a title resource of 0, as HOME has, clears the title.
        if (isTablet) {
            final int res = page.getTitleRes();
            if (res != 0) {
                activity.setTitle(res);
            } else {
                activity.setTitle(null);
            }
        }
    }

    public static void selectMenuItem(FragmentManager manager, MainPage page) {
        final Fragment frag = manager.findFragmentByTag("menu");
        if (frag != null) {
            // The cast is guarded, so a fragment under the same tag that is not a MenuFragment is
            // skipped.
            try {
                ((MenuFragment) frag).selectSection(page);
            } catch (ClassCastException e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setActivityTitle(getActivity(), getPage());
        selectMenuItem(getFragmentManager(), getPage());
    }
}
