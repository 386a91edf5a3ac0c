/*
 * Turns horizontal swipes on ListView rows into dismissals. onTouch records the row under
 * ACTION_DOWN, drags it on ACTION_MOVE once past the touch slop, and on ACTION_UP either slides it
 * back or slides it off by the full width; DismissAnimationEnd then calls performDismiss, which
 * collapses the row's height and queues a PendingDismiss. CollapseAnimationEnd decrements
 * pendingAnimations and, when it reaches zero, reports all queued positions to the DismissCallback
 * at once. The gesture fields live from DOWN to UP, and setEnabled, driven by the listener from
 * makeScrollListener, gates new gestures.
 */
package de.rendavia.mticket.response;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Thresholds come from ViewConfiguration scaled for screen density; the fling bounds are in
     * pixels per second, matching computeCurrentVelocity(1000) below.
     */
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animationTime;

    private VelocityTracker velocityTracker;
    private float downX;
    private boolean swiping;

    private View downView;
    private int downPosition;
    /**
     * Starts at 1 so onTouch reads the list's width on the first event; any value under 2 is read
     * again, so a list not yet laid out (width 0) is retried on the next event.
     */
    private int viewWidth = 1;
    ListView listView;
    DismissCallback dismissCallback;
    private boolean disabled;

    /**
     * Shared with CollapseAnimationEnd: pendingAnimations rises once per row sent off screen and
     * falls once per finished collapse, and the queued rows are reported only when it is back at
     * zero.
     */
    List<PendingDismiss> pendingDismisses = new ArrayList<PendingDismiss>();
    int pendingAnimations = 0;
    private SwipeDirection direction;

    public SwipeTouchListener(ListView listView, DismissCallback dismissCallback,
                              SwipeDirection direction) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        this.direction = direction;
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources()
                .getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.dismissCallback = dismissCallback;
    }

    public SwipeTouchListener(ListView listView, DismissCallback dismissCallback) {
        this(listView, dismissCallback, SwipeDirection.BOTH);

    }

    /**
     * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
     *
     * @param enabled Whether the callback should be invoked when the user performs a
     *                swipe-to-dismiss gesture.
     */
    public void setEnabled(boolean enabled) {
        disabled = !enabled;
    }

    /**
     * Returns an {@link android.widget.AbsListView.OnScrollListener} to be
     * added to the {@link ListView} using
     * {@link ListView#setOnScrollListener(android.widget.AbsListView.OnScrollListener)}.
     * It pauses this listener while the list view is being scrolled by touch.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new SwipePauseScrollListener(this);
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: {
                if (!disabled) {
                    // Null when the touch lands outside every row, for example below the last one.
                    downView = findChildViewUnder(motionEvent);
                    // A down that misses every row leaves no tracker of an earlier gesture behind.
                    velocityTracker = null;
                    if (downView != null) {
                        downX = motionEvent.getRawX();
                        downPosition = listView.getPositionForView(downView);
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                    }
                    // The down is still passed to the view's own onTouchEvent so the list keeps
                    // its normal press handling, and returning true keeps this listener receiving
                    // the MOVE and UP of the gesture.
                    view.onTouchEvent(motionEvent);
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP: {
                // A null tracker means the down missed every row, so there is nothing to settle.
                if (velocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                // Velocities are in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(velocityTracker.getXVelocity());
                float velocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Example: on a 1080 px list (half is 540 by integer division) a 600 px drag left
                // dismisses to the left; a shorter drag still dismisses if the fling speed lies
                // within the bounds and beats the vertical speed. Both need swiping, so a tap
                // never dismisses.
                if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity && velocityY < velocityX
                        && swiping) {
                    dismiss = true;
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                // Vetoes a dismissal against the allowed direction: for LEFT a net rightward drag,
                // for RIGHT a net leftward drag or a leftward final velocity.
                if ((deltaX > 0 && direction == SwipeDirection.LEFT)
                        || (deltaX < 0 && direction == SwipeDirection.RIGHT)
                        || (velocityTracker.getXVelocity() < 0 && direction == SwipeDirection.RIGHT)) {
                    dismiss = false;
                }
                // A dismiss slides the row off by the full width and chains to performDismiss; a
                // cancel slides it back and clears the listener, because animate() returns the
                // view's reused animator and an earlier DismissAnimationEnd would otherwise fire
                // again.
                if (dismiss) {
                    // dismiss
                    final View downView = this.downView; // downView gets null'd before animation ends
                    final int downPosition = this.downPosition;
                    // Counted before the slide starts; the matching decrement happens in
                    // CollapseAnimationEnd after the height animation.
                    ++pendingAnimations;
                    this.downView.animate()
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .setDuration(animationTime)
                            .setListener(new DismissAnimationEnd(this, downView, downPosition));
                } else {
                    // cancel
                    this.downView.animate()
                            .translationX(0)
                            .setDuration(animationTime)
                            .setListener(null);
                }
                // Clearing the gesture state makes a later UP or MOVE without a DOWN on a row do
                // nothing.
                velocityTracker = null;
                downX = 0;
                downView = null;
                downPosition = AdapterView.INVALID_POSITION;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || disabled) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                // Example: with direction LEFT a drag of +30 px becomes 0, so the row never moves
                // right and never crosses the slop that way.
                if (direction == SwipeDirection.LEFT) {
                    deltaX = Math.min(0, deltaX);
                } else if (direction == SwipeDirection.RIGHT) {
                    deltaX = Math.max(0, deltaX);
                }
                // Once past the slop, swiping stays true until ACTION_UP.
                if (Math.abs(deltaX) > touchSlop) {
                    swiping = true;
                    // Stops parent views from taking over the rest of this gesture.
                    listView.requestDisallowInterceptTouchEvent(true);

                    // Cancel the ListView's own touch handling
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // The cancel keeps the original pointer index bits so the list sees a
                    // well-formed event for the same pointer; it is sent again on every move past
                    // the slop.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                }

                if (swiping) {
                    // The row follows the finger by the clamped horizontal distance.
                    downView.setTranslationX(deltaX);
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Returns the {@link View} of the child whose bounds contain the x,y
     * raw coordinates of the {@code event}.
     */
    protected View findChildViewUnder(MotionEvent event) {
        Rect childRect = new Rect();
        View child = null;

        // Find the child view that was touched (perform a hit test)
        final int childCount = listView.getChildCount();
        int[] listViewCoordinates = new int[2];
        listView.getLocationOnScreen(listViewCoordinates);

        // Raw coordinates are screen-based while hit rects are relative to the list, so the list's
        // screen offset is subtracted first.
        int x = (int) event.getRawX() - listViewCoordinates[0];
        int y = (int) event.getRawY() - listViewCoordinates[1];

        // If no child contains the point, such as below the last row, the result is null.
        for (int i = 0; i < childCount; i++) {
            child = listView.getChildAt(i);
            child.getHitRect(childRect);
            if (childRect.contains(x, y)) {
                return child;
            }
        }

        return null;
    }

    /**
     * Animates the dismissed view's height down to collapse the space it occupied
     * and queues it as a pending dismiss.
     */
    final void performDismiss(final View dismissView, final int dismissPosition) {

        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        // Captured before shrinking so CollapseAnimationEnd can restore the rows to it.
        final int originalHeight = dismissView.getHeight();

        // Runs from the full height down to 1 px over animationTime ms; HeightUpdateListener
        // applies each value.
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{originalHeight, 1}).setDuration(animationTime);

        animator.addListener(new CollapseAnimationEnd(this, originalHeight));

        animator.addUpdateListener(new HeightUpdateListener(this, lp, dismissView));

        // Queued before the animator starts, so the row is in the list when its collapse ends.
        pendingDismisses.add(new PendingDismiss(this, dismissPosition, dismissView));
        animator.start();
    }
}
