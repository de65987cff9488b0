package com.dratelor.android.ui.cyrilmottier.widget;

import android.view.View;

/**
 * Toggles the row when its checkmark is clicked and tells the row's listener.
 */
class CheckmarkClickListener implements View.OnClickListener
{
	final LargeTouchableAreasView view;

	CheckmarkClickListener(LargeTouchableAreasView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(View v)
	{
		boolean checked = !view.checked;
		view.setItemViewSelected(checked);

		if (view.listener != null)
			view.listener.onCheckmarkClicked(view, checked);
	}
}
