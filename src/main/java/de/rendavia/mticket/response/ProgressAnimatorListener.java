/*
 * Attached to the expand animation, this listener clears the app's busy state when the animation
 * starts. It sets the busy state again when the animation ends or is cancelled, and unlike the
 * finish listener it opens no screen.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;

/**
 * A listener that turns off the busy screen while animating.
 */
class ProgressAnimatorListener implements Animator.AnimatorListener {
    final LayoutWaiter owner;

    /**
     * Constructor.
     */
    ProgressAnimatorListener(LayoutWaiter owner) {
        this.owner = owner;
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
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        owner.owner.talnolorContext.getApp().setBusy(true);
    }
}
