/*
 * Wrapper around LruTileMap guarded by a read-write lock: lookups and resize take the read lock,
 * while put, clear and trim take the write lock.
 */
package de.rendavia.mticket.response;

import android.graphics.drawable.Drawable;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TileMemoryCache {
    private final LruTileMap lruMap;
    private final ReadWriteLock lock;

    public TileMemoryCache() {
        this(5);
    }

    public TileMemoryCache(int size) {
        super();
        this.lock = new ReentrantReadWriteLock();
        // Capacity is size times 1.25, truncated: the default 5 gives 6.
        this.lruMap = new LruTileMap((int) (size * 1.25));
    }

    public void resize(int size) {
        lock.readLock().lock();
        this.lruMap.setMaxSize((int) (size * 1.25));
        lock.readLock().unlock();
    }

    public Drawable getCached(MapMarker tile) {
        Drawable tileDrawable;
        lock.readLock().lock();
        try {
            tileDrawable = ((Drawable) this.lruMap.get(tile));
        } finally {
            lock.readLock().unlock();
        }
        return tileDrawable;
    }

    public void putTile(MapMarker tile, Drawable drawable) {
        // A null drawable is ignored.
        if (drawable != null) {
            lock.writeLock().lock();
            this.lruMap.put(tile, drawable);
            lock.writeLock().unlock();
        }
    }

    public void clear() {
        lock.writeLock().lock();
        this.lruMap.clear();
        lock.writeLock().unlock();
    }

    public void trim(int level) {
        lock.writeLock().lock();
        // Keeps tiles at the given level and at zoom 0.
        this.lruMap.removeTilesOfOtherZoom(level);
        lock.writeLock().unlock();
    }
}
