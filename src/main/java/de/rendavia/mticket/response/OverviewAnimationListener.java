package de.rendavia.mticket.response;

class OverviewAnimationListener implements TransitionListener
{
    final ConnectionOverviewScreen owner;
    boolean cancelled;

    OverviewAnimationListener(ConnectionOverviewScreen owner)
    {
        this.owner = owner;
        cancelled = false;
    }

    @Override
    public void onAnimationStart(TransitionAnimator animation)
    {
    }

    @Override
    public void onAnimationRepeat(TransitionAnimator animation)
    {
    }

    /**
     * finishTransition runs only if no cancel was reported. overlayView is cleared either way.
     */
    @Override
    public void onAnimationEnd(TransitionAnimator animation)
    {
        if(!cancelled)
            owner.finishTransition();
        owner.overlayView = null;
    }

    @Override
    public void onAnimationCancel(TransitionAnimator animation)
    {
        cancelled = true;
    }
}
