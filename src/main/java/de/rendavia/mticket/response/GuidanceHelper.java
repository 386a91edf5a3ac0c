package de.rendavia.mticket.response;

/**
 * Decides whether the map preview around a location can be shown, and loads its map view.
 */
class GuidanceHelper {
    private final TalnolorContext context;
    private final LocationItem location;

    GuidanceHelper(TalnolorContext context, LocationItem location, BaseScreenFragment parent) {
        this.context = context;
        this.location = location;
    }

    /**
     * Only a location with coordinates can be shown on the map.
     */
    static boolean canShow(TalnolorContext context, LocationItem location) {
        return location != null && (location.getPosX() != 0 || location.getPosY() != 0);
    }

    /**
     * Builds the map view in the given mode and marks the location on it. False when the location
     * can't be shown or no map view could be made; its view is made only when its page is shown.
     */
    boolean load(int mapMode) {
        if (!canShow(context, location)) {
            return false;
        }
        MapDisplay map = MapViewProvider.getInstance().createMapView(context, mapMode);
        if (map == null) {
            return false;
        }
        map.addPoi(location);
        return true;
    }
}
