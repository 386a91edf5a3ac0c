/*
 * Holds a stop's name and id for a trip; both start null.
 */
package de.rendavia.mticket.response;

public class StopInfo {
    public String stopName;
    public String stopId;
    final Trip connection;

    public StopInfo(Trip connection) {
        this.connection = connection;
    }
}
