package de.rendavia.mticket.response;

import java.io.File;

/**
 * Module that reads tiles from local files. Files older than maxAgeMs are still shown but flagged.
 */
public class FilesystemTileModule extends BitmapHolder {
    private static File cacheDirectory;
    final long maxAgeMs;
    private TalnolorContext context;

    public FilesystemTileModule(TalnolorContext context, TileProvider provider, ImageLoadListener callback) {
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
        this(context, provider, 1000 * 60 * 60 * 24, callback);
    }

    public FilesystemTileModule(TalnolorContext context, TileProvider provider, long maxAgeMs, ImageLoadListener callback) {
        super(8, callback, provider);
        this.maxAgeMs = maxAgeMs;
        this.context = context;
    }

    /**
     * The directory of the tile files, "tiles" in the app's cache directory. It is always the same
     * File, so it can serve as the lock of the file cache.
     */
    static synchronized File getCacheDirectory(TalnolorContext context) {
        if (cacheDirectory == null) {
            cacheDirectory = new File(context.getContext().getCacheDir(), "tiles");
        }
        return cacheDirectory;
    }

    @Override
    public Runnable createLoader() {
        return new FilesystemTileLoader(this, context);
    }

}
