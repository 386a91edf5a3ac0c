/*
 * Turns horizontal fling gestures into showing or hiding the given eco indicator: a right-to-left
 * swipe shows it, and a left-to-right swipe hides it. It always returns false.
 */
package de.rendavia.mticket.response;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import de.talnolor.framework.QixxitEcoIndicator;

public class EcoFlingListener extends GestureDetector.SimpleOnGestureListener {
    final QixxitEcoIndicator indicator;

    private EcoFlingListener(QixxitEcoIndicator indicator) {
        this.indicator = indicator;
    }

    public EcoFlingListener(QixxitEcoIndicator indicator, EcoTouchBlocker touchBlocker) {
        this(indicator);
    }

    /**
     * Triggers when a fling gesture occurs on the indicator button (for "drawer"-like sliding).
     */
    @Override
    public boolean onFling(MotionEvent lastDown, MotionEvent lastTouchEvent, float velocityX, float velocityY) {
        try {
            // Flings that travel more than 250 pixels vertically do not count as horizontal swipes
            // and change nothing.
            if (Math.abs(lastDown.getY() - lastTouchEvent.getY()) > 250) {
                return false;
            }

            // right to left swipe
            if (lastDown.getX() - lastTouchEvent.getX() > 120 && Math.abs(velocityX) > 200) {

                // A swipe counts when it travels more than 120 pixels to the left and its
                // horizontal speed is above 200. For example, a move from x 400 to x 250 at speed
                // 300 shows the indicator.
                indicator.applyVisibility(View.VISIBLE);

            }
            // left to right swipe
            else if (lastTouchEvent.getX() - lastDown.getX() > 120 && Math.abs(velocityX) > 200) {

                indicator.applyVisibility(View.GONE);
            }
        } catch (Exception e) {
            // nothing
        }
        return false;
    }
}
