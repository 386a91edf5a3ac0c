package de.rendavia.mticket.response;

import java.util.LinkedList;

/**
 * One module of a tile layer: it queues tile requests and runs up to maxLoaders loaders, which
 * report each tile to the callback. A disabled module hands every request straight on.
 */
public abstract class BitmapHolder {
    private final int maxLoaders;
    final ImageLoadListener callback;
    private TileProvider provider;
    private final LinkedList<MapMarker> queue = new LinkedList<MapMarker>();
    private int runningLoaders;
    private volatile boolean enabled = true;

    protected BitmapHolder(int maxLoaders, ImageLoadListener callback, TileProvider provider) {
        this.maxLoaders = maxLoaders;
        this.callback = callback;
        this.provider = provider;
    }

    public TileProvider getProvider() {
        return provider;
    }

    /**
     * Queued tiles of the old provider are dropped.
     */
    public void setProvider(TileProvider provider) {
        this.provider = provider;
        reset();
    }

    public int getMinZoom() {
        return 0;
    }

    public int getMaxZoom() {
        return 18;
    }

    /**
     * A loader that takes tiles from this module's queue until it is empty.
     */
    protected abstract Runnable createLoader();

    /**
     * A tile already queued is not queued twice. The newest request is loaded first, as it is the
     * one most likely still on screen.
     */
    public void requestTile(MapMarker tile) {
        if (!enabled) {
            callback.onImageReady(tile, this);
            return;
        }
        boolean startLoader = false;
        synchronized (queue) {
            if (!queue.contains(tile)) {
                queue.addFirst(tile);
            }
            if (runningLoaders < maxLoaders) {
                runningLoaders++;
                startLoader = true;
            }
        }
        if (startLoader) {
            new Thread(createLoader()).start();
        }
    }

    /**
     * The next tile to load, or null when the queue is empty; a loader that gets null ends.
     */
    MapMarker nextTile() {
        synchronized (queue) {
            if (queue.isEmpty()) {
                runningLoaders--;
                return null;
            }
            return queue.removeFirst();
        }
    }

    public void reset() {
        synchronized (queue) {
            queue.clear();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            reset();
        }
    }
}
