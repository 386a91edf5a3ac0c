/*
 * Runnable started by ModularTileLayer.getTile that asks the first module for a tile unless a
 * request for that tile is already pending. pendingTiles is checked and filled under its own lock;
 * onDrawableReady removes the tile again.
 */
package de.rendavia.mticket.response;

class TileLoadTask implements Runnable {
    final ModularTileLayer layer;
    final MapMarker tile;

    TileLoadTask(ModularTileLayer layer, MapMarker tile) {
        this.layer = layer;
        this.tile = tile;
    }

    @Override
    public void run() {
        boolean isPending = false;
        synchronized (this.layer.pendingTiles) {
            isPending = this.layer.pendingTiles.contains(this.tile);
        }
        if (!isPending) {
            synchronized (this.layer.pendingTiles) {
                // Checked again inside the lock, because another task may have added the tile
                // between the two blocks.
                if (!this.layer.pendingTiles.contains(this.tile)) {
                    this.layer.pendingTiles.add(this.tile);
                } else {
                    return;
                }
            }
            // With no modules, the tile stays in pendingTiles and no request is made.
            if (!this.layer.modules.isEmpty()) {
                this.layer.modules.get(0).requestTile(tile);
            }
        }
    }
}
