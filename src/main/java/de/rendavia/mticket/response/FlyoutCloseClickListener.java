/*
 * Close-button handler for the station flyout: asks the flyout's listener, if there is one, to
 * invalidate the map, then runs onLeave on owner.owner.
 */
package de.rendavia.mticket.response;

import android.view.View;

class FlyoutCloseClickListener implements View.OnClickListener {
    final StationFlyoutMap owner;

    FlyoutCloseClickListener(StationFlyoutMap o) {
        owner = o;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.invalidateMap();
        }
        owner.owner.onLeave();
    }
}
