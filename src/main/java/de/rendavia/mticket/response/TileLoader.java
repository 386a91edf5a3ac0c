package de.rendavia.mticket.response;

import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * Loads the tiles queued in its module, one after the other. A loaded tile goes to the callback
 * as a drawable; a tile that is missing or out of date (state -1) is also handed on, so the next
 * module in the chain can fetch it.
 */
public abstract class TileLoader implements Runnable {
    private final BitmapHolder module;
    protected final TalnolorContext context;

    protected TileLoader(BitmapHolder module, TalnolorContext context) {
        this.module = module;
        this.context = context;
    }

    protected abstract Drawable loadTile(MapMarker tile);

    @Override
    public void run() {
        MapMarker tile;
        while ((tile = module.nextTile()) != null) {
            Drawable drawable = null;
            try {
                drawable = loadTile(tile);
            } catch (Exception e) {
                // an unknown host comes through loadTile unchecked; the tile counts as missing
                Log.w("TileLoader", "@run: " + e.getMessage());
            }
            if (drawable != null) {
                module.callback.onDrawableReady(tile, drawable);
            }
            if (drawable == null || isOutOfDate(drawable)) {
                module.callback.onImageReady(tile, module);
            }
        }
    }

    private static boolean isOutOfDate(Drawable drawable) {
        for (int state : drawable.getState()) {
            if (state == -1) {
                return true;
            }
        }
        return false;
    }
}
