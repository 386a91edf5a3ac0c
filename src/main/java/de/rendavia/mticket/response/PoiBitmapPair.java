package de.rendavia.mticket.response;

import android.graphics.Bitmap;

/**
 * Holds two POIs with a bitmap and scale, matching the arguments of MapDisplay.addPoiPair. It has no
 * setters.
 */
class PoiBitmapPair {
    private LocationItem first;
    private LocationItem second;
    private Bitmap bitmap;
    private float scale;

    public PoiBitmapPair(LocationItem first, LocationItem second, Bitmap bitmap, float scale) {
        this.first = first;
        this.second = second;
        this.bitmap = bitmap;
        this.scale = scale;
    }

    public LocationItem getFirst() {
        return first;
    }

    public LocationItem getSecond() {
        return second;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getScale() {
        return scale;
    }
}
