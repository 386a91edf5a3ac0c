/*
 * Download module that holds the HTTP parameters and the TileSink that stores downloaded tiles,
 * and creates a TileDownloadLoader for each load.
 */
package de.rendavia.mticket.response;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TileDownloadModule extends BitmapHolder {
    final TileSink saver;
    final HttpParams httpParams;
    private TalnolorContext context;

    public TileDownloadModule(TalnolorContext context, TileProvider provider, ImageLoadListener callback) {
        // The default saver is a new TileFileCache, which starts a cache-size scan in its
        // constructor and writes into the directory FilesystemTileLoader reads.
        this(context, provider, new TileFileCache(context), callback);
    }

    public TileDownloadModule(TalnolorContext context, TileProvider provider, TileSink saver, ImageLoadListener callback) {
        super(4, callback, provider);
        this.saver = saver;
        this.context = context;
        this.httpParams = new BasicHttpParams();
        // Connect timeout and socket read timeout are both 10,000 ms.
        HttpConnectionParams.setConnectionTimeout(this.httpParams, 10000);
        HttpConnectionParams.setSoTimeout(this.httpParams, 10000);
    }

    @Override
    protected Runnable createLoader() {
        return new TileDownloadLoader(this, context);
    }

}
