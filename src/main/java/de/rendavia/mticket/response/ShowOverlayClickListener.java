/*
 * On click, shows the map overlay with animation and an idle timeout of 300000, following the
 * location if the screen's flag says so.
 */
package de.rendavia.mticket.response;

import android.view.View;

class ShowOverlayClickListener implements View.OnClickListener {

    final MapScreen fragment;

    ShowOverlayClickListener(MapScreen fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.mapController.setOverlayVisible(fragment.followLocation, true, 300000L);
    }
}
