/*
 * Default factory that builds a MapPresenter for the given context and map mode.
 */
package de.rendavia.mticket.response;

public class DefaultMapViewFactory implements MapViewFactory {
    @Override
    public MapDisplay createMapView(TalnolorContext context, int mapMode) {
        return new MapPresenter(context, mapMode);
    }
}
