/*
 * Access-ordered LinkedHashMap from MapMarker to Drawable that backs TileMemoryCache. Removing a
 * tile recycles its bitmap unless the tile is at zoom 0. Zoom-0 tiles are never evicted: past
 * maxSize, an eldest tile with another zoom is removed, while a zoom-0 eldest is moved to the
 * newest end.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LruTileMap extends LinkedHashMap {
    private int maxSize;

    @Override
    public Object remove(Object key) {
        return removeTile(key);
    }

    public LruTileMap(int maxSize) {
        super(maxSize, .75F, true);
        this.maxSize = maxSize;

    }

    /**
     * The limit only grows; smaller values are ignored.
     */
    public void setMaxSize(int maxSize) {
        if (maxSize > this.maxSize) {
            this.maxSize = maxSize;

        }
    }

    public Drawable removeTile(Object key) {
        Drawable drawable = null;
        if (key instanceof MapMarker) {
            MapMarker tile = ((MapMarker) key);
            drawable = (Drawable) super.remove(key);
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // Zoom-0 bitmaps are kept alive because zoom-0 entries are never meant to leave
                // the map.
                if (bitmap != null && tile.getZoom() != 0) {
                    bitmap.recycle();
                }
            }
        }
        return drawable;
    }

    @Override
    public void clear() {
        // Keeps zoom-0 tiles, since removeTilesOfOtherZoom(0) only removes tiles whose zoom is
        // neither 0 nor the given level.
        removeTilesOfOtherZoom(0);
    }

    public void removeTilesOfOtherZoom(int zoom) {
        @SuppressWarnings("unchecked") Iterator<MapMarker> iter = keySet().iterator();
        // Keys are gathered first and removed afterwards, because removing during the keySet
        // iteration would throw ConcurrentModificationException.
        List<MapMarker> markersToRemove = new LinkedList<MapMarker>();
        while (iter.hasNext()) {
            MapMarker current = iter.next();
            if (current.getZoom() != 0 && current.getZoom() != zoom) {
                markersToRemove.add(current);
            }
        }
        for (MapMarker marker : markersToRemove) {
            removeTile(marker);
        }
        markersToRemove.clear();
    }

    @Override
    protected boolean removeEldestEntry(@SuppressWarnings("rawtypes") Map.Entry eldest) {
        // tiles of zoom level 0 are never evicted; they are moved to the end instead
        if (size() > maxSize && ((MapMarker) eldest.getKey()).getZoom() != 0) {
            // Removing here instead of returning true sends the eldest through removeTile, so its
            // bitmap is recycled. Example: maxSize 6 and a 7th put with a zoom-3 eldest leave 6
            // entries.
            removeTile(eldest.getKey());
        } else if (size() > maxSize) {
            // Removing the eldest and putting it back moves the zoom-0 entry to the most recent
            // end. The method returns false, so LinkedHashMap itself never evicts.
            super.remove(eldest.getKey());
            put(eldest.getKey(), eldest.getValue());
        }
        return false;
    }

}
