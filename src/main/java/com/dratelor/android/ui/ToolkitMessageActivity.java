/*
 * Two static entry points build the extras that a MessageFragment gets as its arguments.
 * showMessage puts the text and a quit flag, and showUrl puts the body of a fetched page. Both end
 * in show, which starts this activity in a new task. onCreate passes the launching intent's extras
 * unchanged to the fragment.
 */
package com.dratelor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows a toolkit message, as text or as a fetched web page, in a MessageFragment.
 */
public class ToolkitMessageActivity extends SherlockFragmentActivity {
    private static final String TAG = ToolkitMessageActivity.class.getSimpleName();

    private static void show(final Context context, final Bundle extras) {
        final Intent intent = new Intent(context, ToolkitMessageActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that is
        // not an activity, such as a service or the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    public static void showMessage(final Context context, final String message,
            final boolean needQuit) {
        final Bundle extras = new Bundle();
        extras.putString("toolkit_message", message);
        extras.putBoolean("toolkit_need_quit", needQuit);
        show(context, extras);
    }

    /**
     * Fetches the page on its own thread and then shows it; nothing shows when the fetch fails.
     */
    public static void showUrl(final Context context, final String url) {
        // Android throws when the network is read on the main thread, so the fetch runs here, and
        // show is then called from this thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    final Bundle extras = new Bundle();
                    extras.putString("toolkit_msgsystem_data", fetch(url));
                    show(context, extras);
                } catch (final IOException e) {
                    Log.w(TAG, "message page not fetched: " + url, e);
                }
            }
        }).start();
    }

    private static String fetch(final String url) throws IOException {
        final InputStream is = new URL(url).openStream();
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int size;
            // read returns -1 at the end of the stream, and each pass writes only the bytes read:
            // a 10000-byte page goes in as 4096, 4096 and 1808.
            while ((size = is.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
            // The bytes are decoded as UTF-8, whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained MessageFragment comes back by itself after a configuration change.
        if (savedInstanceState == null) {
            final MessageFragment fragment = new MessageFragment();
            // getExtras is null when the intent carried no extras, and the fragment then has no
            // arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }
}
