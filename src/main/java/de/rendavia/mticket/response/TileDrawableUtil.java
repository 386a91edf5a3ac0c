package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Checks on tile drawables.
 */
public class TileDrawableUtil {

    /**
     * A bitmap tile is empty when it has no bitmap or when its bitmap was recycled, as LruTileMap
     * does on eviction.
     */
    public static boolean isEmpty(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap == null || bitmap.isRecycled();
        }
        return false;
    }
}
