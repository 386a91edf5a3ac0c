/*
 * Button handler that switches the map between modes 0 and 1 and swaps the button icon to match.
 */
package de.rendavia.mticket.response;

import android.view.View;

class ToggleIconClickListener implements View.OnClickListener {

    final MapScreen fragment;

    ToggleIconClickListener(MapScreen fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // Mode 1 becomes 0, and any other value becomes 1. Example: 0 becomes 1, 1 becomes 0, 2
        // becomes 1.
        fragment.mapMode = fragment.mapMode == 1 ? 0 : 1;
        fragment.mapController.setZoom(fragment.mapMode);
        // The satellite icon is shown in mode 1 and the map icon otherwise.
        fragment.mapModeButton.setImageBitmap((fragment.mapMode == 1) ? MapScreen.satelliteIcon : MapScreen.mapIcon);
    }
}
