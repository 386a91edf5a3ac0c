/*
 * Background thread that runs trimToLimit once, so old tile files are deleted off the caller's
 * thread.
 */
package de.rendavia.mticket.response;

class CacheTrimThread extends Thread {
    final TileFileCache cache;

    CacheTrimThread(TileFileCache cache) {
        super();
        this.cache = cache;
    }

    @Override
    public void run() {
        this.cache.trimToLimit();
    }
}
