/*
 * Builds a menu row that shows a status provider as a coloured icon. The provider and a force-show
 * flag are set through StatusItemBuilder and read each time the row is checked or drawn.
 */
package com.dratelor.android.ui.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dratelor.android.R;
import com.dratelor.android.common.StatusProvider;

public class StatusItem extends GeneralMenuItem {

	StatusProvider state;

	boolean forceShow;

	@Override
	public boolean isEnabled() {
		// Status 0 hides the row unless forceShow is set. state must be assigned before this
		// method or decorate runs.
		return state.getStatus() != 0 || forceShow;
	}

	@Override
	public View decorate(View ret) {
		int iconRes = 0;
		// Status 0 maps to green, 1 to yellow and every other value to red.
		switch (state.getStatus()) {
		case 1:
			iconRes = R.drawable.ic_state_yellow;
			break;
		case 0:
			iconRes = R.drawable.ic_state_green;
			break;
		default:
			iconRes = R.drawable.ic_state_red;
			break;
		}

		// The description is refreshed from the provider before the base class decorates the row.
		description = state.getDescription();

		((ImageView) ret.findViewById(R.id.status)).setImageResource(iconRes);
		return super.decorate(ret);
	}

	public GeneralMenuItemBuilder getBuilder(Context context) {
		return createBuilder(context);
	}

	@Override
	public Integer getLayoutId() {
		return R.layout.list_item_status;
	}

	public StatusItemBuilder createBuilder(Context context) {
		return new StatusItemBuilder(this, context);
	}

}
