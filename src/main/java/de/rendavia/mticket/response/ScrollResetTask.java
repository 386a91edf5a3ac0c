package de.rendavia.mticket.response;

import android.view.View;

/**
 * Scrolls the overlay to a third of the content width, hides it and shows the content view.
 */
class ScrollResetTask implements Runnable {
    final UpdateNoConnectionsRunnable owner;

    /**
     * Constructor.
     */
    ScrollResetTask(UpdateNoConnectionsRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Needs a first child in the content container; a 900 px wide child scrolls the overlay to
        // 300.
        owner.owner.scrollOverlay.scrollTo(owner.owner.contentContainer.getChildAt(0).getWidth() / 3, 0);
        owner.owner.scrollOverlay.setVisibility(View.GONE);
        owner.owner.contentView.setVisibility(View.VISIBLE);
    }
}
