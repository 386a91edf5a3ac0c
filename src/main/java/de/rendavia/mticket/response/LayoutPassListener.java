/*
 * The constructor prepares a ProductFilterView sheet over both shared requests, whose
 * ActionHandler pushes the screen onto the page stack again. The collapse animation is stored in
 * the screen's pendingAnimation and the expand animation in exitAnimation, each with its own
 * listener. SheetAnimatorListener pushes the sheet once the collapse ends.
 */
package de.rendavia.mticket.response;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Waits for the second layout pass, then builds and starts the product filter animations
 * for the given container.
 */
class LayoutPassListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ConnectionRequestScreen owner;
    final ViewGroup container;
    int layoutPassCount;
    BaseScreenFragment sheet;

    LayoutPassListener(ConnectionRequestScreen obj, ViewGroup group) {
        this.owner = obj;
        container = group;
        layoutPassCount = 0;
        sheet = new ProductFilterView(owner.talnolorContext, owner,
                new JourneyRequest[]{ConnectionRequestScreen.connectionRequest, ConnectionRequestScreen.returnRequest},
                new ActionHandler(this), 0);
    }

    @Override
    public void onGlobalLayout() {
        // The first pass only asks the scroller for another layout: count 1 triggers a relayout,
        // and count 2 builds the animations.
        if (++layoutPassCount < 2)
            owner.requestScroller.requestLayout();
        else {
            // The listener is removed first so that later layout passes do not build and start the
            // animations again.
            owner.requestScroller.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            owner.pendingAnimation = ConnectionAnimations.
                    buildProductFilterCollapseAnimation(owner.requestView, container);
            owner.pendingAnimation.addListener(new SheetAnimatorListener(this));
            owner.exitAnimation = ConnectionAnimations.
                    buildProductFilterExpandAnimation(owner.requestView, container);
            owner.exitAnimation.addListener(new PanelAnimatorListener(this));

            ((ViewGroup) container.getParent()).removeView(container);
            owner.pendingAnimation.start();
        }
    }
}
