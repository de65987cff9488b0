/*
 * Web view client for the HTML message: load errors appear as a short toast, and market links go
 * to another app instead of loading in place.
 */
package com.dratelor.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class MessageWebViewClient extends WebViewClient {
    final MessageFragment fragment;

    MessageWebViewClient(final MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode,
            final String description, final String failingUrl) {
        Toast.makeText(fragment.getActivity(), description, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Returning true tells the WebView the URL was handled, so market links never load inside
        // it. Any other URL, or null, returns false and loads normally.
        if (url != null && url.startsWith("market://")) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // If no app can open the link, the tap has no effect.
            try {
                view.getContext().startActivity(intent);
            } catch (final ActivityNotFoundException e) {
            }
            return true;
        } else
            return false;
    }
}
