package com.dratelor.android.main.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.tipdisplay.login.LoginStatus;
import com.mirezo.android.logon.device.LogonManager;
import com.dratelor.android.TipOfDaySource;

/**
 * The toolkit logon. Its status goes under "toolkit_response" for MainService.handleToolkitResponse,
 * which judges it; the task itself always succeeds, so a refused logon is not an init failure.
 */
public class ToolkitTask extends BundleTask {

	public ToolkitTask(final Context context, final Bundle bundle) {
		super(context, bundle);
	}

	@Override
	public Boolean call() {
		Pair result = LogonManager.validateLogon(context, false, false, new TipOfDaySource());
		bundle.putInt("toolkit_response", ((LoginStatus) result.first).ordinal());
		return Boolean.TRUE;
	}
}
