/*
 * Refreshes the details fragment's content when its open animation finishes normally and skips the
 * refresh after a cancel. In both cases it clears the fragment's openAnimation reference.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;

class DetailsStateListener implements Animator.AnimatorListener {
    final ConnectionDetailsFragment owner;
    /**
     * Set by onAnimationCancel. It is volatile so that onAnimationEnd sees the value.
     */
    volatile boolean finished;

    DetailsStateListener(ConnectionDetailsFragment owner) {
        this.owner = owner;
        this.finished = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        this.finished = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!this.finished) {
            this.owner.refreshContent();
        }
        this.owner.openAnimation = null;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
