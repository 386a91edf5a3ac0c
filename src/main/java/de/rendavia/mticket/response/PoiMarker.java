/*
 * Mutable record of one POI marker: its owning screen, the POI, its icon and its selected and
 * visible flags, all set by the constructor.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;

class PoiMarker {

    final MapScreen owner;

    public LocationItem poi;
    public Bitmap icon;
    public boolean selected;
    public boolean visible;

    public PoiMarker(MapScreen owner, LocationItem poi, Bitmap icon, boolean selected, boolean visible) {
        this.owner = owner;
        this.poi = poi;
        this.icon = icon;
        this.selected = selected;
        this.visible = visible;
    }
}
