package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.rendavia.mticket.response.MenuBadgeListener;

/**
 * Stand-in for the sliding menu library: a frame that holds the activity's content above a side
 * menu. Showing the menu moves the content aside to the right; a swipe or a touch on the moved
 * content brings it back.
 */
public class SlidingMenu extends FrameLayout {

    /** Share of the width that the shown menu takes. */
    private static final float MENU_SHARE = 0.8f;

    /** Holds the menu frame on the left, hidden while the content shows. */
    private final LinearLayout behind;

    /** Holds the menu view above its footer view. */
    private final LinearLayout menuFrame;

    private final int touchSlop;

    /** The activity's content, moved into this view by attachToActivity. */
    private View content;

    private View selectedView;

    /** 0: a swipe from the left margin opens the menu, 1: a swipe anywhere, 2: no swipe. */
    private int touchModeAbove;

    private MenuBadgeListener openListener;

    private boolean menuShowing;

    private boolean tracking;

    private float downX;

    /**
     * Inflated from a layout.
     */
    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new LinearLayout(context);
        behind.setWeightSum(1f);
        behind.setVisibility(INVISIBLE);
        menuFrame = new LinearLayout(context);
        menuFrame.setOrientation(LinearLayout.VERTICAL);
        behind.addView(menuFrame, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, MENU_SHARE));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the activity's content inside this view, and this view in its place. Style 0 takes the
     * whole window content, action bar included; 1 takes only the content view.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) (slideStyle == 0 ? activity.getWindow().getDecorView()
            : activity.findViewById(android.R.id.content));
        content = parent.getChildAt(0);
        parent.removeView(content);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the menu, shown above the footer, which may be null.
     */
    public void setMenu(View menu, View footer) {
        menuFrame.removeAllViews();
        menuFrame.addView(menu, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        if (footer != null) {
            menuFrame.addView(footer,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /**
     * Hides the menu and shows the content, moving it back when animated.
     */
    public void showContent(boolean animate) {
        show(false, animate);
    }

    /**
     * Whether the menu shows.
     */
    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * Marks the given menu item as the selected one; null clears the mark.
     */
    public void setSelectedView(View view) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedView = view;
        if (view != null) {
            view.setSelected(true);
        }
    }

    /**
     * The listener's badges are updated each time the menu opens.
     */
    public void setOnOpenListener(MenuBadgeListener listener) {
        openListener = listener;
    }

    private void show(boolean showMenu, boolean animate) {
        menuShowing = showMenu;
        if (showMenu) {
            behind.setVisibility(VISIBLE);
            if (openListener != null) {
                openListener.updateMenuBadges();
            }
        }
        float x = showMenu ? getWidth() * MENU_SHARE : 0;
        content.animate().cancel();
        if (animate) {
            content.animate().translationX(x).withEndAction(new Runnable() {
                @Override
                public void run() {
                    behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
                }
            });
        } else {
            content.setTranslationX(x);
            behind.setVisibility(showMenu ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Takes a swipe to the right that the touch mode allows, and any touch on the moved content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            tracking = !menuShowing
                && (touchModeAbove == 1 || touchModeAbove == 0 && downX < getWidth() / 10f);
        }
        if (menuShowing) {
            return downX >= content.getTranslationX();
        }
        return tracking && ev.getActionMasked() == MotionEvent.ACTION_MOVE
            && ev.getX() - downX > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (menuShowing && downX >= content.getTranslationX()) {
                show(false, true);
            } else if (tracking && ev.getX() - downX > touchSlop) {
                show(true, true);
            }
        }
        return menuShowing || tracking;
    }
}
