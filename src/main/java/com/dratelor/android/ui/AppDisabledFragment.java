/*
 * Headless fragment that BaseSlidingActivity adds beside its content. Each time it starts, it
 * checks the stored login state. If the user id differs from -1L and that user is marked disabled,
 * it shows the app-disabled message.
 */
package com.dratelor.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mirezo.android.logon.device.LogonManager;
import com.dratelor.android.R;

public class AppDisabledFragment extends Fragment {
    public static final String TAG = AppDisabledFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        final Context context = getActivity();
        if (LogonManager.getUserId(context) != -1L
                && LogonManager.isUserDisabled(context))
            ToolkitMessageActivity.showMessage(context,
                    context.getString(R.string.msg_app_disabled), true);
    }
}
