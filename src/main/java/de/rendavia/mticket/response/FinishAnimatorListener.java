/*
 * Tracks the collapse animation. It clears the app's busy state while the animation runs and sets
 * it again on end or cancel. The result screen is pushed only when the animation ends without a
 * cancel, and the owner's collapse animator reference is cleared at every end.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;

/**
 * An animator listener that shows the result screen once the animation ends without being cancelled.
 */
class FinishAnimatorListener implements Animator.AnimatorListener {
    final LayoutWaiter owner;
    private boolean cancelled;

    /**
     * Constructor.
     */
    FinishAnimatorListener(LayoutWaiter owner) {
        this.owner = owner;
        cancelled = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.owner.talnolorContext.getApp().setBusy(false);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // ignored
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.owner.talnolorContext.getApp().setBusy(true);
        // Android calls onAnimationCancel before onAnimationEnd, so the flag is already set when a
        // cancelled run gets here, and the push is skipped.
        if (!cancelled) {
            owner.owner.talnolorContext.getApp().pushPageOnCurrentStack(owner.resultSink, owner.owner, 7);
        }
        owner.owner.collapseAnimator = null;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        owner.owner.talnolorContext.getApp().setBusy(true);
        cancelled = true;
    }
}
