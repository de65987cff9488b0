/*
 * Stand-in for the sliding-menu container of an outside library that no registry serves, written
 * from the app's callers (BaseSlidingActivity, MenuFragment, the helper SlidingActivityHelper):
 * a ViewGroup holding the menu (behind) and the content (above); the menu shows when the content
 * slides right by the menu's width, the screen width minus the behind offset.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {
    /** A horizontal drag anywhere on the content opens or closes the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** Drags on the closed content do nothing; an open menu still closes by a touch on the content. */
    public static final int TOUCHMODE_NONE = 2;

    private final int touchSlop;

    private View menu;
    private View content;
    private boolean menuShowing;
    private boolean slidingEnabled = true;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;

    // left edge of the content: 0 closed, the menu width open, in between while dragged
    private int contentOffset;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Puts v behind the content as the menu, replacing any earlier menu view. */
    public void setMenu(View v, ViewGroup.LayoutParams params) {
        if (menu != null) {
            removeView(menu);
        }
        menu = v;
        if (v != null) {
            addView(v, 0, params);
        }
        updateMenuVisibility();
    }

    /** Puts v above the menu as the content, replacing any earlier content view. */
    public void setContent(View v, ViewGroup.LayoutParams params) {
        if (content != null) {
            removeView(content);
        }
        content = v;
        if (v != null) {
            addView(v, params);
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Slides the content right so the menu shows; does nothing while sliding is disabled. */
    public void showMenu() {
        if (!slidingEnabled) {
            return;
        }
        menuShowing = true;
        settle();
    }

    /** Slides the content back over the menu. */
    public void showContent() {
        menuShowing = false;
        settle();
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** With sliding disabled the menu closes and neither toggle nor a drag opens it. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
        if (!enabled && menuShowing) {
            showContent();
        }
    }

    /** TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE: whether a drag on the content opens the menu. */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /** The drawable painted along the content's left edge while the menu shows. */
    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    /** How much of the content stays in view at the right while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void settle() {
        dragging = false;
        moveContent(menuShowing ? getMenuWidth() : 0);
    }

    private void moveContent(int offset) {
        contentOffset = offset;
        if (content != null) {
            content.offsetLeftAndRight(offset - content.getLeft());
        }
        updateMenuVisibility();
        invalidate();
    }

    // The menu stays hidden while the content covers it: the content may have no background.
    private void updateMenuVisibility() {
        if (menu != null) {
            menu.setVisibility(menuShowing || dragging ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (menu != null) {
            menu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset),
                    MeasureSpec.EXACTLY), heightSpec);
        }
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        final int menuWidth = Math.max(0, width - behindOffset);
        if (!dragging) {
            contentOffset = menuShowing ? menuWidth : 0;
        }
        if (menu != null) {
            menu.layout(0, 0, menuWidth, height);
        }
        if (content != null) {
            content.layout(contentOffset, 0, contentOffset + width, height);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && shadowWidth > 0 && content != null && contentOffset > 0) {
            final int left = content.getLeft();
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        }
    }

    // An open menu takes touches on the uncovered content; a closed one only in fullscreen mode.
    private boolean canDrag() {
        return menuShowing ? downX >= contentOffset : touchModeAbove == TOUCHMODE_FULLSCREEN;
    }

    private boolean startDrag(MotionEvent ev) {
        final float dx = ev.getX() - downX;
        final float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            lastX = ev.getX();
            updateMenuVisibility();
            return true;
        }
        return false;
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastX = downX;
        dragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || content == null) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            down(ev);
            // a touch on the content beside an open menu closes it and reaches no child
            return menuShowing && canDrag();
        case MotionEvent.ACTION_MOVE:
            return canDrag() && startDrag(ev);
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || content == null) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            down(ev);
            return canDrag();
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                final int offset = (int) (contentOffset + ev.getX() - lastX);
                lastX = ev.getX();
                moveContent(Math.max(0, Math.min(getMenuWidth(), offset)));
            } else if (canDrag()) {
                startDrag(ev);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                // the menu stays open when dragged past half its width
                menuShowing = contentOffset > getMenuWidth() / 2;
                settle();
            } else if (menuShowing && canDrag()) {
                showContent();
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            settle();
            return true;
        default:
            return true;
        }
    }
}
