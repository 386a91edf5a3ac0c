/*
 * Bundles a trip with its info items, route sections and a title.
 */
package de.rendavia.mticket.response;

import java.util.List;

public class ConnectionSections {
    public List<InfoItem> infoItems;
    public List<RouteSection> routes;
    public String title;
    final Trip connection;

    /**
     * Takes raw Lists and stores them as given, so their element types are not checked here.
     */
    public ConnectionSections(Trip connection, List infoItems,
			List routes, String title) {
        this.connection = connection;
        this.infoItems = infoItems;
        this.routes = routes;
        this.title = title;
    }
}
