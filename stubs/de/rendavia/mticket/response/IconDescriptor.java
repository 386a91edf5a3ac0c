package de.rendavia.mticket.response;

import android.graphics.Bitmap;

/**
 * Stand-in for the map engine's marker image: a bitmap or a drawable resource id.
 */
public class IconDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    IconDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
