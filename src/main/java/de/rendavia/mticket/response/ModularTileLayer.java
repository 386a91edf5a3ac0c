/*
 * Tile layer that asks a chain of modules for each tile, each module created with this layer as
 * its callback. getTile answers from the memory cache; on a miss it starts a TileLoadTask thread,
 * which records the tile in pendingTiles and asks the first module. When a module calls
 * onImageReady, the next module in the list is asked; after the last one, the base class sends
 * message 1. onDrawableReady removes the tile from pendingTiles and lets the base class cache it.
 * The list starts with a placeholder module, which is removed once activate adds a real module.
 */
package de.rendavia.mticket.response;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ModularTileLayer extends AbstractTileLayer {
    final List<BitmapHolder> modules;
    final ConcurrentLinkedQueue<MapMarker> pendingTiles;
    private final Map<TileSourceType, BitmapHolder> moduleByType;
    private final BitmapHolder placeholderModule;

    public ModularTileLayer(TalnolorContext context, TileProvider provider, View view) {
        this(context, provider, view, new TileMemoryCache());
    }

    private ModularTileLayer(TalnolorContext context, TileProvider provider, View view, TileMemoryCache memoryCache) {
        // A ViewHandler built on the view receives the layer's messages.
        super(context, provider, view, new ViewHandler(view), memoryCache);
        this.pendingTiles = new ConcurrentLinkedQueue<MapMarker>();
        this.modules = new LinkedList<BitmapHolder>();
        this.moduleByType = new HashMap<TileSourceType, BitmapHolder>();
        // Null values mark the activatable types: containsKey limits activate to these three, and
        // a non-null value blocks activating a type a second time.
        this.moduleByType.put(TileSourceType.FILESYSTEM, null);
        this.moduleByType.put(TileSourceType.DOWNLOAD, null);
        this.moduleByType.put(TileSourceType.ZIPFILE, null);
        // Until a source is activated, tiles come from the placeholder, which draws a "no provider
        // activated" image.
        this.placeholderModule = new PlaceholderModule(context, provider, this);
        this.modules.add(this.placeholderModule);
    }

    @Override
    public boolean activate(TileSourceType type) {
        boolean activated = false;
        if (this.moduleByType.containsKey(type) && (this.moduleByType.get(type) == null)) {
            BitmapHolder holder = createModule(type);
            if (holder != null) {
                this.moduleByType.put(type, holder);
                // Modules are appended, so the order of activate calls sets the order in which the
                // chain tries them.
                activated = this.modules.add(holder);
            }
        }
        if (activated) {
            // The first successful activation drops the placeholder from the chain; later remove
            // calls find nothing.
            this.modules.remove(placeholderModule);
        }
        return activated;
    }

    @Override
    public void reset() {
        for (BitmapHolder holder : this.modules) {
            holder.reset();
        }
    }

    private BitmapHolder createModule(TileSourceType type) {
        BitmapHolder holder = null;
        switch (type) {
            case FILESYSTEM:
                holder = new FilesystemTileModule(context, getProvider(), this);
                break;
            case DOWNLOAD:
                holder = new TileDownloadModule(context, getProvider(), this);
                break;
            case ZIPFILE:
                // If the zip module's constructor throws, the failure is logged and null is
                // returned. activate then returns false and ZIPFILE stays activatable.
                try {
                    holder = new ZipFileModule(context, getProvider(), this);
                } catch (Exception e) {
                    Log.w("Talnolor Log", "Activation of module 'zip' failed!");
                }
                break;
        }
        return holder;
    }

    @Override
    public void setEnabled(boolean enabled) {
        for (BitmapHolder holder : this.modules) {
            holder.setEnabled(enabled);
        }
        // Cached drawables are dropped after any change of the enabled state.
        clearCache();
    }

    @Override
    public Drawable getTile(MapMarker tile) {
        Drawable image = memoryCache.getCached(tile);
        // An empty drawable counts as a miss. Each miss starts a new thread; TileLoadTask filters
        // duplicates through pendingTiles. Null is returned until the loaded drawable arrives.
        if ((image == null) || TileDrawableUtil.isEmpty(image)) {
            new Thread(new TileLoadTask(this, tile)).start();
            image = null;
        }
        return image;
    }

    @Override
    public int getMinZoom() {
        // Starts at 22 and takes the smallest module minimum; while the placeholder is in the
        // chain, the result is 0.
        int min = 22;
        for (BitmapHolder holder : modules) {
            min = (holder.getMinZoom() < min) ? holder.getMinZoom() : min;
        }
        return min;
    }

    @Override
    public int getMaxZoom() {
        // Starts at 0 and takes the largest module maximum.
        int max = 0;
        for (BitmapHolder holder : modules) {
            max = (holder.getMaxZoom() > max) ? holder.getMaxZoom() : max;
        }
        return max;
    }

    @Override
    public void onDrawableReady(MapMarker tile, Drawable drawable) {
        // Locks the same queue TileLoadTask locks for its check-then-add, so removal can't
        // interleave with it.
        synchronized (this.pendingTiles) {
            this.pendingTiles.remove(tile);
        }
        super.onDrawableReady(tile, drawable);
    }

    @Override
    public void onImageReady(MapMarker tile, BitmapHolder module) {
        // hand the tile on to the next module in the chain, if there is one
        int position = this.modules.indexOf(module);
        // A module not in the list, index -1, is treated like the end of the chain.
        if ((position == (this.modules.size() - 1)) || (position == -1)) {
            super.onImageReady(tile, module);
        } else {
            this.modules.get(position + 1).requestTile(tile);
        }
    }

    @Override
    public void setProvider(TileProvider provider) {
        for (BitmapHolder holder : this.modules) {
            holder.setProvider(provider);
        }
        // The placeholder gets the provider even after it has left the modules list.
        placeholderModule.setProvider(provider);
        super.setProvider(provider);
    }

}
