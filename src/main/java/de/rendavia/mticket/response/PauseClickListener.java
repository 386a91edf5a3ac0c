/*
 * On click, pauses the owning screen's map display. Unlike the clear and stop listeners, it does
 * not restart the idle timer.
 */
package de.rendavia.mticket.response;

import android.view.View;

class PauseClickListener implements View.OnClickListener {

    final MapScreen fragment;

    PauseClickListener(MapScreen fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.mapController.pause();
    }
}
