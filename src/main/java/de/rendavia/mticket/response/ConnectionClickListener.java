/*
 * Clicking asks the screen behind the given runnable to open its connection selection, passing in
 * that screen's pending selection and the screen itself.
 */
package de.rendavia.mticket.response;

import android.view.View;

/**
 * Forwards clicks to the owning screen's connection selection.
 */
class ConnectionClickListener implements View.OnClickListener {
    final UpdateNoConnectionsRunnable owner;

    /**
     * Constructor.
     */
    ConnectionClickListener(UpdateNoConnectionsRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.owner.openConnectionSelection(owner.owner.pendingSelection, owner.owner);
    }
}
