package com.dratelor.android.ui.cyrilmottier.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dratelor.android.R;
import com.dratelor.android.ui.cyrilmottier.touch.TouchDelegateHost;

import java.util.ArrayList;

public class LargeTouchableAreasView extends LinearLayout
{
	//----------------------------------
	//	fields
	//----------------------------------
	/**
	 * Touch areas added for the {@link TouchDelegate}.
	 */
	private final ArrayList touchAreas = new ArrayList();

	/**
	 * Handles forwarding touch events.
	 */
	private TouchDelegateHost touchDelegateHost;

	/**
	 * Our content view.
	 */
	private View contentView;

	/** Listener for large touchable area events. */
	TouchableAreaListener listener;

	/** Whether the item is checked. */
	boolean checked = false;

	/** Touch extra (in pixels). */
	private int touchExtraPx;

	/** Whether or not the item view is enabled. */
	private boolean enabled = false;

	private ImageButton checkmark;

	/**
	 * Width of our view from our latest layout callback.
	 */
	private int lastWidth = -1;

	/**
	 * Height of our view from our latest layout callback.
	 */
	private int lastHeight = -1;

	private void updateBackground()
	{
		if (!enabled)
			setBackgroundResource(R.drawable.list_item_bg_disabled);
		else
		{
			if (checked)
				setBackgroundResource(R.drawable.list_item_bg_selected);
			else
				setBackgroundResource(R.drawable.list_item_bg_general);
		}
	}

	private void init(Context context)
	{
		setOrientation(HORIZONTAL);
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		touchDelegateHost = new TouchDelegateHost(this);

		// Convert 20 dip of touch extra to actual pixels.
		touchExtraPx = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// ----------------------------------
	// Touch areas and state.
	// ----------------------------------

	/**
	 * Adds a touch area for the {@link TouchDelegate}.
	 * 
	 * @param bounds
	 *          area bounds in parent coordinates
	 * @param delegate
	 *          view to which touch events will be forwarded
	 */
	private void addTouchArea(Rect bounds, View delegate)
	{
		touchDelegateHost.addDelegate(new TouchDelegate(bounds, delegate));
		touchAreas.add(new TouchArea(bounds));
	}

	/**
	 * checked setter.
	 */
	private void setChecked(boolean isChecked, boolean force)
	{
		if ((checked != isChecked) || force)
		{
			checked = isChecked;
			checkmark.setImageResource(checked ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);

			updateBackground();
		}
	}

	/**
	 * @return View represents the contents of this view - everything except
	 *         checkmark.
	 */
	public View getContentView()
	{
		return contentView;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		checkmark = (ImageButton) findViewById(R.id.lta__checkmark);
		setItemViewEnabled(true);

		contentView = findViewById(R.id.lta__content);
		if (contentView == null)
		{
			throw new RuntimeException("Content view not found.");
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		// Determine whether our size has changed since our last layout.
		final int width = r - l;
		final int height = b - t;
		if (width != lastWidth || height != lastHeight)
		{
			lastWidth = width;
			lastHeight = height;

			touchDelegateHost.clearDelegates();
			if (checkmark != null)
			{
				// Set our checkmark to receive touch events for its size area.
				addTouchArea(new Rect(width - checkmark.getWidth() - touchExtraPx, 0, width, height),
						checkmark);
			}
			setTouchDelegate(touchDelegateHost);
		}
	}

	/**
	 * Enable or disable this item view.
	 * 
	 * @param enabled
	 *          whether or not listeners are enabled
	 */
	public void setItemViewEnabled(boolean enabled)
	{
		if (this.enabled != enabled)
		{
			this.enabled = enabled;

			if (enabled)
			{
				checkmark.setOnClickListener(new CheckmarkClickListener(this));

				setChecked(false, true);
			}
			else
			{
				checkmark.setImageResource(R.drawable.btn_check_off_disabled_holo_light);
				checkmark.setOnClickListener(null);

				updateBackground();
			}
		}
	}

	public void setItemViewSelected(boolean selected)
	{
		setChecked(selected, false);
	}
	
	/**
	 * Sets the listener listening to touches to large areas.
	 * 
	 * @param listener
	 *          the listener receiving touches
	 */
	public void setOnLargeTouchableAreasListener(TouchableAreaListener listener)
	{
		this.listener = listener;
	}

	// ----------------------------------
	// Constructor methods.
	// ----------------------------------
	public LargeTouchableAreasView(Context context)
	{
		super(context);
		init(context);
	}

	public LargeTouchableAreasView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
}
