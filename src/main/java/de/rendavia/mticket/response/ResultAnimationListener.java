/*
 * Listens to the navigation animation built by ResultLayoutListener. It calls setBusy(false) when
 * the animation starts and setBusy(true) when it ends or is cancelled, and only after an end that
 * was not cancelled pushes the stored page onto the current stack with the listener's target
 * value.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;

class ResultAnimationListener implements Animator.AnimatorListener
{
    final ResultLayoutListener owner;
    private boolean cancelled;

    ResultAnimationListener(ResultLayoutListener owner)
    {
        this.owner = owner;
        cancelled = false;
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        owner.owner.talnolorContext.getApp().setBusy(false);
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        // setBusy(true) runs on both cancel and end, so a cancelled animation calls it twice.
        owner.owner.talnolorContext.getApp().setBusy(true);
        // If cancel was reported, the screen switch is skipped. navAnimation is cleared either
        // way.
        if(!cancelled)
            owner.owner.talnolorContext.getApp().pushPageOnCurrentStack(owner.page, owner.owner, owner.target);
        owner.owner.navAnimation = null;
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {
        owner.owner.talnolorContext.getApp().setBusy(true);
        cancelled = true;
    }
}
