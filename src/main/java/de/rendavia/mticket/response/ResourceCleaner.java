package de.rendavia.mticket.response;

/**
 * Drops the cached images and their tables, so they are loaded again for a new language.
 */
final class ResourceCleaner {
    private ResourceCleaner() {
    }

    static void clear() {
        BitmapLoader.clearCaches();
    }
}
