/*
 * Positive-button handler of the buy dialog. It ignores which button fired and asks the dialog to
 * open the store with the context given when the listener was created.
 */
package com.dratelor.android.ui;

import android.content.Context;
import android.content.DialogInterface;

class BuyDialogClickListener implements DialogInterface.OnClickListener {
    final BuyDialogFragment dialog;
    final Context context;

    BuyDialogClickListener(final BuyDialogFragment dialog, final Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        this.dialog.openStore(this.context);
    }
}
