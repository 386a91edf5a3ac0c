package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's geographic point (latitude and longitude in degrees). It holds its
 * two values and compares by them.
 */
public class GeoPosition {
    public final double latitude;
    public final double longitude;

    public GeoPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeoPosition && ((GeoPosition) o).latitude == latitude && ((GeoPosition) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }
}
