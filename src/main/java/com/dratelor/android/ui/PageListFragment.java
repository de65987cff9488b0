/*
 * List-based counterpart of PageFragment, doing the same title and menu updates on each resume
 * through its static helpers.
 */
package com.dratelor.android.ui;

import com.actionbarsherlock.app.SherlockListFragment;

public abstract class PageListFragment extends SherlockListFragment implements PageHolder {
    @Override
    public void onResume() {
        super.onResume();
        PageFragment.setActivityTitle(getActivity(), getPage());
        PageFragment.selectMenuItem(getFragmentManager(), getPage());
    }
}
