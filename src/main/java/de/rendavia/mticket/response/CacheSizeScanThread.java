/*
 * Background thread that resets the shared byte total, recounts it by walking the tiles directory,
 * and trims the cache if the total exceeds 5 << 20 = 5,242,880 bytes.
 */
package de.rendavia.mticket.response;

class CacheSizeScanThread extends Thread {
    final TileFileCache cache;

    CacheSizeScanThread(TileFileCache cache) {
        super();
        this.cache = cache;
    }

    @Override
    public void run() {
        TileFileCache.totalSize = 0;
        this.cache.measureSize(FilesystemTileModule.getCacheDirectory(this.cache.context));
        if (TileFileCache.totalSize > 5 << 20) {
            this.cache.trimToLimit();
        }
    }
}
