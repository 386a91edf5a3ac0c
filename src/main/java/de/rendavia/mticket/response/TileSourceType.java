/*
 * Tile sources ModularTileLayer.activate can add, each at most once per layer.
 */
package de.rendavia.mticket.response;

public enum TileSourceType {
    FILESYSTEM, DOWNLOAD, ZIPFILE
}
