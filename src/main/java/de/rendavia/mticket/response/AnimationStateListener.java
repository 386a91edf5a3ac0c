/*
 * Keeps the app's busy flag in step with an animation of the connection details fragment: it is
 * cleared when the animation starts and set again when the animation ends or is cancelled.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;

class AnimationStateListener implements Animator.AnimatorListener {
    final ConnectionDetailsFragment owner;

    AnimationStateListener(ConnectionDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.owner.talnolorContext.getApp().setBusy(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.owner.talnolorContext.getApp().setBusy(true);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        this.owner.talnolorContext.getApp().setBusy(true);
    }

    /**
     * Repeats leave the flag as it is.
     */
    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
