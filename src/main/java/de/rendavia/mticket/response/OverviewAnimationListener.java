/*
 * Animator listener for the overview transition: after an end that was not preceded by a cancel,
 * it has the owner finish the transition, and in both cases it clears the owner's overlayView.
 * Android calls onAnimationCancel before onAnimationEnd, so the flag is already set when the end
 * arrives.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;

class OverviewAnimationListener implements Animator.AnimatorListener
{
    final ConnectionOverviewScreen owner;
    boolean cancelled;

    OverviewAnimationListener(ConnectionOverviewScreen owner)
    {
        this.owner = owner;
        cancelled = false;
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        if(!cancelled)
            owner.finishTransition();
        owner.overlayView = null;
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {
        cancelled = true;
    }
}
