package de.rendavia.mticket.response;

/**
 * A point on the map in degrees. (0, 0) lies at the centre of the tile grid.
 */
public class TilePosition {
    final double latitude;
    final double longitude;

    public TilePosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
