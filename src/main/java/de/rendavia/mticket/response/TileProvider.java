package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.Locale;

/**
 * Source of map tiles: the URL of each tile, the key it is cached under and the decoding of its
 * image.
 */
public class TileProvider {
    private final String name;
    /**
     * Format pattern with %1$d zoom, %2$d x and %3$d y.
     */
    private final String urlPattern;
    private final int tileSize;

    public TileProvider(String name, String urlPattern, int tileSize) {
        this.name = name;
        this.urlPattern = urlPattern;
        this.tileSize = tileSize;
    }

    /**
     * The base map: 256-pixel tiles from the URL pattern URL_MAP_TILES of the server config.
     */
    public static TileProvider create(TalnolorContext context) {
        return new TileProvider("base", context.getConfig().getValue("URL_MAP_TILES"), 256);
    }

    public int getTileSize() {
        return tileSize;
    }

    /**
     * One subdirectory per provider and zoom level, e.g. "base/12/2200/1343".
     */
    public String getCacheKey(MapMarker tile) {
        return name + "/" + tile.getZoom() + "/" + tile.getX() + "/" + tile.getY();
    }

    /**
     * Null when the provider has no URL pattern.
     */
    public String getUrl(MapMarker tile) {
        return (urlPattern == null) ? null : String.format(Locale.US, urlPattern, tile.getZoom(), tile.getX(), tile.getY());
    }

    public Drawable decodeFile(String path) {
        return toDrawable(BitmapFactory.decodeFile(path));
    }

    public Drawable decodeStream(InputStream in) {
        return toDrawable(BitmapFactory.decodeStream(in));
    }

    /**
     * An image that does not decode gives null.
     */
    private static Drawable toDrawable(Bitmap bitmap) {
        return (bitmap == null) ? null : new BitmapDrawable(bitmap);
    }
}
