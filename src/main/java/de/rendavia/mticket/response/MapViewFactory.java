/*
 * Builds a MapDisplay for a given context and map mode.
 */
package de.rendavia.mticket.response;

public interface MapViewFactory {
    MapDisplay createMapView(TalnolorContext context, int mapMode);
}
