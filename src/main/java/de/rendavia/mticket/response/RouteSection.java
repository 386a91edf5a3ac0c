/*
 * Holds one route section of a trip: its stops, direction, notes and line name.
 */
package de.rendavia.mticket.response;

import java.util.LinkedList;
import java.util.List;

public class RouteSection {
    public String direction;
    public List<StopEntry> stops;
    public String lineName;
    public List<String> notes;
    final Trip connection;

    public RouteSection(Trip connection, List stops, String direction, List notes,
			String lineName) {
        this.connection = connection;
        // The fresh lists are replaced at once by the arguments, so the fields hold exactly what
        // was passed, including null.
        this.stops = new LinkedList();
        this.notes = new LinkedList();
        this.stops = stops;
        this.direction = direction;
        this.notes = notes;
        this.lineName = lineName;
    }
}
