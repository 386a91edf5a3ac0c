/*
 * Process-wide access point that hands out map displays built by its factory.
 */
package de.rendavia.mticket.response;

public class MapViewProvider {

    private static MapViewProvider instance = null;

    private MapViewFactory factory;

    public static MapViewProvider getInstance() {
        // The single instance is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new MapViewProvider();
        }
        return instance;
    }

    private MapViewProvider() {
        // The factory is always the default one, so every display created here is a MapPresenter.
        factory = new DefaultMapViewFactory();
    }

    public MapDisplay createMapView(TalnolorContext context, int mapMode) {
        return factory.createMapView(context, mapMode);
    }
}
