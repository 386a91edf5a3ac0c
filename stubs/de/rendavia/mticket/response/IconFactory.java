package de.rendavia.mticket.response;

import android.graphics.Bitmap;

/**
 * Stand-in for the map engine's marker image factory. A bitmap is copied, so the caller may
 * recycle its own.
 */
public class IconFactory {

    public static IconDescriptor fromBitmap(Bitmap bitmap) {
        return new IconDescriptor(bitmap.copy(Bitmap.Config.ARGB_8888, false), 0);
    }

    public static IconDescriptor fromResource(int resourceId) {
        return new IconDescriptor(null, resourceId);
    }
}
