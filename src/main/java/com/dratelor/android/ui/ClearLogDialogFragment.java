/*
 * Confirmation dialog for clearing the event log, shown from EventLogFragment's delete menu item.
 */
package com.dratelor.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dratelor.android.R;

public class ClearLogDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// OK hands the click to ClearLogClickListener, which clears the log; Cancel has no
		// listener, so it only dismisses the dialog.
		return new AlertDialog.Builder(getActivity())
	      					.setTitle(R.string.log_dialog_title)
	      					.setMessage(R.string.log_dialog_message)
	      					.setPositiveButton(android.R.string.ok,
	      							new ClearLogClickListener(this))
	      					.setNegativeButton(android.R.string.cancel, null)
	      					.create();
	}
}
