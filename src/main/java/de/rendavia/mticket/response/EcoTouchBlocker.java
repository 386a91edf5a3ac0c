/*
 * Returning true from onTouch marks every touch event on the attached view as consumed, so the
 * view's own touch handling does not run.
 */
package de.rendavia.mticket.response;

import android.view.MotionEvent;
import android.view.View;

import de.talnolor.framework.QixxitEcoIndicator;

/**
 * Consumes all touch events.
 */
public class EcoTouchBlocker implements View.OnTouchListener {
    final QixxitEcoIndicator indicator;

    public EcoTouchBlocker(QixxitEcoIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
