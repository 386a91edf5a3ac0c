package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's latitude/longitude box, given by its south-west and north-east
 * corners.
 */
public class GeoBounds {
    public final GeoPosition southWest;
    public final GeoPosition northEast;

    public GeoBounds(GeoPosition southWest, GeoPosition northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    /**
     * A box whose west edge lies east of its east edge spans the 180th meridian.
     */
    public boolean contains(GeoPosition point) {
        boolean inLatitude = point.latitude >= southWest.latitude && point.latitude <= northEast.latitude;
        boolean inLongitude = (southWest.longitude <= northEast.longitude)
                ? point.longitude >= southWest.longitude && point.longitude <= northEast.longitude
                : point.longitude >= southWest.longitude || point.longitude <= northEast.longitude;
        return inLatitude && inLongitude;
    }
}
