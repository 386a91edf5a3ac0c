/*
 * On click, reloads the map display and then restarts the screen's idle timer.
 */
package de.rendavia.mticket.response;

import android.view.View;

class StopClickListener implements View.OnClickListener {

    final MapScreen fragment;

    StopClickListener(MapScreen fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.mapController.reload();
        fragment.resetIdleTimer();
    }
}
