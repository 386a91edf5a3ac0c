package de.rendavia.mticket.response;

class ResultAnimationListener implements TransitionListener
{
    final ResultLayoutListener owner;
    private boolean cancelled;

    ResultAnimationListener(ResultLayoutListener owner)
    {
        this.owner = owner;
        cancelled = false;
    }

    /**
     * The busy flag is cleared while the animation runs and set again on end or cancel.
     */
    @Override
    public void onAnimationStart(TransitionAnimator animation)
    {
        owner.owner.talnolorContext.getApp().setBusy(false);
    }

    @Override
    public void onAnimationRepeat(TransitionAnimator animation)
    {
    }

    @Override
    public void onAnimationEnd(TransitionAnimator animation)
    {
        owner.owner.talnolorContext.getApp().setBusy(true);
        // If cancel was reported, the screen switch is skipped. navAnimation is cleared either
        // way.
        if(!cancelled)
            owner.owner.talnolorContext.getApp().showScreen(owner.page, owner.owner, owner.target);
        owner.owner.navAnimation = null;
    }

    @Override
    public void onAnimationCancel(TransitionAnimator animation)
    {
        owner.owner.talnolorContext.getApp().setBusy(true);
        cancelled = true;
    }
}
