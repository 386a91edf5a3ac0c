package de.rendavia.mticket.response;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Module that reads tiles from the archive tiles.zip in the tile cache directory. Each entry is
 * named like a cached tile file: the provider's cache key plus ".tile".
 */
public class ZipFileModule extends BitmapHolder {
    final ZipFile archive;
    private final TalnolorContext context;

    /**
     * Throws when the archive is missing or unreadable.
     */
    public ZipFileModule(TalnolorContext context, TileProvider provider, ImageLoadListener callback) throws IOException {
        super(1, callback, provider);
        this.context = context;
        this.archive = new ZipFile(new File(FilesystemTileModule.getCacheDirectory(context), "tiles.zip"));
    }

    @Override
    protected Runnable createLoader() {
        return new TileLoader(this, context) {
            @Override
            protected Drawable loadTile(MapMarker tile) {
                Drawable drawable = null;
                ZipEntry entry = (getProvider() == null) ? null : archive.getEntry(getProvider().getCacheKey(tile) + ".tile");
                if (entry != null) {
                    InputStream in = null;
                    try {
                        in = archive.getInputStream(entry);
                        drawable = getProvider().decodeStream(in);
                    } catch (IOException e) {
                        Log.w("ZipFileModule.TileLoader", "@loadTile: " + e.getMessage());
                    } finally {
                        StreamUtil.close(in);
                    }
                }
                return drawable;
            }
        };
    }
}
