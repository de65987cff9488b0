/*
 * Clears the activity log when the OK button of the clear-log dialog is pressed, looking up the
 * hosting activity through the owning dialog fragment at click time.
 */
package com.dratelor.android.ui;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.dratelor.android.main.providers.ActivityLogWriter;

class ClearLogClickListener implements DialogInterface.OnClickListener
{
	final ClearLogDialogFragment fragment;

	ClearLogClickListener(ClearLogDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		FragmentActivity activity = fragment.getActivity();
		
		// A detached fragment has no activity, so the log is cleared only while an activity is
		// attached and not finishing.
		if (activity != null)
		{
			if (!fragment.getActivity().isFinishing())
				ActivityLogWriter.clearLog(activity);
		}
	}
}
