package de.rendavia.mticket.response;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Waits for two layout passes before building and starting the details animations.
 */
class LayoutWaiter implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Number of layout rounds since initialization.
     */
    int layoutCount;

    /**
     * The target of the layouting.
     */
    ViewGroup target;

    /**
     * The parent container of the target container.
     */
    ViewGroup parent;

    /**
     * The connection of interest that may have changed.
     */
    Trip connection;

    /**
     * The screen shown after the animation.
     */
    BaseScreenFragment resultSink;

    public LayoutWaiter(ConnectionOverviewScreen owner, BaseScreenFragment resultSink, ViewGroup target, ViewGroup parent, Trip connection) {
        this.owner = owner;
        layoutCount = 0;
        this.target = target;
        this.parent = parent;
        this.connection = connection;
        this.resultSink = resultSink;
    }

    final ConnectionOverviewScreen owner;

    /**
     * Builds and starts the animations on the second layout pass.
     */
    @Override
    public void onGlobalLayout() {
        // request another layout pass until the second one
        if (++layoutCount < 2) {
            // First pass only: another layout is requested so sizes are final before the animators
            // are built.
            target.requestLayout();
            return;
        }

        // remove the listener
        if (TalnolorUtils.getSdkVersion() >= 16) {
            // Removing the listener keeps later layout passes from rebuilding and restarting the
            // animations; the older method name serves SDK versions below 16.
            target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        // Both animators are built while the target is still attached, before it is removed below.
        owner.collapseAnimator = ConnectionAnimations.buildDetailsCollapseAnimation(owner.detailsContainer, target, owner.segmentViews, parent, connection, owner.talnolorContext);
        owner.expandAnimator = ConnectionAnimations.buildDetailsExpandAnimation(owner.detailsContainer, target, owner.segmentViews, parent, connection, owner.talnolorContext);

        // Busy indicator handling during the expand animation.
        owner.expandAnimator.addListener(new ProgressAnimatorListener(this));

        // remove the target from its parent
        ((ViewGroup) target.getParent()).removeView(target);
        // Dropped so this listener no longer holds the detached view.
        target = null;

        // when we're done animating, send the user where they wanted to go
        owner.collapseAnimator.addListener(new FinishAnimatorListener(this));

        // start the animation sequence
        owner.collapseAnimator.start();
    }
}
