package de.rendavia.mticket.response;

import android.view.View;

/**
 * Applies indicatorVisible; GONE also frees the indicator's space. Nothing happens while the view
 * is null.
 */
class VisibilityRunnable implements Runnable {

    final ListItem2 owner;

    VisibilityRunnable(ListItem2 outer) {
        owner = outer;
    }

    @Override
    public void run() {
        if (owner.indicatorView != null) {
            owner.indicatorView.setVisibility(owner.indicatorVisible ? View.VISIBLE : View.GONE);
        }
    }
}
