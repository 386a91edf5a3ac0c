/*
 * Turns a mostly vertical pinch on the details fragment into a switch between mode 2 and mode 4.
 * Spreading in mode 2 opens mode 4, and pinching in mode 4 opens mode 2. onScaleBegin resets the
 * flags, onScale tracks direction and span changes, and onScaleEnd builds the new fragment at most
 * once.
 */
package de.rendavia.mticket.response;

import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ConnectionDetailsFragment owner;
    /**
     * These are the finger spans from the previous onScale call. They carry over between gestures
     * because onScaleBegin does not reset them.
     */
    private float lastHeight;
    private float lastWidth;
    /**
     * Never reset, so this listener performs at most one switch.
     */
    private boolean scaleHandled = false;
    private boolean scaleUp;
    private boolean verticalGesture;

    ZoomGestureListener(ConnectionDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Direction follows the latest scale step, so a gesture that spreads and then pinches
        // counts as a pinch.
        this.scaleUp = detector.getScaleFactor() > 1.0f;
        if (!(this.owner.lastTouchEvent == null || this.owner.lastTouchEvent.getPointerCount() < 2)) {
            float currentHeight = Math.abs(this.owner.lastTouchEvent.getY(0) - this.owner.lastTouchEvent.getY(1));
            float currentWidth = Math.abs(this.owner.lastTouchEvent.getX(0) - this.owner.lastTouchEvent.getX(1));
            // The gesture stops counting as vertical once the horizontal span changes more than
            // the vertical span in one step; a tie keeps it vertical. Spans going from 100x100 to
            // 180x110 give 80 against 10, so the gesture stays vertical.
            if (Math.abs(currentHeight - this.lastHeight) < Math.abs(currentWidth - this.lastWidth)) {
                this.verticalGesture = false;
            }
            this.lastHeight = currentHeight;
            this.lastWidth = currentWidth;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        this.verticalGesture = true;
        this.scaleUp = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (this.verticalGesture && !this.scaleHandled) {
            if (this.owner.mode == 2 && this.scaleUp) {
                this.scaleHandled = true;
                this.owner.skipTransition = true;
                // The fragment from create supplies the content view that is attached invisibly,
                // and guidanceView is handed to ResultLayoutListener together with it.
                final ConnectionDetailsFragment guidanceView = new ConnectionDetailsFragment(this.owner.talnolorContext, this.owner.connection, this.owner.parentScreen, this.owner.request, 4);
                guidanceView.setSkipTransition(true);
                ConnectionDetailsFragment overview = ConnectionDetailsFragment.create(this.owner.talnolorContext, this.owner.connection, this.owner.parentScreen, this.owner.request, 4);
                ViewGroup root = (ViewGroup) overview.getContentView();
                // The listener is registered and a layout is requested before the view is added,
                // so the listener runs on a layout pass after attachment.
                root.getViewTreeObserver().addOnGlobalLayoutListener(new ResultLayoutListener(this.owner, guidanceView, overview, this.owner.connection, this.owner.beforeStart, 9));
                root.requestLayout();
                // The view is invisible, so it is laid out in the owner's parent without being
                // seen.
                root.setVisibility(View.INVISIBLE);
                ViewGroup parent = (ViewGroup) this.owner.contentView.getParent();
                parent.addView(root);
                parent.invalidate();
            } else if (this.owner.mode == 4 && !this.scaleUp) {
                this.scaleHandled = true;
                this.owner.skipTransition = true;
                final ConnectionDetailsFragment detailsView = new ConnectionDetailsFragment(this.owner.talnolorContext, this.owner.connection, this.owner.parentScreen, this.owner.request, 2);
                detailsView.setSkipTransition(true);
                ConnectionDetailsFragment guidance = ConnectionDetailsFragment.create(this.owner.talnolorContext, this.owner.connection, this.owner.parentScreen, this.owner.request, 2);
                ViewGroup root = (ViewGroup) guidance.getContentView();
                root.getViewTreeObserver().addOnGlobalLayoutListener(new ResultLayoutListener(this.owner, detailsView, guidance, this.owner.connection, this.owner.beforeStart, 9));
                root.requestLayout();
                root.setVisibility(View.INVISIBLE);
                ViewGroup parent = (ViewGroup) this.owner.contentView.getParent();
                parent.addView(root);
                parent.invalidate();
            }
        }
    }
}
