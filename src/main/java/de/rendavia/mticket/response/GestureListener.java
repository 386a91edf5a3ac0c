package de.rendavia.mticket.response;

import android.view.GestureDetector;
import android.view.MotionEvent;

import de.talnolor.tiles.views.MapView;

/**
 * One-finger gestures on a MapView: drag scrolls, fling scrolls on through the view's scroller,
 * and a double tap zooms in. Moves of more than one finger are left to the MultiTouchHandler.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final MapView view;

    public GestureListener(MapView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        view.getScroller().forceFinished(true);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e2.getPointerCount() > 1) {
            return false;
        }
        view.scrollBy((int) distanceX, (int) distanceY);
        return true;
    }

    /**
     * MapView.scrollTo keeps each step of the fling on the map.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        view.getScroller().fling(view.getScrollX(), view.getScrollY(), (int) -velocityX, (int) -velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        view.invalidate();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return view.zoomIn();
    }
}
