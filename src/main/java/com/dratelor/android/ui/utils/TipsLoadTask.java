/*
 * Loads tips in the background through LogonManager, using the tip URLs from TipOfDaySource. Back
 * on the UI thread it passes them to onTipsLoaded, replacing a null or empty result with a single
 * offline tip. deliver uses the offline tip that loadTips creates, so loadTips must run first.
 */
package com.dratelor.android.ui.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.mirezo.android.logon.device.LogonManager;
import com.tipdisplay.login.model.Tip;
import com.dratelor.android.R;
import com.dratelor.android.TipOfDaySource;

import java.util.ArrayList;
import java.util.List;

public abstract class TipsLoadTask extends AsyncTask<Context, Void, List<?>>
{
	// fallback tip delivered when no tips could be loaded
	private Tip offlineTip;

	//-------------------------------------------------------------
	// Virtual members
	//-------------------------------------------------------------
	protected abstract void onTipsLoaded(List<?> tips);

	//-------------------------------------------------------------
	// Loading
	//-------------------------------------------------------------
	protected final List<?> loadTips(Context... contexts)
	{
		// Only the first context is used, so execute must be given at least one.
		Context context = contexts[0];
		
		// Created off the UI thread here; AsyncTask makes it visible to deliver in onPostExecute.
		offlineTip = new Tip();

		String offlineText = context.getString(R.string.quick_tips_offline_tip);
		offlineTip.setText(offlineText);
		
		TipOfDaySource source = new TipOfDaySource();
		
		return LogonManager.loadTips(context,
																 source.getTipUrl(context),
																 source.getDefaultTipUrl(context),
																 source);
	}

	protected final void deliver(List<?> tips)
	{
		// For example, both null and an empty list become a one-element list holding the offline
		// tip.
		if ((tips == null) || (tips.size() == 0))
		{
			List<Tip> offlineTips = new ArrayList<Tip>();
			offlineTips.add(offlineTip);
			tips = offlineTips;
		}

		onTipsLoaded(tips);
	}

	@Override
	protected List<?> doInBackground(Context... context)
	{
		return loadTips(context);
	}
	
	@Override
	protected void onPostExecute(List<?> tips)
	{
		deliver(tips);
	}
}
