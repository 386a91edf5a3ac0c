package de.rendavia.mticket.response;

import android.view.View;

/**
 * Opens a new connection request from the clicked station or stopover.
 */
class LocationClickListener implements View.OnClickListener {
    final ConnectionDetailsFragment owner;
    private final LocationItem location;

    LocationClickListener(ConnectionDetailsFragment owner, LocationItem location) {
        this.owner = owner;
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        owner.openRequest(location);
    }
}
