/*
 * Holds four public name strings for the trip bound at construction; all of them start null.
 */
package de.rendavia.mticket.response;

public class ConnectionLabels {
    public String lineName;
    public String directionName;
    public String shortName;
    public String name;
    final Trip connection;

    public ConnectionLabels(Trip connection) {
        this.connection = connection;
    }
}
