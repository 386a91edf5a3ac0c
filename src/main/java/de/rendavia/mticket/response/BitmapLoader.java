/*
 * Loads a bitmap from a named drawable, from one tile in a strip of equal-width tiles inside it,
 * or from raw image bytes. Whenever a step fails it uses a shared "broken file" image instead.
 * loadDrawable decodes named drawables unscaled, and createTile crops one tile and scales it to
 * the density that applyDensity recorded. Three static tables cache decoded drawables, id tables
 * and scaled tiles for all instances until clearCaches drops them.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import de.talnolor.android.qixxit.R;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

public final class BitmapLoader {
    /**
     * Last densityDpi read by applyDensity; it is static, so all instances share it, and it is 0
     * until the first named drawable is loaded.
     */
    private static int screenDensity = 0;

    private int sourceX = 0;
    private int sourceY = 0;
    private boolean broken;
    private Bitmap bitmap;

    //
    // Constructors
    //

    public BitmapLoader(TalnolorContext context, String baseName) {
        // A null id and tile count -1 make the whole image width one tile at index 0.
        this(context, baseName, null, -1, false);
    }

    public BitmapLoader(TalnolorContext context, String baseName, String id) {
        // Tile count 0 makes createTile use square tiles whose width equals the image height.
        this(context, baseName, id, 0, false);
    }

    public BitmapLoader(TalnolorContext context, String baseName, String id,
                        boolean alwaysScale) {
        this(context, baseName, id, 0, alwaysScale);
    }

    public BitmapLoader(TalnolorContext context, String baseName, int numericId) {
        this(context, baseName, numericId, 0, false);
    }

    public BitmapLoader(TalnolorContext context, String baseName, int numericId,
                        int tileCount, boolean alwaysScale) {
        // loadDrawable runs first, as an argument, and so records the screen density that
        // createTile scales to.
        this.bitmap = createTile(context, baseName,
                loadDrawable(context, baseName, alwaysScale), numericId, tileCount,
                alwaysScale);
    }

    public BitmapLoader(TalnolorContext context, String baseName, String id,
                        int tileCount, boolean alwaysScale) {
        // This must run before the lookup below, because loadDrawable creates drawableCache.
        Bitmap baseImage = loadDrawable(context, baseName, alwaysScale);

        Hashtable<?, ?> resource;
        {
            // The id table is keyed by baseName without the _small suffix, so both size variants
            // share one table.
            resource = (Hashtable<?, ?>) drawableCache.get(baseName);
            if (resource == null) {
                resource = TalnolorTexts.loadProperties(context, baseName);
                if (resource != null) {
                    drawableCache.put(baseName, resource);
                }
            }
        }

        int numericId = 0;
        try {
            if (id != null) {
                // The table maps string ids to tile indexes. A missing table, a missing key or a
                // non-numeric value raises a RuntimeException here, and the catch then shows the
                // broken image. With a null id the index stays 0.
                numericId = Integer.parseInt((String) resource.get(id));
            }
        } catch (RuntimeException e) {
            this.bitmap = loadBrokenImage(context);
            return;
        }
        this.bitmap = createTile(context, baseName, baseImage, numericId,
                tileCount, alwaysScale);
    }

    public BitmapLoader(TalnolorContext context, byte[] data) {
        this(context, data, 0, data.length);
    }

    public BitmapLoader(TalnolorContext context, byte[] data, int offset,
                        int length) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data,
                    offset, length);
            // Any exception while decoding data from offset for length bytes lands in the catch
            // and yields the broken image.
            this.bitmap = ((BitmapDrawable) BitmapDrawable.createFromStream(
                    inputStream, "")).getBitmap();
            inputStream.close();
        } catch (Exception e) {
            this.bitmap = loadBrokenImage(context);
        }
    }

    //
    // Private methods
    //

    private Bitmap createTile(TalnolorContext context, String baseName,
                              Bitmap baseImage, int numericId, int tileCount, boolean alwaysScale) {
        int tileWidth;

        // Example for a 96x32 image: -1 gives one 96-wide tile, 0 gives 32-wide square tiles, and
        // 4 gives 24-wide tiles. Index 2 with square tiles needs (2+1)*32 = 96 ≤ 96 and crops x 64
        // to 96. Index 3 needs 128 and gets the broken image.
        if (tileCount == -1) {
            // No tile splitting horizontally

            tileWidth = baseImage.getWidth();
        } else {
            tileWidth = baseImage.getHeight();
        }

        if (tileCount > 0) {
            tileWidth = baseImage.getWidth() / tileCount;
        }

        if ((numericId + 1) * tileWidth > baseImage.getWidth()) {
            return loadBrokenImage(context);
        } else {
            Bitmap currentBitmapScaled = null;

            if (scaledCache == null) {
                scaledCache = new Hashtable<Object, Object>();
            }
            // The key joins name, index, width and scale flag, for example "icons2/32false", so
            // the same tile at another width or from the _small variant is cached separately.
            String key = baseName + numericId + "/" + tileWidth + alwaysScale;
            currentBitmapScaled = getCached(key);

            if (currentBitmapScaled == null) {
                Bitmap currentBitmap = Bitmap.createBitmap(baseImage,
                        numericId * tileWidth, 0, tileWidth,
                        baseImage.getHeight());
                // getScaledWidth and getScaledHeight convert the tile from its own density to
                // screenDensity, so cached tiles are already sized for this display.
                currentBitmapScaled = Bitmap.createScaledBitmap(currentBitmap,
                        currentBitmap.getScaledWidth(screenDensity),
                        currentBitmap.getScaledHeight(screenDensity), true);

                // Replace density to avoid Android down sampling this bitmap
                // again
                currentBitmapScaled.setDensity(Bitmap.DENSITY_NONE);
                putCached(key, currentBitmapScaled);
            }

            return currentBitmapScaled;
        }
    }

    private static Bitmap getCached(String key) {
        return scaledCache == null ? null : (Bitmap) scaledCache.get(key);
    }

    private static void putCached(String key, Bitmap value) {
        if (scaledCache == null) {
            scaledCache = new Hashtable<Object, Object>();
        }
        scaledCache.put(key, value);
    }

    /**
     * The value is static, so the next createTile of every instance uses the density from the most
     * recent loadDrawable call.
     */
    private void applyDensity(TalnolorContext context) {
        // Check the display density of current device.
        DisplayMetrics metrics = context.getContext().getApplicationContext().getResources()
                .getDisplayMetrics();
        screenDensity = metrics.densityDpi;
    }

    /**
     * Appends _small when alwaysScale is set and decodes each name at most once while the caches
     * live. An unknown name or a decode exception returns the broken image, which is not stored
     * under that name.
     */
    private Bitmap loadDrawable(TalnolorContext context, String fName,
                                boolean alwaysScale) {
        applyDensity(context);

        if (alwaysScale) {
            fName += "_small";
        }

        if (drawableCache == null) {
            drawableCache = new Hashtable<Object, Object>();
        }

        if (resourceCache == null) {
            resourceCache = new Hashtable<Object, Object>();
        }

        Bitmap bitmap = (Bitmap) resourceCache.get(fName);
        if (bitmap == null) {
            // Get resource ID from resource name
            String packageName = context.getContext().getApplicationContext()
                    .getPackageName();
            Resources resources = context.getContext().getApplicationContext().getResources();
            int resId = resources.getIdentifier(fName, "drawable", packageName);

            if (resId == 0) {
                return loadBrokenImage(context);
            } else {
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Keeps the stored pixel size so that density scaling happens only once, in
                    // createTile.
                    opts.inScaled = false;
                    bitmap = BitmapFactory.decodeResource(resources, resId,
                            opts);
                } catch (Exception e) {
                    return loadBrokenImage(context);
                }
                resourceCache.put(fName, bitmap);
            }

        }
        return bitmap;
    }

    //
    // Interface
    //

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getWidth() {
        return this.bitmap.getWidth();
    }

    public int getHeight() {
        return this.bitmap.getHeight();
    }

    /**
     * Marks this loader broken and returns the shared fallback image. It is cached in scaledCache
     * under the decimal text of its resource id and decoded with default options.
     */
    public final Bitmap loadBrokenImage(TalnolorContext context) {
        this.broken = true;

        Bitmap currentBitmapScaled = getCached(String
                .valueOf(R.drawable.haf_file_broken));

        if (currentBitmapScaled == null) {
            currentBitmapScaled = BitmapFactory.decodeResource(context.getContext()
                    .getResources(), R.drawable.haf_file_broken);
            putCached(String.valueOf(R.drawable.haf_file_broken),
                    currentBitmapScaled);
        }

        return currentBitmapScaled;
    }

    //
    // Static memory management
    //

    private static Hashtable drawableCache = null; // Cache of tile index tables per base name

    /**
     * loadDrawable fills this table with unscaled bitmaps, keyed by drawable name including any
     * _small suffix.
     */
    private static Hashtable resourceCache = null; // Cache of resources

    /**
     * Scaled tiles and the broken image are shared by all instances. Only clearCaches removes
     * entries.
     */
    private static Hashtable scaledCache = null;

    /**
     * The next load recreates the tables lazily: loadDrawable, createTile and putCached all check
     * for null.
     */
    static void clearCaches() {
        drawableCache = null;
        resourceCache = null;
        scaledCache = null;
    }

}
