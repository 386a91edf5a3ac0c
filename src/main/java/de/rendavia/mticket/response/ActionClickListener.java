/*
 * Forwards a click on the view it is attached to into a nearby refresh on the map screen it was
 * built with.
 */
package de.rendavia.mticket.response;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final MapScreen fragment;

    ActionClickListener(MapScreen fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.refreshNearby();
    }
}
