/*
 * Waits for the detail page's content view to be laid out twice, then builds and starts the
 * navigation animation between the owning detail fragment and that page. The constructor cancels
 * and clears any animator the owner still holds. On the second pass the listener unregisters
 * itself, picks the collapse or the expand animation by the owner's mode, detaches the page's
 * content view and attaches a ResultAnimationListener that pushes the stored page when the
 * animation ends.
 */
package de.rendavia.mticket.response;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class ResultLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{
    final ConnectionDetailsFragment owner;
    int layoutPasses;
    /**
     * overview holds the constructor's page argument, whose view is measured and animated, while
     * page holds its parent argument, the fragment pushed once the animation ends.
     */
    ConnectionDetailsFragment overview;
    Trip journeyRequest;
    BaseScreenFragment page;
    boolean forward;
    int target;

    public ResultLayoutListener(ConnectionDetailsFragment owner, BaseScreenFragment parent, ConnectionDetailsFragment page, Trip connection, boolean forwardTransition, int expandMode)
    {
        this.owner = owner;
        layoutPasses = 0;
        overview = page;
        journeyRequest = connection;
        this.page = parent;
        forward = forwardTransition;
        target = expandMode;
        if(owner.animator != null)
            owner.animator.cancel();
        owner.animator = null;
    }

    @Override
    public void onGlobalLayout()
    {
        // the animation is started only after the second layout pass
        layoutPasses++;
        if(layoutPasses < 2)
        {
            // The first pass only requests another layout, so the animation is built on the second
            // pass from the view's measurements after it.
            overview.getContentView().requestLayout();
        } else
        {
            if(TalnolorUtils.getSdkVersion() >= 16)
                overview.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            else
                overview.getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            // mode 4 collapses and every other value expands. The content view is
            // detached only after the animation has been built from it.
            if(owner.mode == 4)
                owner.navAnimation = ConnectionAnimations.buildGuidanceCollapseAnimation(owner.contentView, overview, journeyRequest, forward);
            else
                owner.navAnimation = ConnectionAnimations.buildGuidanceExpandAnimation(owner.contentView, overview, journeyRequest, forward);
            ((ViewGroup)overview.getContentView().getParent()).removeView(overview.getContentView());
            owner.navAnimation.addListener(new ResultAnimationListener(this));
            owner.animator = null;
            owner.navAnimation.start();
        }
    }
}
