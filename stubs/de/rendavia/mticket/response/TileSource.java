package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's tile source type of a tile overlay.
 */
public interface TileSource {
}
