/*
 * Fluent builder that writes the state provider and force-show flag straight into the StatusItem
 * it was created with; each setter returns the builder for chaining.
 */
package com.dratelor.android.ui.utils;

import android.content.Context;

import com.dratelor.android.common.StatusProvider;

public class StatusItemBuilder extends  GeneralMenuItemBuilder {

	final StatusItem statusItem;

	public StatusItemBuilder(StatusItem item, Context context) {
		super(item, context);
		statusItem = item;
	}

	public StatusItemBuilder setState(StatusProvider state) {
		statusItem.state = state;
		return this;
	}


	public StatusItemBuilder setForceShow(boolean newForceShow) {
		statusItem.forceShow = newForceShow;
		return this;
	}
}
