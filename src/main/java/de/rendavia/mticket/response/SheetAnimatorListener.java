/*
 * Listens to the collapse animation built by LayoutPassListener and hides the indeterminate
 * progress indicator while it runs. If the animation was not cancelled, it clears the screen's
 * pendingAnimation and pushes the prepared filter sheet onto the page stack.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;

class SheetAnimatorListener implements Animator.AnimatorListener {
    final LayoutPassListener owner;
    /**
     * Set on cancel, because onAnimationEnd also follows a cancel and must then skip the push.
     */
    private boolean finished;

    SheetAnimatorListener(LayoutPassListener obj) {
        this.owner = obj;
        finished = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.owner.talnolorContext.getApp().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.owner.talnolorContext.getApp().setProgressBarIndeterminateVisibility(true);
        if (!finished) {
            owner.owner.pendingAnimation = null;
            owner.owner.talnolorContext.getApp().pushPageOnCurrentStack(owner.sheet, null, 7);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        owner.owner.talnolorContext.getApp().setProgressBarIndeterminateVisibility(true);
        finished = true;
    }
}
