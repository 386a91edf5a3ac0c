package de.rendavia.mticket.response;

import android.view.View;

/**
 * Applies arrowVisible to the arrow; GONE also frees the indicator's space. Nothing happens while the view
 * is null.
 */
class VisibilityRunnable implements Runnable {

    final PageItem owner;

    VisibilityRunnable(PageItem outer) {
        owner = outer;
    }

    @Override
    public void run() {
        if (owner.arrowView != null) {
            owner.arrowView.setVisibility(owner.arrowVisible ? View.VISIBLE : View.GONE);
        }
    }
}
