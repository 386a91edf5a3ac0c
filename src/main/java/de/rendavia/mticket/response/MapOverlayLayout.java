/*
 * FrameLayout used for map overlays that only adds a reference to its owning MapScreen.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.widget.FrameLayout;

class MapOverlayLayout extends FrameLayout {

    final MapScreen owner;

    MapOverlayLayout(MapScreen owner, Context context) {
        super(context);

        this.owner = owner;
    }
}
