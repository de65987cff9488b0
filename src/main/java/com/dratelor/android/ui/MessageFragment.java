/*
 * Shows a toolkit message in one of two forms. When the arguments carry message-system data it is
 * HTML in a WebView; otherwise it is plain text. Either way a button finishes the activity. If the
 * arguments ask for it, the fragment stops the main service and ends the process when it is
 * destroyed.
 */
package com.dratelor.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.vending.licensing.util.Base64;
import com.dratelor.android.R;
import com.dratelor.android.main.MainService;

import java.io.UnsupportedEncodingException;

public class MessageFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView and checked in onDestroy; when true, destruction
     * quits the app.
     */
    boolean needQuit;

    private ViewGroup createWebMessageView(final LayoutInflater inflater) {
        final ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.layout_web_message, null);
        final WebView webView = (WebView) view.findViewById(R.id.web_view);

        webView.setWebViewClient(new MessageWebViewClient(this));

        try {
            final byte[] b = getArguments().getString("toolkit_msgsystem_data").getBytes(
                    "UTF-8");
            // The HTML is passed base64-encoded so loadData does not treat characters such as '#'
            // or '%' in the markup specially. UTF-8 is required on every Java platform, so the
            // catch is not expected to run.
            webView.loadData(Base64.encode(b), "text/html; charset=utf-8", "base64");
        } catch (final UnsupportedEncodingException e) {
        }

        view.findViewById(android.R.id.button1).setOnClickListener(
                new WebMessageClickListener(this));

        return view;
    }

    /**
     * The task moves to the back and the service is stopped before the process is killed, since
     * nothing after killProcess runs.
     */
    private void quitApp() {
        final Activity activity = getActivity();

        activity.moveTaskToBack(true);

        final Intent service = new Intent(activity, MainService.class);
        activity.stopService(service);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private ViewGroup createTextMessageView(final LayoutInflater inflater) {
        final ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.layout_message, null);

        final TextView textView = (TextView) view.findViewById(android.R.id.message);
        textView.setText(getArguments().getString("toolkit_message"));

        view.findViewById(android.R.id.button1).setOnClickListener(
                new MessageClickListener(this));

        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment survives configuration changes, so onDestroy, and with it the quit,
        // happens only when the fragment is really removed, as when its activity finishes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        needQuit = getArguments().getBoolean("toolkit_need_quit", false);

        if (getArguments().containsKey("toolkit_msgsystem_data"))
            return createWebMessageView(inflater);
        return createTextMessageView(inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (needQuit)
            quitApp();
    }
}
