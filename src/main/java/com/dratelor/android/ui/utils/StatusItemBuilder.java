package com.dratelor.android.ui.utils;

import android.content.Context;

import com.dratelor.android.common.StatusProvider;

public class StatusItemBuilder extends  GeneralMenuItemBuilder {

	final StatusItem item2;

	public StatusItemBuilder(StatusItem item, Context context) {
		super(item, context);
		item2 = item;
	}

	public StatusItemBuilder setState(StatusProvider state) {
		item2.state = state;
		return this;
	}


	public StatusItemBuilder setForceShow(boolean newForceShow) {
		item2.forceShow = newForceShow;
		return this;
	}
}
