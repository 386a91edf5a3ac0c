package de.rendavia.mticket.response;

/**
 * Module that reads tiles from local files. Files older than maxAgeMs are still shown but flagged.
 */
public class FilesystemTileModule extends BitmapHolder {
    final long maxAgeMs;
    private AppContextProvider2 context;

    public FilesystemTileModule(AppContextProvider2 context, TileProvider provider, ImageLoadListener callback) {
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
        this(context, provider, 1000 * 60 * 60 * 24, callback);
    }

    public FilesystemTileModule(AppContextProvider2 context, TileProvider provider, long maxAgeMs, ImageLoadListener callback) {
        super(8, callback, provider);
        this.maxAgeMs = maxAgeMs;
        this.context = context;
    }

    @Override
    public Runnable createLoader() {
        return new FilesystemTileLoader(this, context);
    }

}
