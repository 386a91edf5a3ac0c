/*
 * Holds one ad's display data, an optional destination and the connections found for it later.
 * toRoute turns the destination into a journey request whose start is a placeholder.
 */
package de.rendavia.mticket.response;

public class AdItem {

    private String title;
    private String description;
    private BitmapLoader image;
    private String linkUrl;
    private String linkText;
    private LocationItem location;
    /**
     * Stays null until AdConnectionLoader stores a result. ConnectionAdView checks for null to
     * decide whether to start a lookup.
     */
    private ConnectionList connections;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public BitmapLoader getImage() {
        return image;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLinkText() {
        return linkText;
    }

    public LocationItem getLocation() {
        return location;
    }

    public ConnectionList getConnections() {
        return connections;
    }

    public void setConnections(ConnectionList connections) {
        this.connections = connections;
    }

    public JourneyRequest toRoute() {
        JourneyRequest request = null;
        // Without a destination there is no route, so callers get null.
        if (location == null) {
            return null;
        }
        LocationItem start = new LocationItem();
        // The start item gets type 98 and no coordinates here. AdConnectionLoader replaces it with
        // the current position.
        start.setType(98);
        start.setFavorite(true);
        request = new JourneyRequest(start, location, new DateTimeUtil());
        return request;
    }
}
