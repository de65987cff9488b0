/*
 * Listens for update-state broadcasts on behalf of StatusFragment. When an update finishes or
 * fails, it shows the result as a long toast and redraws the fragment's list. register and
 * unregister must be paired with the same context.
 */
package com.dratelor.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.widget.Toast;

import com.dratelor.android.R;
import com.dratelor.android.updater.UpdaterState;

class UpdateResultReceiver extends BroadcastReceiver {
    final StatusFragment fragment;

    UpdateResultReceiver(final StatusFragment fragment) {
        this.fragment = fragment;
    }

    public void register(final Context context) {
        final IntentFilter filter = new IntentFilter();

        filter.addAction("dratelor.intent.action.UPDATE_STATE_CHANGED");
        context.registerReceiver(this, filter);
    }

    public void unregister(final Context context) {
        // Unregistering a receiver that was never registered throws IllegalArgumentException.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final UpdaterState updaterState = intent.getParcelableExtra("state");
        int descriptionId;
        // Only FINISHED and EXCEPTION give feedback; any other status returns without a toast. For
        // those two, a broadcast's own description resource wins over the default.
        switch (updaterState.getStatus()) {
        case FINISHED:
            descriptionId = intent.getIntExtra("description",
                    R.string.msg_update_successful);
            break;
        case EXCEPTION:
            descriptionId = intent.getIntExtra("description",
                    R.string.msg_update_exception_bad_file);
            break;
        default:
            return;
        }

        // The string is parsed as HTML, so the message resources may carry simple markup.
        final Toast message = Toast.makeText(context,
                Html.fromHtml(context.getString(descriptionId)), Toast.LENGTH_LONG);
        message.show();
        fragment.getListView().invalidateViews();
    }
}
