package de.rendavia.mticket.response;

/**
 * Creates a map view for a map mode. MapViewProvider uses DefaultMapViewFactory.
 */
public interface MapViewFactory {
    MapView2 createMapView(TalnolorContext context, int mapMode);
}
