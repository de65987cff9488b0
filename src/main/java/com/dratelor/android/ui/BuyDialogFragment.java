/*
 * Dialog offering the paid edition. Its positive button, through BuyDialogClickListener, calls
 * openStore, which builds a view intent for the store chosen by a build constant and starts it
 * with the dialog's activity.
 */
package com.dratelor.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dratelor.android.R;

public class BuyDialogFragment extends DialogFragment {
    // Store this build targets; any value other than Amazon or Samsung means Google Play
    private static final int TARGET_STORE = 14;
    private static final int STORE_AMAZON = 18;
    private static final int STORE_SAMSUNG = 74;

    final void openStore(final Context context) {
        final Intent intent;

        // The switch is on a constant, so one branch is fixed per build; 14 matches neither the
        // Amazon nor the Samsung value, so the default Google Play branch runs.
        switch (TARGET_STORE) {
        case STORE_AMAZON:
            final Uri amazon = Uri
                    .parse("http://www.amazon.com/gp/mas/dl/android?p=com.dratelor.pro.android");
            intent = new Intent(Intent.ACTION_VIEW, amazon);
            break;
        case STORE_SAMSUNG:
            final Uri samsung = Uri.parse("samsungapps://ProductDetail/com.dratelor.pro.android");
            intent = new Intent(Intent.ACTION_VIEW, samsung);
            break;
        default:
            final Uri uri = Uri.parse("market://details?id=com.dratelor.pro.android");
            final Uri webUri = Uri
                    .parse("https://play.google.com/store/apps/details?id=com.dratelor.pro.android");
            intent = new Intent(Intent.ACTION_VIEW, uri);
            // fall back to the web page when no market app can handle the link
            if (context.getPackageManager().resolveActivity(intent, 0) == null)
                intent.setData(webUri);
            break;
        }

        // If no activity can handle the intent, the exception is caught and nothing opens; the
        // dialog still closes as usual for an alert button.
        try {
            context.startActivity(intent);
        } catch (final Fragment.InstantiationException e) {
        } catch (final ActivityNotFoundException e) {
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The activity is read once and handed to the listener, which later uses it as the context
        // for openStore.
        final FragmentActivity activity = getActivity();

        // The cancel button has no listener and only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.buy_dialog_title)
                .setMessage(R.string.buy_dialog_message_free)
                .setPositiveButton(R.string.buy_dialog_button,
                        new BuyDialogClickListener(this, activity))
                        .setNegativeButton(android.R.string.cancel, null).create();
    }
}
