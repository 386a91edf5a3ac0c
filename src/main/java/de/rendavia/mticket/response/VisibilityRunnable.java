package de.rendavia.mticket.response;

import android.view.View;

/**
 * Applies arrowVisible to the arrow; GONE also frees the indicator's space. Nothing happens while the view
 * is null.
 */
class VisibilityRunnable implements Runnable {

    final ListItem2 owner;

    VisibilityRunnable(ListItem2 outer) {
        owner = outer;
    }

    @Override
    public void run() {
        if (owner.arrowView != null) {
            owner.arrowView.setVisibility(owner.arrowVisible ? View.VISIBLE : View.GONE);
        }
    }
}
