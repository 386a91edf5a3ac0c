/*
 * Loads a tile from the tiles cache directory for a FilesystemTileModule and has the provider
 * decode it. Returns null when there is no provider, no file, or an exception occurs.
 */
package de.rendavia.mticket.response;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;

public class FilesystemTileLoader extends TileLoader {
    final FilesystemTileModule module;

    public FilesystemTileLoader(FilesystemTileModule module, TalnolorContext context) {
        super(module, context);
        this.module = module;
    }

    @Override
    public Drawable loadTile(MapMarker tile) {
        Drawable drawable = null;
        if (module.getProvider() != null) {
            // The name is the provider's cache key plus ".tile", the same name TileFileCache.save
            // writes, so downloaded tiles are found here.
            File tileFile = new File(FilesystemTileModule.getCacheDirectory(context), module.getProvider().getCacheKey(tile) + ".tile");
            if (tileFile.exists()) {
                try {
                    drawable = module.getProvider().decodeFile(tileFile.getPath());
                    long now = System.currentTimeMillis();
                    // A file older than maxAgeMs is still returned but marked with state {-1}. The
                    // default maxAgeMs is 86,400,000 ms, one day.
                    boolean outOfDate = tileFile.lastModified() < now - module.maxAgeMs;
                    if (outOfDate) {
                        // mark the tile as out of date
                        drawable.setState(new int[]{-1});
                    }
                } catch (Exception e) {
                    Log.w("TileFilesystemModule.TileLoader", "@loadTile: " + e.getMessage());
                }
            }
        }
        return drawable;
    }
}
