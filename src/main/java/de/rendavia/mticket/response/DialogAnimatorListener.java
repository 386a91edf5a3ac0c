/*
 * When the animation ends without a cancel, calls onEnterAnimation on the screen, and clears the
 * screen's exitAnimation reference at every end.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;

class DialogAnimatorListener implements Animator.AnimatorListener {
    final ConnectionRequestScreen owner;
    /**
     * Set on cancel, because Android calls onAnimationEnd after a cancel as well and the enter
     * callback must then be skipped.
     */
    boolean cancelled;

    DialogAnimatorListener(ConnectionRequestScreen obj) {
        this.owner = obj;
        cancelled = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled)
            owner.onEnterAnimation();
        owner.exitAnimation = null;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }
}
