/*
 * Listener for the countdown button: records result -2 and issues cancel, so the watcher calls
 * okListener when one is set.
 */
package de.rendavia.mticket.response;

import android.view.View;

class OkClickListener implements View.OnClickListener {

    final DialogBuilder owner;

    OkClickListener(DialogBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.owner.result = -2;
        owner.owner.onAction(owner.owner.cancelCommand, owner.owner);
    }
}
