/*
 * Button handler for the HTML message: it finishes the host activity unless it is already
 * finishing, which also ends the fragment.
 */
package com.dratelor.android.ui;

import android.view.View;

class WebMessageClickListener implements View.OnClickListener {
    final MessageFragment fragment;

    WebMessageClickListener(final MessageFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(final View v) {
        if (!fragment.getActivity().isFinishing())
            fragment.getActivity().finish();
    }
}
