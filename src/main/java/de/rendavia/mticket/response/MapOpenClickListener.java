/*
 * Opens the stopover options dialog for a target location, but only when the fragment's stopover
 * state is set and its parent screen is a ConnectionDetailsFragment. Otherwise the click does
 * nothing.
 */
package de.rendavia.mticket.response;

import android.view.View;

class MapOpenClickListener implements View.OnClickListener {
    final ConnectionDetailsFragment owner;
    private LocationItem target;

    public MapOpenClickListener(ConnectionDetailsFragment owner, LocationItem target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.stopoverState.isSet() && (this.owner.parentScreen instanceof ConnectionDetailsFragment)) {
            this.owner.talnolorContext.getApp().pushDialog(new StopoverOptionsDialog(this.owner, this.owner.talnolorContext, this.target, this.owner, (ConnectionDetailsFragment) this.owner.parentScreen));
        }
    }
}
