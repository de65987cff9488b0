package com.dratelor.android.ui.cyrilmottier.touch;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

/**
 * One {@link TouchDelegate} over several: a touch goes to the delegate whose area holds its
 * down event, and the rest of that gesture follows it there.
 */
public class TouchDelegateHost extends TouchDelegate
{
	private final ArrayList delegates = new ArrayList();

	/** The delegate that took the current gesture's down event. */
	private TouchDelegate current;

	public TouchDelegateHost(View view)
	{
		super(new Rect(), view);
	}

	public void addDelegate(TouchDelegate delegate)
	{
		delegates.add(delegate);
	}

	public void clearDelegates()
	{
		delegates.clear();
		current = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		TouchDelegate delegate = null;

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				current = null;
				for (int i = 0; i < delegates.size(); i++)
				{
					TouchDelegate candidate = (TouchDelegate) delegates.get(i);
					// A delegate moves the event it forwards, so each one gets its own copy.
					MotionEvent copy = MotionEvent.obtain(event);
					boolean handled = candidate.onTouchEvent(copy);
					copy.recycle();
					if (handled)
					{
						current = candidate;
						return true;
					}
				}
				return false;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				delegate = current;
				current = null;
				break;

			default:
				delegate = current;
				break;
		}

		return (delegate != null) && delegate.onTouchEvent(event);
	}
}
