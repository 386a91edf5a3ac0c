/*
 * On click, resets the owning screen's map view and then restarts its idle timer.
 */
package de.rendavia.mticket.response;

import android.view.View;

class ClearClickListener implements View.OnClickListener {

    final MapScreen fragment;

    ClearClickListener(MapScreen fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.mapController.resetView();
        fragment.resetIdleTimer();
    }
}
