/*
 * Keeps a tile layer's memory cache, tile provider and message handler, and requires the view to
 * be a MapView. When a drawable arrives through onDrawableReady, it is cached and the handler gets
 * message 0 if the tile is inside the visible range at the map's current zoom, otherwise message
 * 2. onImageReady sends message 1. Subclasses supply tile lookup, reset, enabling and the zoom
 * range. Replacing the provider empties the cache.
 */
package de.rendavia.mticket.response;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import de.talnolor.tiles.views.MapView;

public abstract class AbstractTileLayer implements ImageLoadListener {
    protected TalnolorContext context;
    private final Rect bounds;
    private View view;
    private TileProvider provider;
    protected Handler handler;
    protected final TileMemoryCache memoryCache;

    public AbstractTileLayer(TalnolorContext context, TileProvider provider, View view, Handler handler, TileMemoryCache memoryCache) {
        this.bounds = new Rect();
        // A null view fails the instanceof test as well, so it also ends in the exception.
        if (!(view instanceof MapView) || (view == null)) {
            throw new IllegalArgumentException("Parameter view must be of type de.talnolor.tiles.views.MapView or com.google.android.maps.MapView");
        }
        // Passing null gets a fresh TileMemoryCache with its default size.
        if (memoryCache == null) {
            this.memoryCache = new TileMemoryCache();
        } else {
            this.memoryCache = memoryCache;
        }
        this.view = view;
        this.handler = handler;
        this.provider = provider;
        this.context = context;
    }

    /**
     * Base behaviour activates nothing and returns false; ModularTileLayer overrides it.
     */
    public boolean activate(TileSourceType type) {
        return false;
    }

    public abstract void reset();

    public abstract void setEnabled(boolean enabled);

    public abstract Drawable getTile(MapMarker tile);

    public abstract int getMinZoom();

    public abstract int getMaxZoom();

    public TileMemoryCache getMemoryCache() {
        return memoryCache;
    }

    public TileProvider getProvider() {
        return provider;
    }

    public void setProvider(TileProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException("Provider can not be null");
        }
        this.provider = provider;
        // Cached drawables came from the old provider, so they are dropped.
        clearCache();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCacheSize(int size) {
        this.memoryCache.resize(size);
    }

    public void clearCache() {
        this.memoryCache.clear();
    }

    public void trimCache(int zoom) {
        this.memoryCache.trim(zoom);
    }

    @Override
    public void onDrawableReady(MapMarker tile, Drawable drawable) {
        // A null drawable is not cached, but the handler is still notified below.
        if (drawable != null) {
            this.memoryCache.putTile(tile, drawable);
        }
        if ((handler != null) && (view instanceof MapView)) {
            MapView mapView = (MapView) view;
            TileGrid grid = mapView.getTileProjection();
            // Half the pixel size at the current zoom is added to both corners of the grid bounds.
            // The shifted bounds are then divided by the tile size to get tile indices. Example:
            // tileSize 256 and shifted left 600, right 1400 give columns 600/256=2 and 1400/256=5;
            // the start then drops to 1.
            int offset = grid.getPixelSize(grid.getZoom()) >> 1;
            this.bounds.set(grid.getBounds());
            this.bounds.offset(offset, offset);
            int tileSize = grid.getTileSize();
            Point startTile = new Point(bounds.left / tileSize, bounds.top / tileSize);
            Point endTile = new Point(bounds.right / tileSize, bounds.bottom / tileSize);
            // Starting one tile earlier also counts a tile that is only partly visible at the left
            // or top edge.
            startTile.offset(-1, -1);
            // tell the handler whether the tile lies in the visible range of the current zoom level
            if (tile.getZoom() != mapView.getZoom()) {
                this.handler.sendEmptyMessage(2);
            } else {
                // Both ends are inclusive.
                if ((tile.getX() >= startTile.x) && (tile.getX() <= endTile.x) && (tile.getY() >= startTile.y) && (tile.getY() <= endTile.y)) {
                    this.handler.sendEmptyMessage(0);
                } else {
                    this.handler.sendEmptyMessage(2);
                }
            }
        }

    }

    @Override
    public void onImageReady(MapMarker tile, BitmapHolder holder) {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }
}
