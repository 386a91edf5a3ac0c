/*
 * Moves one child of the page's content layout from fromIndex to toIndex on the UI thread. A
 * LayoutTransition is attached only around the remove and re-add, so just this move is animated
 * and later rebuilds are not.
 */
package de.rendavia.mticket.response;

import android.animation.LayoutTransition;
import android.view.View;

class ChildMoveAnimator implements Runnable {

    final ChildMover owner;

    ChildMoveAnimator(ChildMover owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Move the view to its new position
        View v = owner.owner.contentLayout.getChildAt(owner.fromIndex);
        owner.owner.contentLayout.setLayoutTransition(new LayoutTransition());
        owner.owner.contentLayout.removeViewAt(owner.fromIndex);
        owner.owner.contentLayout.addView(v, owner.toIndex);
        owner.owner.contentLayout.setLayoutTransition(null);

    }

}
