package com.dratelor.android.ui.cyrilmottier.widget;

import android.graphics.Rect;

/**
 * A touchable area of a {@link LargeTouchableAreasView}, in parent coordinates.
 */
public class TouchArea
{
	final Rect bounds;

	public TouchArea(Rect bounds)
	{
		this.bounds = bounds;
	}
}
