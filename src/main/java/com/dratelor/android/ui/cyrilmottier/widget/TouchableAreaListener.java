package com.dratelor.android.ui.cyrilmottier.widget;

/**
 * Listens to the touchable areas of a {@link LargeTouchableAreasView}.
 */
public interface TouchableAreaListener
{
	void onCheckmarkClicked(LargeTouchableAreasView view, boolean checked);
}
