/*
 * Callbacks the map uses to get a POI's icon, report selection and zoom, and ask whether a POI is
 * drawn.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;

public interface MapMarkerRenderer {
    void onPoiSelected(LocationItem poi, boolean selected);

    Bitmap getPoiIcon(LocationItem poi);

    void onZoom(float x, float y, float zoom);

    boolean isPoiRendered(LocationItem poi);
}
